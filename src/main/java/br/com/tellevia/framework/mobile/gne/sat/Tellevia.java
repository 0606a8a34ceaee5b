/*
 * Performs the SAT status query, sale submission and last-sale cancellation through a
 * FiscalPrinter whose mode follows the Concentrador setting. Each call sends numeroSessao and the
 * activation code, plus the key in CONFIGURACAO\\chaveConsulta for a cancel, then splits the
 * pipe-delimited reply. Sale and cancel swallow driver exceptions and test the reply against two
 * patterns. Anything without a numeric session and code is reported as -7, and a "CLIENTE
 * BLOQUEADO" notice becomes -8. Successful calls store the new key, write backup files and record
 * code and message for the getters.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import app.fiscal.FiscalPrinter;
import util.Base64Codec;

/**
 * Tellevia SAT adapter built on FiscalPrinter. TELLEVIA stays null until abreComunicacao runs, so that
 * call must come before any SAT operation.
 */
public class Tellevia extends Interface_Sat {

    private Context context;
    /**
     * Code and message from the latest sale or cancel, recorded before the success check; the
     * status queries do not touch them.
     */
    private String msgAvisoErro;
    private String codAvisoErro;
    private FiscalPrinter TELLEVIA = null;

    public Tellevia(Context context) {
        this.context = context;
    }

    /**
     * Here sessao holds field 1, the result code, and field 2 serves as the message, so a normal
     * return is always 10000. A null TELLEVIA or a driver failure surfaces as TelleviaException -7
     * through the catch around the call.
     */
    @Override
    public int ConsultarStatusOperacional() {
        String aux = null;
        String pszRetorno = null;

        try {
            aux = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, this.context);
        } catch (TelleviaException ex) {
            throw ex;
        }

        try {
            pszRetorno = TELLEVIA.consultOperationalStatus(numeroSessao(this.context), aux);
        } catch (Exception e) {
            // falha na comunicacao com o SAT
            throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT");
        }

        // Only TelleviaException is caught, so a non-numeric field 1 or a reply too short for
        // index 2 or 19 leaves as a plain runtime exception.
        try {
            fnAuditar("Retorno do SAT [ " + pszRetorno + "]");
            int sessao = Integer.parseInt(pszRetorno.split("\\|")[1]);
            String mensagem = pszRetorno.split("\\|")[2];
            if (sessao != 10000) {
                throw new TelleviaException(sessao, "Erro retornado pelo SAT: " + mensagem);
            } else {
                aux = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context);
                // Field 19 is stored only when the current value trims to "xx.xx" or fnTaVazio
                // accepts it, and the new value is audited first.
                if (aux.trim().equals("xx.xx") || Utils.fnTaVazio(aux)) {
                    aux = pszRetorno.split("\\|")[19];
                    fnAuditar("VersaoDadosEnt [ " + aux + "]");
                    Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", aux, 2, this.context);
                }
            }
            return sessao;
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    /**
     * Same query and version update as ConsultarStatusOperacional, but returns the full reply.
     */
    @Override
    public String ConsultarStatusOperacionalStr() {
        String aux = null;
        String pszRetorno = null;

        try {
            aux = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, this.context);
        } catch (TelleviaException ex) {
            throw ex;
        }

        try {
            pszRetorno = TELLEVIA.consultOperationalStatus(numeroSessao(this.context), aux);
        } catch (Exception e) {
            // falha na comunicacao com o SAT
            throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT");
        }

        try {
            fnAuditar("Retorno do SAT [ " + pszRetorno + "]");
            int sessao = Integer.parseInt(pszRetorno.split("\\|")[1]);
            String mensagem = pszRetorno.split("\\|")[2];
            if (sessao != 10000) {
                throw new TelleviaException(sessao, "Erro retornado pelo SAT: " + mensagem);
            } else {
                aux = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context);
                if (aux.trim().equals("xx.xx") || Utils.fnTaVazio(aux)) {
                    aux = pszRetorno.split("\\|")[19];
                    fnAuditar("VersaoDadosEnt [ " + aux + "]");
                    Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", aux, 2, this.context);
                }
            }
            return pszRetorno;
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    /**
     * Concentrador "2" selects FiscalPrinter(true, context); any other value selects
     * FiscalPrinter(false, context). Each call replaces the previous instance, and any exception,
     * including one from reading the setting, becomes TelleviaException -7.
     */
    @Override
    public boolean abreComunicacao(Context context) {
        try {
            TELLEVIA = Utils.pesquisarValor("CONFIGURACAO\\Concentrador", 2, context).equals("2") ?
                    new FiscalPrinter(true, context) :
                    new FiscalPrinter(false, context);
        } catch (Exception e) {
            throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT");
        }

        return true;
    }

