/*
 * Drives a SAT device through a sat.SatProtocol channel. abreComunicacao builds a SatTerminal over
 * a SatCrComunicacao transport and keeps it in static fields, so every SatCr object shares one
 * channel until removerInstanciaComunicacao clears the flag and closes the transport. The status,
 * cancel and send methods read settings through Utils.pesquisarValor with the instance context,
 * call the channel, then split the pipe-separated reply by position: field 1 is the result code, 3
 * the message, 6 a Base64 CFe XML and 8 the key. A successful cancel or send stores that key as
 * CONFIGURACAO\\chaveConsulta and writes XML files chosen by CopiaSeguranca.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;
import android.util.Log;

import sat.SatFactories;
import sat.SatFactory;
import sat.SatProtocol;
import sat.SatTerminal;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaSatException;
import br.com.tellevia.framework.mobile.gne.Utils;

import codec.Base64Codec;

class SatCr extends Interface_Sat{

    /**
     * Static, so the open state is shared by all SatCr objects; while it is true, abreComunicacao
     * returns false without building a new channel.
     */
    private static boolean comunicacaoAberta;
    /**
     * Assigned only by abreComunicacao, and every device call dereferences it, so that method must
     * have run before any query, cancel or send; removerInstanciaComunicacao leaves it set.
     */
    private static SatProtocol canalComunicacao = null;
    private static SatCrComunicacao comunicacao = null;
    private SatFactory factory = SatFactories.create();
    private Context context;
    /**
     * Hold the code and message of the last parsed cancel or send reply. They are set before the
     * success check, so the getters also report a rejected reply; both stay null until a reply has
     * been parsed.
     */
    private String codAvisoErro, msgAvisoErro;

    public SatCr(Context context){
        this.context = context;
    }

    @Override
    public boolean abreComunicacao(Context context){
        
        try{
            // An open channel makes this call return false, so the return value alone does not
            // tell this case apart from a construction error.
            if(comunicacaoAberta){
                return false;
            }
            
            // The transport is built from the context argument, not from the context field used by
            // the other methods.
            comunicacao = new SatCrComunicacao(context);
            SatTerminal terminal = new SatTerminal();
            terminal.transport = comunicacao;
            canalComunicacao = terminal;
            
            // The flag is set only after the channel is assigned; if a constructor throws, the
            // stack trace is printed and false is returned with the flag still clear, so a later
            // call can retry.
            comunicacaoAberta = true;
            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * Clears the flag and closes the channel's connection; the channel object stays in place until
     * abreComunicacao builds a new one.
     */
    public static void removerInstanciaComunicacao(){
        comunicacaoAberta = false;
        if (comunicacao != null) {
            comunicacao.close();
            comunicacao = null;
        }
    }
    
    /**
     * Sends a status query with the session number from numeroSessao and the stored activation
     * code, and returns the numeric result code, which is always 10000 when the method returns
     * normally.
     */
    @Override
    public int ConsultarStatusOperacional() {
        log(1, "ConsultarStatusOperacional()");
        
        int numeroSessaoSat = numeroSessao(context);
        String codAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
        String retornoSat = canalComunicacao.checkStatus(numeroSessaoSat, codAtivacao);
        
        
        log(16, "Retorno do SAT [ " + retornoSat + " ]");
        
        // The reply is split on '|', so a reply beginning "15|10000|" yields 10000. A non-numeric
        // field 1 raises NumberFormatException, and a reply with fewer than two fields raises
        // ArrayIndexOutOfBoundsException.
        int codRetornoSat = Integer.parseInt(retornoSat.split("\\|")[1]);
        
        // Only 10000 counts as success for the status query; any other code becomes a
        // TelleviaSatException carrying that code.
        if(codRetornoSat != 10000){
            throw new TelleviaSatException(codRetornoSat, "Falha na consulta do status operacional");
        }
        
   
        String dadosStatus = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context);
        
        // VersaoDadosEnt is overwritten with reply field 19 only while it holds the placeholder
        // "xx.xx" or Utils.fnTaVazio returns true, so a value saved by an earlier query is kept.
        if( dadosStatus.trim().equals("xx.xx") || Utils.fnTaVazio(dadosStatus) ){
            
            Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", retornoSat.split("\\|")[19], 2, context);
        }
     
        log(16, "ConsultarStatusOperacional(" + codRetornoSat + ")");
        return codRetornoSat;
    }

    /**
     * Runs the same query, check and VersaoDadosEnt update as ConsultarStatusOperacional, but
     * returns the whole raw reply so callers can read fields other than the code.
     */
    @Override
    public String ConsultarStatusOperacionalStr() {
        log(1, "ConsultarStatusOperacional()");
       
        int numeroSessaoSat = numeroSessao(context);
        String codAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
        String retornoSat = canalComunicacao.checkStatus(numeroSessaoSat, codAtivacao);
        
        
        log(16, "Retorno do SAT [ " + retornoSat + " ]");
        
        int codRetornoSat = Integer.parseInt(retornoSat.split("\\|")[1]);
        
        if(codRetornoSat != 10000){
            throw new TelleviaSatException(codRetornoSat, "Falha na consulta do status operacional");
        }
        
   
        String dadosStatus = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context);
        
        if( dadosStatus.trim().equals("xx.xx") || Utils.fnTaVazio(dadosStatus) ){
            
            Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", retornoSat.split("\\|")[19], 2, context);
        }
     
        log(16, "ConsultarStatusOperacional(" + codRetornoSat + ")");
        return retornoSat;
    }

    /**
     * Passes the stored chaveConsulta, which each successful send or cancel overwrites with its
     * reply's key, so the request carries the most recently recorded key; expects result code 7000
     * and returns the decoded CFe XML.
     */
    @Override
    public String cancelaUltimaVenda(String dadosTransacao ){
        
        String codAtivacao;
        String chaveConsulta;
        // Starts as null until cancelLastSale returns the reply.
        String retornoSat = null;
        
        try{
            verificarWs(context);
            log(16, "XML de envio para o SAT [ " + dadosTransacao + " ] ");
            codAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
            chaveConsulta = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);

            try {
                int numeroSessaoSat = numeroSessao(context);
                // Exceptions from the device become a TelleviaException with code -7.
                retornoSat = canalComunicacao.cancelLastSale(numeroSessaoSat, codAtivacao, chaveConsulta, dadosTransacao);
            } catch (Exception e) {
                throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT");
            }

            String dadosRetorno;
            int numeroSessaoSat;
            int codRetornoSat;
            String msgErroSat;

            // Each field comes from a fresh split of the same reply; for "5|7000|x|ok|..." the
            // session is 5, the code 7000 and the message "ok".
            numeroSessaoSat = Integer.parseInt(retornoSat.split("\\|")[0]);
            codRetornoSat = Integer.parseInt(retornoSat.split("\\|")[1]);
            msgErroSat = retornoSat.split("\\|")[3];

            codAvisoErro = String.valueOf(codRetornoSat);
            msgAvisoErro = msgErroSat;

            log(16, "Retorno do SAT [ " + numeroSessaoSat + " | " + codRetornoSat + " | " + msgErroSat + " ] ");

            if (codRetornoSat != 7000) {
                throw new TelleviaException(codRetornoSat, "Erro retornado pelo SAT: " + msgErroSat);
            }

            // new String(byte[]) decodes the Base64 bytes with the platform default charset.
            String dadosCFe = retornoSat.split("\\|")[6];
            dadosRetorno = new String(Base64Codec.decode(dadosCFe));
            enviarDadosEmissao(dadosTransacao, dadosRetorno, context);

        // Replaces chaveConsulta with field 8 of this reply, so the next cancelaUltimaVenda call
        // sends this key.
        String chaveCFe = retornoSat.split("\\|")[8];
        Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chaveCFe, 2, context);
        String nomeDoArquivo = chaveCFe + ".xml";
        
        // "0" writes both files, "1" only the key-named file, "2" only the ADC copy; any other
        // value writes nothing, but the XML is still returned. Key "CFe123" gives "CFe123.xml" and
        // "ADC123.xml", since replace removes every "CFe".
        String status = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);
        if (status.equals("0")) {
            Utils.gerarArquivoSAT(dadosRetorno, nomeDoArquivo, context);
            log(16, "Arquivo gerado [ " + nomeDoArquivo + " ]");
            String arquivoAdc = "ADC" + nomeDoArquivo.replace("CFe", "");
            Utils.gerarArquivoSAT(dadosRetorno, arquivoAdc, context);
            log(16, "Arquivo gerado [ " + arquivoAdc + " ]");               
        } else if (status.equals("1")) {
            Utils.gerarArquivoSAT(dadosRetorno, nomeDoArquivo, context);
            log(16, "Arquivo gerado [ " + nomeDoArquivo + " ]");            
        } else if (status.equals("2")) {
            String arquivoAdc = "ADC" + nomeDoArquivo.replace("CFe", "");
            Utils.gerarArquivoSAT(dadosRetorno, arquivoAdc, context);
            log(16, "Arquivo gerado [ " + arquivoAdc + " ]");
        }
        return dadosRetorno;

    }catch(TelleviaException ex){
        // TelleviaException passes through unchanged; other runtime exceptions from parsing,
        // decoding or file writing are not caught here either.
        throw ex;
    }
    
    }
    
    /**
     * <p>
     * Método para enviar os dados para emissão da nota para o SAT.
     *
     * @param dadosEnvio XML da venda a ser enviado ao SAT.
     *
     * @param modeloNota 0 quando o XML já está no padrão SAT; outro valor
     * quando é um XML de NFCe, que é convertido para o padrão SAT.
     *
     * @return XML do CFe retornado pelo SAT.
     */
    @Override
    public String enviaDados(String dadosEnvio, int modeloNota ) {

        // Expects result code 6000. Unlike cancelaUltimaVenda, an exception from sendSaleData is
        // not turned into code -7; it reaches the generic catch at the end, is logged and
        // rethrown.
        String codAtivacao;
        String retornoSat;
        try {
            verificarWs(context);
            // Conversion runs first, so fnAuditar and the device both receive the SAT-format XML.
            if(modeloNota != 0)
                dadosEnvio = ParseNFCe_2_SAT.parseNFCe2Sat(dadosEnvio, context);
             
            fnAuditar("XML de envio para o SAT [ " + dadosEnvio + " ]");
            codAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);

            retornoSat = canalComunicacao.sendSaleData(numeroSessao(context), codAtivacao, dadosEnvio);

            // EnvioWS.xml is deleted only after sendSaleData has returned, whatever code the reply
            // holds.
            Utils.apagarArquivo("EnvioWS.xml", context);
            String dadosRetorno;
            int numeroSessaoSat;
            int codRetornoSat;
            String msgErroSat;

            
            
            numeroSessaoSat = Integer.parseInt(retornoSat.split("\\|")[0]);
            codRetornoSat = Integer.parseInt(retornoSat.split("\\|")[1]);
            msgErroSat = retornoSat.split("\\|")[3];


            codAvisoErro = String.valueOf(codRetornoSat);
            msgAvisoErro = msgErroSat;
            
            log(16, "Retorno do SAT [ " + numeroSessaoSat + " | " + codRetornoSat + " | " + msgErroSat + " ] ");

            if (codRetornoSat != 6000) {
                throw new TelleviaException(codRetornoSat, "Erro retornado pelo SAT: " + msgErroSat);
            }

            String dadosCFe = retornoSat.split("\\|")[6];
            dadosRetorno = new String(Base64Codec.decode(dadosCFe));
            enviarDadosEmissao(dadosEnvio, dadosRetorno, context);
            // Unescaping runs after enviarDadosEmissao, so that call receives the XML still
            // holding "&amp;", while the saved files and the return value get the unescaped text.
            if (dadosRetorno.contains("&amp;")) {
                dadosRetorno = dadosRetorno.replace("&amp;", "&");
            }
            String chaveCFe = retornoSat.split("\\|")[8];
            Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chaveCFe, 2, context);
            String nomeDoArquivo = chaveCFe + ".xml";
            
            String status = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);
            if (status.equals("0")) {
                Utils.gerarArquivoSAT(dadosRetorno, nomeDoArquivo, context);
                log(16, "Arquivo gerado [ " + nomeDoArquivo + " ]");
                // Send copies use the prefix "AD", while cancel copies use "ADC"; key "CFe123"
                // gives "AD123.xml".
                String arquivoAd = "AD" + nomeDoArquivo.replace("CFe", "");
                Utils.gerarArquivoSAT(dadosRetorno, arquivoAd, context);
                log(16, "Arquivo gerado [ " + arquivoAd + " ]");
            } else if (status.equals("1")) {
                log(16, "Arquivo gerado [ " + nomeDoArquivo + " ]");
                Utils.gerarArquivoSAT(dadosRetorno, nomeDoArquivo, context);
                
            } else if (status.equals("2")) {
                String arquivoAd = "AD" + nomeDoArquivo.replace("CFe", "");
                Utils.gerarArquivoSAT(dadosRetorno, arquivoAd, context);
                log(16, "Arquivo gerado [ " + arquivoAd + " ]");
            }
            return dadosRetorno;

        } catch (TelleviaException ex) {
            throw ex;
        } catch (Exception ex) {
            // Logged under the Android tag "SatCr" before rethrowing, for example a
            // NumberFormatException from a malformed reply.
            Log.e("SatCr", "Erro ao tentar ler retorno do SAT: " + ex.getMessage() );
            throw ex;
        }
       
    }

    @Override
    public String getCodAvisoErro() {
        return codAvisoErro;
    }
    
    @Override
    public String getMsgAvisoErro(){
        return msgAvisoErro;
    }

}
