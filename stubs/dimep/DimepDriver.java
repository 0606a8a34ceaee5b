/*
 * Stand-in for the Dimep SAT driver SDK (vendor code, served from no registry). It forwards each
 * SAT function to an emulated SAT (satemulador.EmuladorSat) and returns its pipe-separated reply.
 */
package dimep;

import satemulador.EmuladorSat;

public class DimepDriver {

    private final EmuladorSat sat;

    public DimepDriver(EmuladorSat sat) {
        this.sat = sat;
    }

    public String ConsultarStatusOperacional(int numeroSessao, String codigoAtivacao) {
        return sat.consultarStatusOperacional(numeroSessao, codigoAtivacao);
    }

    public String CancelarUltimaVenda(int numeroSessao, String codigoAtivacao, String chave, String dadosCancelamento) {
        return sat.cancelarUltimaVenda(numeroSessao, codigoAtivacao, chave, dadosCancelamento);
    }

    public String EnviarDadosVenda(int numeroSessao, String codigoAtivacao, String dadosVenda) {
        return sat.enviarDadosVenda(numeroSessao, codigoAtivacao, dadosVenda);
    }
}
