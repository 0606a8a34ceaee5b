package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.imp.Datec_350;
import java.util.ArrayList;
import java.util.HashMap;

public class NFCe extends Utils{
    PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();
    private Context context;

    public int fnPagarCartaoNFCePersistencia(String[] params) {
        String vPgto;
        int bandera = 0;
        String formaPagamento = "";

        if(fnVerificarEstadoNota(4) != 1) {
            int fnDocReportErro = fnVerificarEstadoNota(4);
            throw new TelleviaException(fnDocReportErro, "NFCe fora do estado necessario para pagar com cartao");
        } else{
            formaPagamento = params[0];

            // Accepts a plain code, or a ';'-terminated list with no leading or doubled ';' that
            // must contain "99". For example "03;99;" passes, while "03;99", ";03;" and "03;;99;"
            // are rejected.
            if (formaPagamento.startsWith(";")    || formaPagamento.contains(";;")
                    || formaPagamento.contains(";") && !formaPagamento.endsWith(";")
                    || formaPagamento.contains(";") && !formaPagamento.contains("99") ){
                throw new TelleviaException(-99, "Erro no formato da Forma de pagamento");
            }else{
                // A non-numeric description is mapped through indicesPagamento; digits are parsed
                // as a number. Either way the code is zero-padded to two digits, so "3" becomes
                // "03". formaPagamento keeps the raw text and later goes into pszDescricao.
                if(!formaPagamento.matches("[0-9]*")){
                    params[0] = fnFormatarValor("%02d", Utils.indicesPagamento(formaPagamento));
                }else{
                    params[0] = fnFormatarValor("%02d", Integer.valueOf(formaPagamento));
                }
            }
        }

        try {
            if(Utils.fnTaVazio(params[0]) || Utils.fnTaVazio(params[1])){
                throw new TelleviaException(-123, "Erro ao pagar CF-e: Parametro obrigatorio nao preenchido.");
            }

            String versaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

            // Integration type may be blank only when the configured NT version is below 400. When
            // it is filled in, it must be "1" or "2".
            if (Utils.fnTaVazio(params[2])) {
                if (Integer.parseInt(versaoNT) >= 400) {
                    throw new TelleviaException(-123, "Erro ao pagar CF-e: Parametro obrigatorio nao preenchido.");
                }
            } else if (!params[2].equals("1") && !params[2].equals("2")) {
                throw new TelleviaException(-99, "Erro ao pagar CF-e: Valores de 'Tipo de Integracao' fora da especificacao.");
            }

            // tBand is checked only for integration type "1". A single digit is padded first, so
            // "1" matches "01". A non-numeric one-character value makes Integer.valueOf throw
            // NumberFormatException, not TelleviaException.
            if (params[2].equals("1") && !Utils.fnTaVazio(params[4])) {
                if (params[4].length() < 2) {
                    params[4] = fnFormatarValor("%02d", Integer.valueOf(params[4]));
                }

                for(String valida : new String[]{"01", "02", "03", "04", "99"}) {
                    if (params[4].equals(valida)) {
                        bandera = 1;
                        break;
                    }
                }

                if (bandera != 1) {
                    throw new TelleviaException(-99, "Erro ao pagar CF-e: Valor da tag 'tBand' fora da especificacao.");
                }
            }

            vPgto = "pszDescricao";
            String[] paramAuxiliar = new String[]{"pszTipoCartao", "pszValorPgto", "pszTipoIntegracao", "pszCNPJCred", "pszCodBandeira", "pszAutorizacao"};
            // Min/max lengths follow the order of paramAuxiliar, which also fixes the meaning of
            // params[0..5]: card type, value, integration type, CNPJ (exactly 14), brand,
            // authorisation.
            int[] qtdCaracteresMax = new int[]{20, 16, 1, 14, 2, 20};
            int[] qtdCaracteresMin = new int[]{1, 1, 1, 14, 1, 1};

            if (fnValidarParametro(paramAuxiliar, params, qtdCaracteresMin, qtdCaracteresMax) != 1) {
                int fnDocStartingErro = fnValidarParametro(paramAuxiliar, params, qtdCaracteresMin, qtdCaracteresMax);
                throw new TelleviaException(fnDocStartingErro, "Erro ao validar parametros do pagamento com cartao");
            }

            for (int i = 0; i < params.length; i++) {
                params[i] = fnTratarSeparadorDecimais(params[i]);
            }

            // fnTratarSeparadorDecimais has already run on every element, so the Double parse sees
            // the normalised value; moving this above that loop changes what is parsed.
            double valorPagamento = Double.valueOf(params[1]);
            double totalPagar = this.fnVerificarValorPago() + valorPagamento;
            double valorTotalNota = Double.valueOf(objPersistenciaAuxiliar.fnRetornarValorPersistencia("03", "", "vNF"));
            double troco = 0.0D;
            // Only the running total is rounded, through arredondarTruncar with the configured
            // mode, so the >= test compares a 2-decimal sum against vNF.
            totalPagar = Utils.arredondarTruncar(totalPagar, 2, context);
            String StrTroco = "";

            // Reaching or passing the note total ends payment: change is written to
            // TrocoUltimaNFCe, EstadoCFe moves to 4, and InfoEstendida 1/2 hold "-" and the
            // change. Otherwise InfoEstendida 1/2 hold "+" and the amount still owed, and the
            // state is left as it is.
            if (totalPagar >= valorTotalNota) {
                troco = totalPagar - valorTotalNota;
                StrTroco = fnFormatarValor("%.2f", troco);
                Utils.RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", StrTroco, 1, context);
                double TotalPago = Double.valueOf(params[1]) - troco;

                // This lookup reads "CONFIGURUCAO\\NT\\VersaoNT", not the
                // "CONFIGURACAO\\NT\\VersaoNT" key read further up, so the two version checks in
                // this method do not share a key.
                if (Integer.parseInt(Utils.pesquisarValor("CONFIGURUCAO\\NT\\VersaoNT", 1, context)) < 400) {
                    // Below version 400 the stored amount is this payment minus the change, so
                    // change never appears inside the payment value. Example: total 50.00, nothing
                    // paid yet, 60.00 offered gives change 10.00 and a stored value of 50.00; from
                    // 400 on, 60.00 is stored and the change goes in pszTroco.
                    valorPagamento = TotalPago;
                }

                Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "4", 1, context);
                this.setInfoEstendida(1, "-");
                this.setInfoEstendida(2, StrTroco);
            } else {
                String faltaPagar = fnFormatarValor("%.2f", valorTotalNota - totalPagar);
                this.setInfoEstendida(1, "+");
                this.setInfoEstendida(2, faltaPagar);
            }

            params[1] = fnFormatarValor("%.2f", valorPagamento);
            // There are two slots beyond the six card fields: the second-to-last holds pszTroco
            // and the last holds pszDescricao. The loop below fills only indices 0..5.
            String[] parametroNovo = new String[paramAuxiliar.length + 2];

            for (int i = 0; i < qtdCaracteresMax.length; i++) {
                parametroNovo[i] = paramAuxiliar[i] + D_CERQUILHA + params[i];
            }

            // pszTroco carries a value only when there is positive change. An exact payment still
            // writes the key with an empty value.
            if (!Utils.fnTaVazio(StrTroco) && (troco > 0)) {
                parametroNovo[parametroNovo.length - 2] = "pszTroco" + D_CERQUILHA + StrTroco;
            }else{
                parametroNovo[parametroNovo.length - 2] = "pszTroco" + D_CERQUILHA;
            }

            parametroNovo[parametroNovo.length - 1] = vPgto + D_CERQUILHA + formaPagamento;
            // Record type 5 is the payment record given to the persistence layer.
            return objPersistenciaAuxiliar.fnGerarPersistencia(parametroNovo, 5, context);
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    public int fnPagarNFCePersistencia(String[] params){
        int retorno;

        if(fnVerificarEstadoNota(4) != 1) {
            int fnPagamentoNFCeErro = fnVerificarEstadoNota(4);
            throw new TelleviaException(fnPagamentoNFCeErro, "NFCe fora do estado necessario para pagar");
        }

        String formaPagamento = params[0];
        String[] parametros = {"pszFormaPgto", "pszValor"};
        int[] qtdCaracteresMax = {60, 15};
        int[] qtdCaracteresMin = {1, 1};

        try {
            // Every element of params must be non-empty, so this method takes no optional fields.
            for(String parametro : params){
                if(Utils.fnTaVazio(parametro)) {
                    throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
                }
            }

            // Same format rule as card payment, except that a ';' list is not required to contain
            // "99".
            if (formaPagamento.startsWith(";")
                    || formaPagamento.contains(";;")
                    || formaPagamento.contains(";") && !formaPagamento.endsWith(";")){
                throw new TelleviaException(-99, "Erro no formato da Forma de pagamento");
            }

            if (fnValidarParametro(parametros, params, qtdCaracteresMin, qtdCaracteresMax) != 1) {
                int fnPagamentoNFCeErro = fnValidarParametro(parametros, params, qtdCaracteresMin, qtdCaracteresMax);
                throw new TelleviaException(fnPagamentoNFCeErro, "Erro ao validar parametros do pagamento");
            }

            for(int i = 0; i < params.length; i++){
                params[i] = fnTratarSeparadorDecimais(params[i]);
            }

            // Any code longer than two characters is treated as a description and mapped to its
            // two-digit index. Short values pass through unpadded.
            if(params[0].length() > 2){
                params[0] = fnFormatarValor("%02d", Utils.indicesPagamento(params[0]));
            }

            double valorPagamento = Double.valueOf(params[1]);
            double totalPagar = this.fnVerificarValorPago() + valorPagamento;
            double valorTotalNota = Double.valueOf(objPersistenciaAuxiliar.fnRetornarValorPersistencia("03","","vNF"));
            double troco = 0;

            totalPagar = Utils.arredondarTruncar(totalPagar, 2, context);
            String StrTroco = "";

            if (totalPagar >= valorTotalNota) {
                troco = totalPagar - valorTotalNota;
                StrTroco = fnFormatarValor("%.2f", troco);
                Utils.RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", StrTroco, 1, context);
                double TotalPago = Double.valueOf(params[1]) - troco;

                if(Integer.parseInt(Utils.pesquisarValor("CONFIGURUCAO\\NT\\VersaoNT", 1, context)) < 400 ){
                    valorPagamento = TotalPago;
                }

                Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "4", 1, context);
                this.setInfoEstendida(1, "-");
                this.setInfoEstendida(2, StrTroco);
            } else {
                String faltaPagar = fnFormatarValor("%.2f", valorTotalNota - totalPagar);
                this.setInfoEstendida(1, "+");
                this.setInfoEstendida(2, faltaPagar);
            }

            params[1] = fnFormatarValor("%.2f", valorPagamento);
            // The layout is pszFormaPgto, pszValor, pszTroco, pszDescricao, in that order.
            String[] parametroNovo = new String[parametros.length + 2];

            parametroNovo[0] = parametros[0] + D_CERQUILHA + params[0];
            parametroNovo[1] = parametros[1] + D_CERQUILHA + params[1];

            if(!Utils.fnTaVazio(StrTroco) &&  (troco > 0)) {
                parametroNovo[parametroNovo.length - 2] = "pszTroco" + D_CERQUILHA + StrTroco;
            } else{
                parametroNovo[parametroNovo.length - 2] = "pszTroco" + D_CERQUILHA;
            }

            parametroNovo[parametroNovo.length - 1] = "pszDescricao" + D_CERQUILHA + formaPagamento;
            retorno = objPersistenciaAuxiliar.fnGerarPersistencia(parametroNovo, 5, context);
            return retorno;
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    /**
     * Builds a SubstituirDocumento block when substitution number and series are both set.
     * Otherwise it decrypts the first ".tmp" contingency file, if there is one, and otherwise
     * returns "". In every case the first .tmp file is deleted and the substitution parameters are
     * cleared, so a second call does not return the same document.
     */
    public String fnRetornarDescarteSubstituicao(){
        String retorno = "";
        String xmlEmitente = "";

        try {
            ArrayList<byte[]> contingencia = new ArrayList<byte[]>();

            String[] arquivo = Utils.lerArquivosMesmaExt(".tmp", contingencia, context);
            String cnpj = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);

            if(!Utils.fnTaVazio(getNNFSubstituicao()) && !Utils.fnTaVazio(getSerieSubstituicao())){
                retorno = "<SubstituirDocumento>"
                        + "<CNPJ_emit>"+cnpj+"</CNPJ_emit>"
                        + "<nNF>"+getNNFSubstituicao()+"</nNF>"
                        + "<serie>"+getSerieSubstituicao()+"</serie>"
                        + "</SubstituirDocumento>";

            }else if(contingencia.size() > 0){
                xmlEmitente = fnDescriptografarContOff(contingencia.get(0), cnpj);
                retorno = xmlEmitente.trim();
            }

            // This assumes lerArquivosMesmaExt always returns an array with at least one element.
            if(!Utils.fnTaVazio(arquivo[0])){
                Utils.fnApagarLocalArquivo(arquivo[0], context);
            }

            this.fnLimparParametrosSubstituicao();
        } catch (TelleviaException ex) {
            throw ex;
        }

        return retorno;
    }

    public int fnRetornarEstadoNFCe(){
        int retorno;

        try {
            // A non-numeric stored state throws NumberFormatException, which this catch does not
            // handle.
            retorno = Integer.valueOf(Utils.pesquisarValor("CONFIGURACAO\\EstadoCFe", 1, context));
        } catch (TelleviaException ex) {
            throw new TelleviaException(-1, "Erro ao verificar estado da nota");
        }

        return retorno;
    }

    /**
     * Valid indices are 1..12; anything else, blank or non-numeric, gives -99. Index 12 is always
     * refreshed and may come back empty; any other empty index is an error.
     */
    public int fnRetornarInfoEstendida(String indice, char[] info){
        int retorno = 1;

        try{
            if(Utils.fnTaVazio(indice)){
                throw new TelleviaException(-99, "Parametro invalido e/ou ponteiro nulo");
            }else{
                try{
                    int i = Integer.parseInt(indice);
                    if(i < 1 || i > 12){
                        throw new TelleviaException(-99, "Parametro invalido e/ou ponteiro nulo");
                    }
                }catch(NumberFormatException ex){
                    throw new TelleviaException(-99, "Parametro invalido e/ou ponteiro nulo");
                }

                int j = Integer.valueOf(indice);
                // A missing entry, or index 12, triggers a refill of all InfoEstendida values
                // before reading.
                if(this.getInfoEstendida(j) == null || j == 12){
                    fnPreencherInfoEstendida();
                }

                String infoEstendida;
                infoEstendida = this.getInfoEstendida(j);

                if(!Utils.fnTaVazio(infoEstendida)){
                    Utils.fnStringToChar(infoEstendida, info);
                }else{
                    if(j != 12){
                        throw new TelleviaException(-99, "Indice para InfoEstendida vazio");
                    }else{
                        Utils.fnStringToChar("", info);
                    }
                }
            }
        }catch (TelleviaException ex){
            throw ex;
        }

        return retorno;
    }

    /**
     * IDs 1-12 and 16 return a single tag and 13 returns all twelve tags. IDs 14 and 15 write PDFs
     * and return "". ID 17 returns the DANFE text, then a pipe, then the access key. A non-numeric
     * id throws NumberFormatException.
     */
    public String fnRetornarInformacao(String xml, String id){
        String retorno;

        try {
            int ID = Integer.valueOf(id);
            if (ID == 1){
                retorno = "<DocSitDescricao>" + Utils.fnRetornarValorTagXML(xml, "DocSitDescricao") + "</DocSitDescricao>";
            }else if (ID == 2){
                retorno = "<DocSitCodigo>" + Utils.fnRetornarValorTagXML(xml, "DocSitCodigo") + "</DocSitCodigo>";

            }else if (ID == 3){
                retorno = "<DocXMLLink>" + Utils.fnRetornarValorTagXML(xml, "DocXMLLink") + "</DocXMLLink>";

            }else if (ID == 4){
                retorno = "<DocDataEmissao>" + Utils.fnRetornarValorTagXML(xml, "DocDataEmissao") + "</DocDataEmissao>";

            }else if (ID == 5){
                retorno = "<DocCNPJDestinatario>" + Utils.fnRetornarValorTagXML(xml, "DocCNPJDestinatario") + "</DocCNPJDestinatario>";
            }else if(ID == 6){
                retorno = "<DocNomeDestinatario>" + Utils.fnRetornarValorTagXML(xml, "DocNomeDestinatario") + "</DocNomeDestinatario>";
            }else if (ID == 7){
                retorno = "<DocVlrTotal>" + Utils.fnRetornarValorTagXML(xml, "DocVlrTotal") + "</DocVlrTotal>";
            }else if (ID == 8){
                retorno = "<DocModelo>" + Utils.fnRetornarValorTagXML(xml, "DocModelo") + "</DocModelo>";
            }else if (ID == 9){
                retorno = "<DocNumero>" + Utils.fnRetornarValorTagXML(xml, "DocNumero") + "</DocNumero>";
            }else if (ID == 10){
                retorno = "<DocSerie>" + Utils.fnRetornarValorTagXML(xml, "DocSerie") + "</DocSerie>";
            }else if (ID == 11){
                retorno = "<DocChaAcesso>" + Utils.fnRetornarValorTagXML(xml, "DocChaAcesso") + "</DocChaAcesso>";
            }else if(ID == 12){
                retorno = "<dhRecbto>" + Utils.fnRetornarValorTagXML(xml, "dhRecbto") + "</dhRecbto>";
            }else if(ID == 13){
                retorno = "<DocSitDescricao>" + Utils.fnRetornarValorTagXML(xml, "DocSitDescricao") + "</DocSitDescricao>" +
                        "<DocSitCodigo>" + Utils.fnRetornarValorTagXML(xml, "DocSitCodigo") + "</DocSitCodigo>" +
                        "<DocXMLLink>" + Utils.fnRetornarValorTagXML(xml, "DocXMLLink") + "</DocXMLLink>" +
                        "<DocDataEmissao>" + Utils.fnRetornarValorTagXML(xml, "DocDataEmissao") + "</DocDataEmissao>" +
                        "<DocCNPJDestinatario>" + Utils.fnRetornarValorTagXML(xml, "DocCNPJDestinatario") + "</DocCNPJDestinatario>" +
                        "<DocNomeDestinatario>" + Utils.fnRetornarValorTagXML(xml, "DocNomeDestinatario") + "</DocNomeDestinatario>" +
                        "<DocVlrTotal>" + Utils.fnRetornarValorTagXML(xml, "DocVlrTotal") + "</DocVlrTotal>" +
                        "<DocModelo>" + Utils.fnRetornarValorTagXML(xml, "DocModelo") + "</DocModelo>" +
                        "<DocNumero>" + Utils.fnRetornarValorTagXML(xml, "DocNumero") + "</DocNumero>" +
                        "<DocSerie>" + Utils.fnRetornarValorTagXML(xml, "DocSerie") + "</DocSerie>" +
                        "<DocChaAcesso>" + Utils.fnRetornarValorTagXML(xml, "DocChaAcesso") + "</DocChaAcesso>" +
                        "<dhRecbto>" + Utils.fnRetornarValorTagXML(xml, "dhRecbto") + "</dhRecbto>";
            }else if(ID == 14){
                String[] xmlSeparado = null;
                xmlSeparado =  separarXmlRet64(xml, context);
                // The access key at index 2 of the split return is used as the file-name prefix.
                Utils.gerarPdf(xmlSeparado[0], xmlSeparado[2]+"_XML", context);
                retorno = "";
            }else if(ID == 15){
                StringBuffer URL = new StringBuffer();
                String[] xmlSeparado = null;
                xmlSeparado = separarXmlRet64(xml, context);
                Utils.apagarArquivo("EnvioWSConsulta.xml", context);
                Utils.gerarArquivo(xmlSeparado[0].trim(), "EnvioWSConsulta.xml", context);
                String diretorioImagens = gerarArquivoFormatadoPDF_Nfce("EnvioWSConsulta.xml", xmlSeparado[1].trim(), URL);
                Utils.gerarPdf(URL.toString(), xmlSeparado[2].trim() + "_DANFE", diretorioImagens, 1, context);
                retorno = "";
            }else if(ID == 16){
                retorno = "<DocProtocolo>" + Utils.fnRetornarValorTagXML(xml, "DocProtocolo") + "</DocProtocolo>";
            }else if(ID == 17){
                String[] xmlSeparado = null;
                xmlSeparado =  separarXmlRet64(xml, context);
                String chaveAcesso = xmlSeparado[2];
                // With status "101" in index 4, the text at index 3 is appended after three
                // newlines.
                String danfe = xmlSeparado[4].equals("101") ? xmlSeparado[0]+"\n\n\n"+xmlSeparado[3] :xmlSeparado[0];
                retorno = danfe + D_PIPE + chaveAcesso;
            }else{
                throw new TelleviaException(-11, "Erro ao procurar indice e/ou indice inexistente");
            }
        } catch (TelleviaException ex) {
            throw ex;
        }

        return retorno;
    }

    public int fnSeparaInformacaoCancelamento(String xmlEnvCanc, String xmlRetCanc, int indice, char[] cnpj, char[] serie, char[] numeroNota, char[] chAcesso, char[] protocolo, char[] codigo){
        int retorno = 1;

        try{
            // Only indices 1 and 2 are accepted, and both read the same tags. CNPJ and access key
            // come from the request XML; number, series, protocol and code come from the response.
            if(indice == 1 || indice == 2){
                String _cnpj = Utils.fnRetornarValorTagXML(xmlEnvCanc, "NtfCnpjEmissor");
                String _chAcesso = Utils.fnRetornarValorTagXML(xmlEnvCanc, "ChaAcesso");

                String _numeroNota = Utils.fnRetornarValorTagXML(xmlRetCanc, "DocNumero");
                String _serie = Utils.fnRetornarValorTagXML(xmlRetCanc, "DocSerie");
                String _protocolo = Utils.fnRetornarValorTagXML(xmlRetCanc, "DocProtocolo");
                String _codigo = Utils.fnRetornarValorTagXML(xmlRetCanc, "SitCodigo");

                Utils.fnStringToChar(_cnpj, cnpj);
                Utils.fnStringToChar(_chAcesso, chAcesso);
                Utils.fnStringToChar(_serie, serie);
                Utils.fnStringToChar(_numeroNota, numeroNota);
                Utils.fnStringToChar(_protocolo, protocolo);
                Utils.fnStringToChar(_codigo, codigo);

            }else{
                throw new TelleviaException(-1, "Erro ao efetuar leitura do XML de cancelamento");
            }
        }catch(TelleviaException ex){
            throw ex;
        }
        return retorno;
    }

    /**
     * The CNPJ is taken from EMIT\\CNPJ configuration, not from the XML. Empty values leave their
     * output buffer untouched.
     */
    public int fnSepararInfoContingenciaUnit(String xmlDoc, char[] cnpj, char[] serie, char[] numero, char[] protocolo, char[] chAcesso, char[] codigoDoc){
        int retorno = 1;

        String cnpjSaida = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
        String serieNFCe = Utils.fnRetornarValorTagXML(xmlDoc, "DocSerie");
        String nNF = Utils.fnRetornarValorTagXML(xmlDoc, "DocNumero");
        String vProt = Utils.fnRetornarValorTagXML(xmlDoc, "DocProtocolo");
        String chNFe = Utils.fnRetornarValorTagXML(xmlDoc, "DocChaAcesso");
        String codigoDocumento = Utils.fnRetornarValorTagXML(xmlDoc, "SitCodigo");

        if(!Utils.fnTaVazio(cnpjSaida)) Utils.fnStringToChar(cnpjSaida, cnpj);
        if(!Utils.fnTaVazio(serieNFCe)) Utils.fnStringToChar(serieNFCe, serie);
        if(!Utils.fnTaVazio(nNF)) Utils.fnStringToChar(nNF, numero);
        if(!Utils.fnTaVazio(vProt)) Utils.fnStringToChar(vProt, protocolo);
        if(!Utils.fnTaVazio(chNFe)) Utils.fnStringToChar(chNFe, chAcesso);
        if(!Utils.fnTaVazio(codigoDocumento)) Utils.fnStringToChar(codigoDocumento, codigoDoc);

        return retorno;
    }

    public int fnStatusImpressora(String comando, String modelo) {
        int retorno;

        // The printer driver is chosen by model name; an unknown model leaves no driver.
        HashMap<String, String> status = (modelo.equals("TELLEVIA") ? new Tellevia(context)
                : modelo.equals("DATEC250") || modelo.equals("DATEC350") ? new Datec_350(context)
                : modelo.equals("DARUMADR2100") ? new Tellevia_2100(context) : null).identificaStatus(comando);

        // This returns 1 when IMP is "OPERACIONAL" and 0 otherwise. Paper status, when reported,
        // overrides it: "POUCO" gives -49 only if the printer is operational, and "SEM" gives -51
        // in all cases.
        retorno = (status.get("IMP").equals("OPERACIONAL")) ? 1 : 0;

        if (status.get("PAPEL") != null) {
            retorno = (status.get("PAPEL").equals("POUCO") && retorno != 0) ? -49
                    : retorno;
            retorno = (status.get("PAPEL").equals("SEM")) ? -51 : retorno;
        }

        return retorno;
    }
}