    /**
     * Cancels with the key from chaveConsulta and succeeds only on code 7000. It then decodes
     * field 6, hands it to enviarDadosEmissao, stores field 8 as the new key, writes backup files
     * and returns the decoded XML.
     */
    @Override
    public String cancelaUltimaVenda(String pszXML) {
        String aux = null;
        String chaveCanc = null;
        String pszRetorno = "";
        try {
            verificarWs(this.context);
            fnAuditar("XML de envio para o SAT [ " + pszXML + " ]");
            aux = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, this.context);
            chaveCanc = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, this.context);
        } catch (TelleviaException ex) {
            throw ex;
        }

        // A driver exception, including a NullPointerException when abreComunicacao has not run,
        // leaves pszRetorno empty. The empty string matches neither pattern below, so the call
        // ends in TelleviaException -7 with an empty message.
        try {
            pszRetorno = TELLEVIA.cancelLastSale(numeroSessao(this.context), aux, chaveCanc, pszXML);
        } catch (Exception e) {
            // falha na comunicacao com o SAT: segue com o retorno vazio
        }

        try {
            String aviso;
            int sessao;
            int coderro;
            // Needs numeric session and code and at least five separators over the whole string.
            // Example: "12|7000||OK|a|b" parses session 12 and code 7000. "." does not match line
            // breaks, so a multi-line reply fails both patterns.
            if (pszRetorno.matches("\\d+\\|\\d+\\|\\d*\\|.*\\|.*\\|.*\\|?.*")) {
                aviso = pszRetorno.split("\\|")[3];
                // A blocked-client notice in field 3 takes priority over the result code and
                // throws -8.
                if (aviso.contains("CLIENTE BLOQUEADO")){
                    throw new TelleviaException(-8, aviso);
                }
                sessao = Integer.parseInt(pszRetorno.split("\\|")[0]);
                coderro = Integer.parseInt(pszRetorno.split("\\|")[1]);
            } else {
                // Allows empty session and code but needs a non-empty field 3. Example:
                // "|||FALHA|a|b" yields message "FALHA" with code forced to -7.
                if (pszRetorno.matches("\\d*\\|\\d*\\|\\d*\\|.+\\|.*\\|.*\\|?.*")) {
                    aviso = pszRetorno.split("\\|")[3];
                    if (aviso.contains("CLIENTE BLOQUEADO")){
                        throw new TelleviaException(-8, aviso);
                    }
                } else {
                    // No recognizable layout: the whole reply becomes the message.
                    aviso = pszRetorno;
                }
                sessao = 0;
                coderro = -7;
            }

            // Recorded before the 7000 check, so after a failure the getters show -7 or the SAT's
            // code with the message derived above.
            this.codAvisoErro = String.valueOf(coderro);
            this.msgAvisoErro = aviso;
            fnAuditar("Retorno do SAT [ " + sessao + " | " + coderro + " | " + aviso + " ]");
            if (coderro == 7000) {
                byte[] decoded = Base64Codec.decode(pszRetorno.split("\\|")[6]);
                String pszXMLCFeDCancelada = new String(decoded);
                this.enviarDadosEmissao(pszXML,pszXMLCFeDCancelada,this.context);
                String chave = pszRetorno.split("\\|")[8];
                Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chave, 2, this.context);
                String sFileName = chave + ".xml";
                // "CFe" is replaced by "ADC": key "CFe123" gives "CFe123.xml" and "ADC123.xml". A
                // key without "CFe" yields the same name twice, so mode "0" writes that one file
                // twice.
                String sFileNameCanc = sFileName.replace("CFe", "ADC");

                aux = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, this.context);
                // "0" writes both files, "1" only the key-named one, "2" only the ADC one; other
                // values write nothing but still return the XML.
                if (aux.equals("0")) {
                    fnAuditar("CopiaSeguranca [ 0 ]");
                    fnAuditar("Gerando arquivo CFe [ " + sFileName + " ]");
                    Utils.gerarArquivoSAT(pszXMLCFeDCancelada, sFileName, this.context);
                    fnAuditar("Gerando arquivo ADC [ " + sFileNameCanc + " ]");
                    Utils.gerarArquivoSAT(pszXMLCFeDCancelada, sFileNameCanc, this.context);
                } else if (aux.equals("1")) {
                    fnAuditar("CopiaSeguranca [ 1 ]");
                    fnAuditar("Gerando arquivo CFe [ " + sFileName + " ]");
                    Utils.gerarArquivoSAT(pszXMLCFeDCancelada, sFileName, this.context);
                } else if (aux.equals("2")) {
                    fnAuditar("CopiaSeguranca [ 2 ]");
                    fnAuditar("Gerando arquivo ADC  [ " + sFileNameCanc + " ]");
                    Utils.gerarArquivoSAT(pszXMLCFeDCancelada, sFileNameCanc, this.context);
                }
                return pszXMLCFeDCancelada;
            }
            // Reached for every code other than 7000, including the -7 set for unparsed replies.
            throw new TelleviaException(coderro, "Erro retornado pelo SAT: " + aviso);
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    /**
     * Converts the XML through ParseNFCe_2_SAT unless tipoSaida is 0, sends it, and succeeds only
     * on code 6000. The reply is parsed with the same rules as cancelaUltimaVenda.
     */
    @Override
    public String enviaDados(String pszXML, int tipoSaida) {
        String aux = null;
        String pszRetorno = "";
        String pszXMLr = "";

        try {
            verificarWs(this.context);

            if (tipoSaida == 0) {
                pszXMLr = pszXML;
            } else {
                pszXMLr = ParseNFCe_2_SAT.parseNFCe2Sat(pszXML, this.context);
            }
            fnAuditar("XML de envio para o SAT [ " + pszXMLr + " ]");
            aux = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, this.context);
        } catch (TelleviaException ex) {
            throw ex;
        }

        // As in cancelaUltimaVenda, a failure leaves pszRetorno empty, which ends below as
        // TelleviaException -7.
        try {
            pszRetorno = TELLEVIA.sendSaleData(numeroSessao(this.context), aux, pszXMLr);
        } catch (Exception e) {
            // falha na comunicacao com o SAT: segue com o retorno vazio
        }

        try {
            // Deleted before the reply is examined, so it is removed even when the driver threw or
            // the sale is refused.
            Utils.apagarArquivo("EnvioWS.xml", this.context);

            // Checked on the whole reply before any parsing, so a blocked notice anywhere wins
            // over the result code and gets a fixed message.
            if (pszRetorno.contains("CLIENTE BLOQUEADO")) {
                throw new TelleviaException(-8, "CLIENTE BLOQUEADO PELO SERVIDOR REMOTAMENTE");
            }

            String aviso;
            int sessao = 0;
            int coderro = -7;
            // sessao and coderro keep their defaults 0 and -7 unless this first pattern matches.
            if (pszRetorno.matches("\\d+\\|\\d+\\|\\d*\\|.*\\|.*\\|.*\\|?.*")) {
                aviso = pszRetorno.split("\\|")[3];
                if (aviso.contains("CLIENTE BLOQUEADO")){
                    throw new TelleviaException(-8, aviso);

                }
                sessao = Integer.parseInt(pszRetorno.split("\\|")[0]);
                coderro = Integer.parseInt(pszRetorno.split("\\|")[1]);
            } else if (pszRetorno.matches("\\d*\\|\\d*\\|\\d*\\|.+\\|.*\\|.*\\|?.*")) {
                aviso = pszRetorno.split("\\|")[3];
                if (aviso.contains("CLIENTE BLOQUEADO")){
                    throw new TelleviaException(-8, aviso);
                }
            } else {
                aviso = pszRetorno;
            }

            this.codAvisoErro = String.valueOf(coderro);
            this.msgAvisoErro = aviso;
            fnAuditar("Retorno do SAT [ " + sessao + " | " + coderro + " | " + aviso + " ]");
            // Only 6000 succeeds, and no &amp; unescape is applied before the files are written or
            // the XML returned.
            if (coderro == 6000) {
                byte[] decoded = Base64Codec.decode(pszRetorno.split("\\|")[6]);
                String pszXMLCFeD = new String(decoded);
                this.enviarDadosEmissao(pszXMLr,pszXMLCFeD,this.context);
                String chave = pszRetorno.split("\\|")[8];
                Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chave, 2, this.context);
                String sFileName = chave + ".xml";
                // "CFe" becomes "AD": key "CFe123" gives "CFe123.xml" and "AD123.xml"; without
                // "CFe" both names are equal.
                String sFileNameCFe = sFileName.replace("CFe", "AD");

                aux = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, this.context);
                if (aux.equals("0")) {
                    fnAuditar("CopiaSeguranca [ 0 ]");
                    fnAuditar("Gerando arquivo CFe [ " + sFileName + " ]");
                    Utils.gerarArquivoSAT(pszXMLCFeD, sFileName, this.context);
                    fnAuditar("Gerando arquivo AD [ " + sFileNameCFe + " ]");
                    Utils.gerarArquivoSAT(pszXMLCFeD, sFileNameCFe, this.context);
                } else if (aux.equals("1")) {
                    fnAuditar("CopiaSeguranca [ 1 ]");
                    fnAuditar("Gerando arquivo CFe [ " + sFileName + " ]");
                    Utils.gerarArquivoSAT(pszXMLCFeD, sFileName, this.context);
                } else if (aux.equals("2")) {
                    fnAuditar("CopiaSeguranca [ 2 ]");
                    fnAuditar("Gerando arquivo AD [ " + sFileNameCFe + " ]");
                    Utils.gerarArquivoSAT(pszXMLCFeD, sFileNameCFe, this.context);
                }
                return pszXMLCFeD;
            }
            throw new TelleviaException(coderro, "Erro retornado pelo SAT: " + aviso);
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    /**
     * Return what the last sale or cancel recorded, or null if neither has reached that point.
     */
    @Override
    public String getCodAvisoErro() {
        return this.codAvisoErro;
    }

    @Override
    public String getMsgAvisoErro() {
        return this.msgAvisoErro;
    }
}
