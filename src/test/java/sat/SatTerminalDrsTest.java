/*
 * Drives SatTerminal's sale, status and cancellation calls in two ways: over SatCrComunicacao to
 * an emulated SAT served on a local port, and over an in-memory channel wired straight to the
 * emulator's DRS side. Replies are pipe-separated fields, and CF-e XML arrives in Base64. The
 * server is started once for the class and closed afterwards. The first test chains a sale into
 * the cancellation of that same sale. The second shows that a wrong activation code gets error
 * statuses without blocking a later correct call.
 */
package sat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.tellevia.framework.mobile.gne.sat.SatCrComunicacao;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import satemulador.DrsSat;
import satemulador.EmuladorSat;
import satemulador.ServidorSat;

/**
 * Funções do driver SATCR pelo SatTerminal (quadros DRS, zlib, CRC-16): pelo SatCrComunicacao até
 * o SAT emulado numa porta local, e por um canal de bytes em memória.
 */
public class SatTerminalDrsTest {

    /**
     * The emulator is built with this activation code; calls made with any other code receive
     * error statuses.
     */
    static final String CODIGO = "87654321";
    /**
     * One item, 3 x 4.333, with a 0.99 subtotal discount and a payment of 12.00, which the
     * emulator must total exactly.
     */
    static final String VENDA = "<CFe><infCFe versaoDadosEnt=\"0.07\">"
            + "<ide><CNPJ>16716114000172</CNPJ><signAC>ASSINATURA-AC</signAC><numeroCaixa>002</numeroCaixa></ide>"
            + "<emit><CNPJ>61099008000141</CNPJ><IE>111111111111</IE><indRatISSQN>N</indRatISSQN></emit><dest/>"
            + "<det nItem=\"1\"><prod><cProd>7891000100103</cProd><xProd>SUCO</xProd><CFOP>5102</CFOP>"
            + "<uCom>UN</uCom><qCom>3.0000</qCom><vUnCom>4.333</vUnCom><indRegra>T</indRegra></prod>"
            + "<imposto><ICMS><ICMSSN102><Orig>0</Orig><CSOSN>102</CSOSN></ICMSSN102></ICMS>"
            + "<PIS><PISSN><CST>49</CST></PISSN></PIS><COFINS><COFINSSN><CST>49</CST></COFINSSN></COFINS></imposto></det>"
            + "<total><DescAcrEntr><vDescSubtot>0.99</vDescSubtot></DescAcrEntr></total>"
            + "<pgto><MP><cMP>03</cMP><vMP>12.00</vMP></MP></pgto><infAdic/></infCFe></CFe>";

    static ServidorSat servidor;

    /** Canal de bytes ligado diretamente ao lado DRS do SAT emulado. */
    static final class CanalMemoria implements SatByteChannel {
        final DrsSat sat;
        final ArrayDeque<byte[]> recebidos = new ArrayDeque<byte[]>();

        CanalMemoria(DrsSat sat) {
            this.sat = sat;
        }

        @Override
        public void write(byte[] data) {
            // The whole request frame goes to the emulator in one call. The reply is queued in
            // pieces of at most seven bytes, so a 20-byte reply arrives as 7, 7 and 6.
            byte[] resposta = sat.receber(data, data.length);
            if (resposta.length > 0) {
                // entregue em pedaços pequenos, como chegam por um enlace serial
                for (int i = 0; i < resposta.length; i += 7) {
                    byte[] parte = new byte[Math.min(7, resposta.length - i)];
                    System.arraycopy(resposta, i, parte, 0, parte.length);
                    recebidos.add(parte);
                }
            }
        }

        @Override
        public byte[] read(int timeoutMs) {
            // An empty array, never null, signals that nothing is waiting.
            byte[] b = recebidos.poll();
            return b == null ? new byte[0] : b;
        }
    }

    @BeforeClass
    public static void iniciar() throws Exception {
        servidor = ServidorSat.iniciar(new EmuladorSat(CODIGO));
    }

    @AfterClass
    public static void parar() throws Exception {
        servidor.close();
        // Clearing the address property keeps it from outliving this class.
        System.clearProperty(ServidorSat.PROPRIEDADE_ENDERECO);
    }

    static String xml(String b64) {
        return new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
    }

    @Test
    public void vendaStatusECancelamentoPeloSatCrComunicacao() {
        // como SatCr.abreComunicacao (A1: o canal vai em transport)
        SatTerminal terminal = new SatTerminal();
        terminal.transport = new SatCrComunicacao(null);
        SatProtocol canal = terminal;

        // In the status reply, field 1 holds the code, and field 19 is expected to carry 0.07.
        String[] status = canal.checkStatus(11, CODIGO).split("\\|");
        assertEquals(10000, Integer.parseInt(status[1]));
        assertEquals("0.07", status[19]);

        String retorno = canal.sendSaleData(12, CODIGO, VENDA);
        String[] campos = retorno.split("\\|");
        // Field 0 echoes session 12 as six digits, 000012.
        assertEquals("000012", campos[0]);
        assertEquals(6000, Integer.parseInt(campos[1]));
        // 3 x 4,333 truncado = 12,99; menos 0,99 no subtotal
        assertEquals("12.00", campos[9]);
        String cfe = xml(campos[6]);
        assertTrue(cfe, cfe.contains("<vProd>12.99</vProd>"));
        assertTrue(cfe, cfe.contains("<vRatDesc>0.99</vRatDesc>"));
        assertTrue(cfe, cfe.contains("<vTroco>0.00</vTroco>"));
        // Field 8 holds the key of this sale, which the cancellation must name for the emulator to
        // accept it.
        String chave = campos[8];

        String canc = "<CFeCanc><infCFe chCanc=\"" + chave + "\"><ide><CNPJ>16716114000172</CNPJ>"
                + "<signAC>ASSINATURA-AC</signAC><numeroCaixa>002</numeroCaixa></ide><emit/><dest/><total/><infAdic/></infCFe></CFeCanc>";
        String[] retCanc = canal.cancelLastSale(13, CODIGO, chave, canc).split("\\|");
        assertEquals(7000, Integer.parseInt(retCanc[1]));
        assertTrue(xml(retCanc[6]).contains("chCanc=\"" + chave + "\""));
    }

    @Test
    public void erroDoSatPeloCanalEmMemoria() {
        SatTerminal terminal = new SatTerminal();
        terminal.transport = new CanalMemoria(new DrsSat(new EmuladorSat(CODIGO)));

        // The wrong code gives 6001 for a sale and 10001 for a status request. The correct code
        // still succeeds afterwards with 6000.
        String[] venda = terminal.sendSaleData(21, "11111111", VENDA).split("\\|");
        assertEquals(6001, Integer.parseInt(venda[1]));

        String[] status = terminal.checkStatus(22, "11111111").split("\\|");
        assertEquals(10001, Integer.parseInt(status[1]));

        String[] ok = terminal.sendSaleData(23, CODIGO, VENDA).split("\\|");
        assertEquals(6000, Integer.parseInt(ok[1]));

        // cancelamento com chave que não é a da última venda
        String errada = "CFe" + "3".repeat(44);
        String canc = "<CFeCanc><infCFe chCanc=\"" + errada + "\"><ide><CNPJ>16716114000172</CNPJ>"
                + "<signAC>ASSINATURA-AC</signAC><numeroCaixa>002</numeroCaixa></ide></infCFe></CFeCanc>";
        String[] retCanc = terminal.cancelLastSale(24, CODIGO, errada, canc).split("\\|");
        assertEquals(7007, Integer.parseInt(retCanc[1]));
    }
}
