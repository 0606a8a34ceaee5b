/*
 * Wraps a DimepDriver in the Interface_Sat operations: status query, sale submission and
 * cancellation of the last sale. Each call sends numeroSessao(context) and the codigoDeAtivacao
 * setting read through Utils.pesquisarValor, then splits the pipe-delimited reply. In that reply,
 * field 1 is the result code, field 3 the message, field 6 the Base64 CFe XML and field 8 its key.
 * A successful sale or cancel writes that key to CONFIGURACAO\\chaveConsulta, which
 * cancelaUltimaVenda reads back as the key to send. Both record the last code and message for
 * getCodAvisoErro and getMsgAvisoErro.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import dimep.DimepDriver;
import util.Base64Codec;

public class Dimep extends Interface_Sat {

    private Context context;
    private DimepDriver dimep;
    /**
     * Message (field 3) and result code of the latest sale or cancel reply. They are set before
     * the code is checked, so after a failure the getters report the SAT's own error. They stay
     * null until one of those calls records a reply.
     */
    private String msgAvisoErro;
    private String codAvisoErro;
    private boolean status = false;

    public Dimep(Context context, DimepDriver dimep) {
        this.context = context;
        this.dimep = dimep;
    }

    /**
     * Returns only when field 1 is 10000, so a normal return is always 10000; any other code
     * throws TelleviaException carrying that code. Example: a reply "5|10000|..." split on the
     * escaped pipe gives field 1 = "10000".
     */
    @Override
    public int ConsultarStatusOperacional() {
        try {
            int r_int = -7;
            log(1, "ConsultarStatusOperacional()");
            // Any non-Tellevia exception, including a parse failure on the return, is rethrown
            // wrapped in RuntimeException.
            String r_str = dimep.ConsultarStatusOperacional(numeroSessao(this.context), Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, this.context));

            log(16, "Retorno do SAT [ " + r_str + "]");
            // ERROR COD RETORNO
            r_int = Integer.parseInt(r_str.split("\\|")[1]);

            if (r_int != 10000) {
                throw new TelleviaException(r_int, "Falha na consulta do status operacional");
            } else {
                String versao = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, this.context);
                if (versao.trim().equals("xx.xx") || Utils.fnTaVazio(versao)) {
                    // Field 19 is read only when the stored VersaoDadosEnt trims to "xx.xx" or
                    // fnTaVazio accepts it, so a value once set is kept on later queries.
                    // String.split drops trailing empty fields, so a short reply fails here and
                    // leaves as a RuntimeException.
                    Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", r_str.split("\\|")[19], 2, this.context);
                }
            }

            log(16, "ConsultarStatusOperacional(" + r_int + ")");
            return r_int;

        } catch (TelleviaException ex) {
            // Caught ahead of the generic handler so the SAT error code reaches the caller
            // unwrapped.
            throw ex;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same query and VersaoDadosEnt update as ConsultarStatusOperacional, but returns the whole
     * raw reply so callers can read the other fields.
     */
    @Override
    public String ConsultarStatusOperacionalStr() {
        try {
            String r_str = "";
            log(1, "ConsultarStatusOperacional()");
            r_str = dimep.ConsultarStatusOperacional(numeroSessao(this.context), Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, this.context));

            log(16, "Retorno do SAT [ " + r_str + "]");
            // ERROR COD RETORNO
            int r_int = Integer.parseInt(r_str.split("\\|")[1]);

            if (r_int != 10000) {
                throw new TelleviaException(r_int, "Falha na consulta do status operacional");
            } else {
                String versao = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, this.context);
                if (versao.trim().equals("xx.xx") || Utils.fnTaVazio(versao)) {
                    Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", r_str.split("\\|")[19], 2, this.context);
                }
            }

            log(16, "ConsultarStatusOperacional(" + r_int + ")");
            return r_str;

        } catch (TelleviaException ex) {
            throw ex;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens no channel of its own: the driver comes from the constructor, and this method only
     * logs and returns true.
     */
    @Override
    public boolean abreComunicacao(Context context) {
        log(1, "abreComunicacao()");

        try {
            log(1, "abreComunicacao(CANAL GERADO, USB SAT)");
        } catch (Exception e) {
            log(16, "abreComunicacao(-7)");
            throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT");
        }
        log(16, "abreComunicacao(1)");
        return true;
    }

    /**
     * Sends the XML with the activation code and the key held in CONFIGURACAO\\chaveConsulta, and
     * expects result code 7000. On success it decodes the cancellation XML from field 6, passes it
     * to enviarDadosEmissao, stores the new key from field 8 and writes backup files. It returns
     * the decoded XML without the &amp; unescape that enviaDados applies.
     */
    @Override
    public String cancelaUltimaVenda(String pszXML) {
        String r_str = null;
        String p2;
        String p3;
        try {
            verificarWs(context);
            log(16, "XML de envio para o SAT [ " + pszXML + " ] ");
            p2 = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
            p3 = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);
        } catch (TelleviaException ex) {
            throw ex;
        }

        // Any driver exception becomes TelleviaException -7, so a failed call never reaches the
        // parsing below.
        try {
            r_str = dimep.CancelarUltimaVenda(numeroSessao(context), p2, p3, pszXML);
        } catch (Exception e) {
            // falha na comunicacao com o SAT
            throw new TelleviaException(-7, "Erro encontrado: Nao foi possivel comunicar com o SAT");
        }

        // Only TelleviaException is caught here, so a non-numeric field or a reply with too few
        // fields leaves as the raw NumberFormatException or ArrayIndexOutOfBoundsException.
        try {
            // SESSAO RETORNO
            int sessao = Integer.parseInt(r_str.split("\\|")[0]);
            // ERROR COD RETORNO
            int r_int = Integer.parseInt(r_str.split("\\|")[1]);
            this.msgAvisoErro = r_str.split("\\|")[3];
            this.codAvisoErro = String.valueOf(r_int);

            log(16, "Retorno do SAT [ " + sessao + " | " + r_int + " | " + r_str.split("\\|")[3] + " ] ");

            if (r_int != 7000) {
                throw new TelleviaException(r_int, "Erro retornado pelo SAT: " + r_str.split("\\|")[3]);
            }

            // XMLCFeDCancelada
            String r_xml = new String(Base64Codec.decode(r_str.split("\\|")[6]));
            this.enviarDadosEmissao(pszXML, r_xml, context);
            // Chave CFe
            String chave = r_str.split("\\|")[8];
            // Altera a ChaveCanc
            Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chave, 2, context);

            // Example: key "CFe123" gives the main file "CFe123.xml" and the second copy
            // "ADC123.xml".
            String sFileName = chave + ".xml";
            String copia = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);
            // CopiaSeguranca selects the files: "0" writes both, "1" only the key-named file, "2"
            // only the ADC one. Any other value writes nothing, and the XML is still returned.
            if (copia.equals("0")) {
                Utils.gerarArquivoSAT(r_xml, sFileName, context);
                log(16, "Arquivo gerado [ " + sFileName + " ]");
                sFileName = "ADC" + sFileName.replace("CFe", "");
                Utils.gerarArquivoSAT(r_xml, sFileName, context);
                log(16, "Arquivo gerado [ " + sFileName + " ]");
            } else if (copia.equals("1")) {
                Utils.gerarArquivoSAT(r_xml, sFileName, context);
                log(16, "Arquivo gerado [ " + sFileName + " ]");
            } else if (copia.equals("2")) {
                sFileName = "ADC" + sFileName.replace("CFe", "");
                Utils.gerarArquivoSAT(r_xml, sFileName, context);
                log(16, "Arquivo gerado [ " + sFileName + " ]");
            }

            return r_xml;
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    /**
     * tipoSaida 0 sends pszXML unchanged; any other value first converts it with
     * ParseNFCe_2_SAT.parseNFCe2Sat. Success is result code 6000, and the second backup file takes
     * an "AD" prefix instead of "ADC".
     */
    @Override
    public String enviaDados(String pszXML, int tipoSaida) {
        try {
            verificarWs(context);
            String r_str = "";
            String sTmp = "";

            sTmp = (tipoSaida == 0) ? pszXML : ParseNFCe_2_SAT.parseNFCe2Sat(pszXML, context);

            fnAuditar("XML de envio para o SAT [ " + sTmp + " ]");
            String p2 = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
            // A driver exception here leaves through the RuntimeException wrapper.
            r_str = dimep.EnviarDadosVenda(numeroSessao(context), p2, sTmp);

            // EnvioWS.xml is deleted right after the driver returns and before the code is
            // checked, so it is gone whether or not the SAT accepts the sale.
            Utils.apagarArquivo("EnvioWS.xml", context);

            // ERROR COD RETORNO
            int r_int = Integer.parseInt(r_str.split("\\|")[1]);

            this.msgAvisoErro = r_str.split("\\|")[3];
            this.codAvisoErro = String.valueOf(r_int);

            log(16, "Retorno do SAT [ " + r_str.split("\\|")[0] + " | " + r_int + " | " + r_str.split("\\|")[3] + " ] ");

            // Any code other than 6000 throws with the SAT message; the recorded code and message
            // stay readable through the getters.
            if (r_int != 6000) {
                throw new TelleviaException(r_int, "Erro retornado pelo SAT: " + r_str.split("\\|")[3]);
            }

            String r_xml = new String(Base64Codec.decode(r_str.split("\\|")[6]));
            this.enviarDadosEmissao(sTmp, r_xml, context);
            // The &amp; unescape happens after enviarDadosEmissao. The emission data therefore
            // gets the XML as decoded, while the saved files and the return value get the
            // unescaped version.
            if (r_xml.contains("&amp;")) {
                r_xml = r_xml.replace("&amp;", "&");
            }

            String chave = r_str.split("\\|")[8];
            Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chave, 2, context);
            String sFileName = chave + ".xml";
            String copia = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);
            if (copia.equals("0")) {
                Utils.gerarArquivoSAT(r_xml, sFileName, context);
                log(16, "Arquivo gerado [ " + sFileName + " ]");
                // Example: key "CFe123" gives "CFe123.xml" and "AD123.xml".
                sFileName = "AD" + sFileName.replace("CFe", "");
                Utils.gerarArquivoSAT(r_xml, sFileName, context);
                log(16, "Arquivo gerado [ " + sFileName + " ]");
            } else if (copia.equals("1")) {
                // Mode "1" logs before writing, so the log line appears even if gerarArquivoSAT
                // then throws.
                log(16, "Arquivo gerado [ " + sFileName + " ]");
                Utils.gerarArquivoSAT(r_xml, sFileName, context);

            } else if (copia.equals("2")) {
                sFileName = "AD" + sFileName.replace("CFe", "");
                Utils.gerarArquivoSAT(r_xml, sFileName, context);
                log(16, "Arquivo gerado [ " + sFileName + " ]");
            }

            return r_xml;
        } catch (TelleviaException ex) {
            throw ex;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the code recorded by the last enviaDados or cancelaUltimaVenda that parsed a reply;
     * the status queries do not change it.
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
