/*
 * Drives a SAT device through a SatCommandProcessor that abreComunicacao builds once per instance,
 * over either a USB channel or a concentrator channel chosen by the CONFIGURACAO\\Concentrador
 * setting. The status query sends command 7 as a pipe-joined string, while cancel and send go
 * through formatCommand4 and formatCommand3. Each reply is split on '|' by position: field 1 is
 * the result code, 3 the message, 6 a Base64 CFe XML and 8 the key. A successful cancel or send
 * stores that key as chaveConsulta and writes XML files picked by CopiaSeguranca, and the last
 * code and message stay readable through the getters.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaSatException;
import br.com.tellevia.framework.mobile.gne.Utils;

import codec.Base64Codec;

import sat.canal.SatCommandProcessor;
import sat.canal.SatConcentratorChannel;
import sat.canal.SatUsbChannel;

public class Urano extends Interface_Sat {

    /**
     * Set to true once abreComunicacao has built the processor, which is then reused.
     */
    private boolean status;
    /**
     * Null until abreComunicacao succeeds; every device method dereferences it, so abreComunicacao
     * must run first on the same instance.
     */
    private SatCommandProcessor processor;
    private Context context;
    /**
     * Code and message of the last parsed cancel or send reply. They are set before the success
     * check, so a rejected reply is still reported; both are null before any reply.
     */
    private String codAvisoErro;
    private String msgAvisoErro;

    /**
     * The context kept here is used for settings and files, while abreComunicacao gets its own
     * context for the USB channel.
     */
    public Urano(Context contexto) {
        context = contexto;
        status = false;
        processor = null;
    }

    @Override
    public boolean abreComunicacao(Context context) {
        log(1, "abreComunicacao()");

        try {
            // The flag is per instance: repeat calls on one object keep the existing processor and
            // return true, but each new Urano builds its own.
            if (!status) {

                // Only the exact value "0" selects USB; any other value, empty included, selects
                // the concentrator. This lookup uses the field context, while the USB channel is
                // given the argument.
                if (Utils.pesquisarValor("CONFIGURACAO\\Concentrador", 2, this.context).equals("0")) {
                    processor = new SatCommandProcessor(new SatUsbChannel(context));
                    log(1, "abreComunicacao(CANAL GERADO, USB SAT)");
                } else {
                    processor = new SatCommandProcessor(new SatConcentratorChannel());
                    log(1, "abreComunicacao(CANAL GERADO, CONCENTRADOR USB SAT)");

                }
                // Set after the processor is assigned, so a throwing constructor leaves status
                // false and a later call tries again.
                status = true;
            }
        } catch (Exception ex) {

            // Any failure while building the channel becomes a TelleviaException with code -7.
            log(16, "abreComunicacao(-7)");
            throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT");
        }

        log(16, "abreComunicacao(1)");

        // Returns the status flag, which is true once the channel has been built.
        return status;
    }

    /**
     * Session 42 and activation code "abc" produce the command "7|42|abc". Returns the code from
     * reply field 1, which is always 10000 when the method returns normally.
     */
    @Override
    public int ConsultarStatusOperacional() {
        log( 1, "ConsultarStatusOperacional()");
        
        int numeroSessaoSat = numeroSessao(context);
        String codAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
        // Comando 7: consulta do status operacional
        String retornoSat = processor.processCommand("7|" + numeroSessaoSat + "|" + codAtivacao);
        
        log(16, "Retorno do SAT [ " + retornoSat + " ]");
        
        // A non-numeric field 1 raises NumberFormatException; a reply without a '|' raises
        // ArrayIndexOutOfBoundsException.
        int codRetornoSat = Integer.parseInt(retornoSat.split("\\|")[1]);
        
        // Only 10000 counts as success for the status query; any other code becomes a
        // TelleviaSatException carrying that code.
        if(codRetornoSat != 10000){
            throw new TelleviaSatException(codRetornoSat, "Falha na consulta do status operacional");
        }
        
   
        String dadosStatus = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context);
        
        // The twentieth reply field is saved only while VersaoDadosEnt is the placeholder "xx.xx"
        // or Utils.fnTaVazio returns true, so an existing value is not overwritten.
        if( dadosStatus.trim().equals("xx.xx") || Utils.fnTaVazio(dadosStatus) ){
            
            Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", retornoSat.split("\\|")[19], 2, context);
        }
     
        log( 16, "ConsultarStatusOperacional(" + codRetornoSat + ")");
        return codRetornoSat;
    }

    /**
     * Same command, check and VersaoDadosEnt update as ConsultarStatusOperacional, but the full
     * raw reply is returned instead of the code.
     */
    @Override
    public String ConsultarStatusOperacionalStr() {
        log( 1, "ConsultarStatusOperacional()");
        
        int numeroSessaoSat = numeroSessao(context);
         String codAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
        // Comando 7: consulta do status operacional
        String retornoSat = processor.processCommand("7|" + numeroSessaoSat + "|" + codAtivacao);
        
        log(16, "Retorno do SAT [ " + retornoSat + " ]");
        
        int codRetornoSat = Integer.parseInt(retornoSat.split("\\|")[1]);
        
        if(codRetornoSat != 10000){
            throw new TelleviaSatException(codRetornoSat, "Falha na consulta do status operacional");
        }
        
   
        String dadosStatus = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context);
        
        if( dadosStatus.trim().equals("xx.xx") || Utils.fnTaVazio(dadosStatus) ){
            
            Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", retornoSat.split("\\|")[19], 2, context);
        }
     
        log( 16, "ConsultarStatusOperacional(" + codRetornoSat + ")");
        return retornoSat;
    }

    /**
     * Sends the stored chaveConsulta, which each successful send or cancel replaces with its
     * reply's key, together with dadosTransacao; expects code 7000 and returns the decoded CFe
     * XML.
     */
    @Override
    public String cancelaUltimaVenda(String dadosTransacao ){
        
        String codAtivacao;
        String chaveConsulta;
        String retornoSat = null;
        
        
        try{
            verificarWs(context);
            log( 16, "XML de envio para o SAT [ " + dadosTransacao + " ] ");
            codAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
            chaveConsulta = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);

            try {
                // Exceptions from the device become a TelleviaException with code -7.
                retornoSat = processor.formatCommand4(numeroSessao(context), codAtivacao, chaveConsulta, dadosTransacao);
            } catch (Exception e) {
                throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT");
            }

            String dadosRetorno;
            int numeroSessaoSat;
            int codRetornoSat;
            String msgErroSat;

            // For a reply "5|7000|x|ok|...", the session is 5, the code 7000 and the message "ok";
            // the code and message are kept for the getters before the check.
            numeroSessaoSat = Integer.parseInt(retornoSat.split("\\|")[0]);
            codRetornoSat = Integer.parseInt(retornoSat.split("\\|")[1]);
            msgErroSat = retornoSat.split("\\|")[3];
            

            codAvisoErro = String.valueOf(codRetornoSat);
            msgAvisoErro = msgErroSat;

            log( 16, "Retorno do SAT [ " + numeroSessaoSat + " | " + codRetornoSat + " | " + msgErroSat + " ] ");

            if (codRetornoSat != 7000) {
                
                throw new TelleviaException(codRetornoSat, "Erro retornado pelo SAT: " + msgErroSat);
                
            }

            String dadosCFe = retornoSat.split("\\|")[6];
            // Field 6 is Base64-decoded and turned into text with the platform default charset.
            dadosRetorno = new String(Base64Codec.decode(dadosCFe));
            enviarDadosEmissao(dadosTransacao, dadosRetorno, context);

        String chaveCFe = retornoSat.split("\\|")[8];
        // The next cancelaUltimaVenda call will send this key.
        Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chaveCFe, 2, context);
        String nomeDoArquivo = chaveCFe + ".xml";
        
        // "0" writes the key-named file and the ADC copy, "1" only the key-named file, "2" only
        // the ADC copy, anything else no file. Key "CFe123" gives "CFe123.xml" and "ADC123.xml".
        String status = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);
        if (status.equals("0")) {
            Utils.gerarArquivoSAT(dadosRetorno, nomeDoArquivo, context);
            log( 16, "Arquivo gerado [ " + nomeDoArquivo + " ]");
            String arquivoAdc = "ADC" + nomeDoArquivo.replace("CFe", "");
            Utils.gerarArquivoSAT(dadosRetorno, arquivoAdc, context);
            log( 16, "Arquivo gerado [ " + arquivoAdc + " ]");               
        } else if (status.equals("1")) {
            Utils.gerarArquivoSAT(dadosRetorno, nomeDoArquivo, context);
            log( 16, "Arquivo gerado [ " + nomeDoArquivo + " ]");            
        } else if (status.equals("2")) {
            String arquivoAdc = "ADC" + nomeDoArquivo.replace("CFe", "");
            Utils.gerarArquivoSAT(dadosRetorno, arquivoAdc, context);
            log( 16, "Arquivo gerado [ " + arquivoAdc + " ]");
        }
        return dadosRetorno;

    }catch(TelleviaException ex){
        // Only TelleviaException is caught and rethrown; other runtime exceptions from parsing or
        // file writing propagate unlogged.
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
    public String enviaDados(String dadosEnvio , int modeloNota) {

        String codAtivacao;
        // Starts as null until formatCommand3 returns the reply.
        String retornoSat = null;
        
        try{
            verificarWs(context);
            if(modeloNota != 0)
                dadosEnvio = ParseNFCe_2_SAT.parseNFCe2Sat(dadosEnvio, context);
            
            fnAuditar("XML de envio para o SAT [ " + dadosEnvio + " ]");
            codAtivacao = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
            // EnvioWS.xml is deleted on both paths, in the catch and after the call, so it is
            // removed whether or not formatCommand3 throws.
            try{
                retornoSat = processor.formatCommand3(numeroSessao(context), codAtivacao, dadosEnvio);
            }catch(Exception e){
                Utils.apagarArquivo("EnvioWS.xml", context);
                throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT");
            }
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

            // 6000 is the only success code for a send; any other code, with the device message,
            // becomes a TelleviaException.
            if (codRetornoSat != 6000) {
                throw new TelleviaException(codRetornoSat, "Erro retornado pelo SAT: " + msgErroSat);
            }

            String dadosCFe = retornoSat.split("\\|")[6];
            dadosRetorno = new String(Base64Codec.decode(dadosCFe));
            enviarDadosEmissao(dadosEnvio, dadosRetorno, context);
            // enviarDadosEmissao has already received the escaped XML; only the saved files and
            // the returned text get "&amp;" turned into "&".
            if (dadosRetorno.contains("&amp;")) {
                dadosRetorno = dadosRetorno.replace("&amp;", "&");
            }
                    
            String chaveCFe = retornoSat.split("\\|")[8];
            
            Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chaveCFe, 2, context);
            String nomeDoArquivo = chaveCFe + ".xml";
            
            String status = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);
            if (status.equals("0")) {
                Utils.gerarArquivoSAT(dadosRetorno, nomeDoArquivo, context);
                log( 16, "Arquivo gerado [ " + nomeDoArquivo + " ]");
                // The send copy uses the prefix "AD": key "CFe123" gives "AD123.xml".
                String arquivoAd = "AD" + nomeDoArquivo.replace("CFe", "");
                Utils.gerarArquivoSAT(dadosRetorno, arquivoAd, context);
                log( 16, "Arquivo gerado [ " + arquivoAd + " ]");                
            } else if (status.equals("1")) {
                log( 16, "Arquivo gerado [ " + nomeDoArquivo + " ]");
                Utils.gerarArquivoSAT(dadosRetorno, nomeDoArquivo, context);        
            }else if (status.equals("2")) {
                String arquivoAd = "AD" + nomeDoArquivo.replace("CFe", "");
                Utils.gerarArquivoSAT(dadosRetorno, arquivoAd, context);
                log( 16, "Arquivo gerado [ " + arquivoAd + " ]");
            }
            
            return dadosRetorno;
            
    }catch(TelleviaException ex){
        // Other exceptions, such as NumberFormatException from a malformed reply, propagate
        // without being logged.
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
