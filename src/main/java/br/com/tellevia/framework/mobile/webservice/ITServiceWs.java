/*
 * Reports emission data and connectivity checks to one HTTPS web service and turns the outcome
 * into integer codes: 1 for success, -8 for blocked or expired, and -14 for offline within the
 * allowed window. Each public method opens its own connection, posts a JSON body built by
 * parseDados from the sent and returned XML or by DadosConsulta, then reads the HTTP status. All
 * of them share one persisted value, the encrypted ValidadeServ timestamp. A 200 or 423 reply
 * refreshes it through atualizarTempoWs, while any other status reads it through validarTempoWs to
 * choose between -14 and -8.
 */
package br.com.tellevia.framework.mobile.webservice;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import br.com.tellevia.framework.mobile.webservice.modelo.DadosConsulta;
import br.com.tellevia.framework.mobile.webservice.modelo.InfoEmissao;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public class ITServiceWs {

    private static final int STATUS_OK = 200;
    private static final int STATUS_BLOCK = 423;
    /**
     * Maximum age, in hours, of the stored ValidadeServ timestamp; validarTempoWs compares whole
     * truncated hours against it, so an age of 120 hours 59 minutes still passes.
     */
    private static final int BLOCK_MAX_TIME = 120;
    /**
     * Volatile so that the double-checked locking in getInstancia publishes a fully constructed
     * instance to other threads.
     */
    private static volatile ITServiceWs instancia = null;

    /**
     * All three public methods post to this same endpoint, whatever kind of payload they send.
     */
    private static final String URL_WS = "https://ws-emissao.example/api/service?code=YOUR_FUNCTION_KEY";

    /**
     * Private so the only way to get an instance is getInstancia.
     */
    private ITServiceWs() {

    }

    public static ITServiceWs getInstancia() {
        if (instancia == null ) {
            synchronized (ITServiceWs.class) {
                // Checked again inside the lock because two threads can both pass the first check;
                // only the first one to enter creates the instance.
                if (instancia == null) {
                    instancia = new ITServiceWs();
                }
            }
        }
        return instancia;
    }

    // Enviar Informacao Registro Emissao    
    public int enviarDadosEmissao(String xmlEnvio, String xmlResposta, String cnpj, String chave, String marcaImpressora,
            String serieCertificado, String idVersao, String nomeContribuinte, String modeloContabil, Context contexto) {

        // A <Consulta> payload is never posted: the timestamp is refreshed and 1 is returned at
        // once. Because this runs outside the try, a failure in atualizarTempoWs reaches the
        // caller unwrapped.
        if (xmlEnvio.startsWith("<Consulta>")) {
            atualizarTempoWs(contexto);
            return 1;
        }

        log(1, "enviarDadosEmissao(" + cnpj + ", " + chave + ", " +
                marcaImpressora + ", " + serieCertificado + ", " +
                idVersao + ", " + nomeContribuinte + ", " +
                modeloContabil + ")");

        int codRetorno;
        HttpsURLConnection urlConnection = null;
        try {
            URL url = new URL(URL_WS);
            // The cast assumes URL_WS uses https; the connection is not opened until the body is
            // written or the status is read.
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setDoOutput(true);

            // Envia por HTTP POST a string em formato json para o webservice
            byte[] postData = parseDados(xmlEnvio, xmlResposta, cnpj, chave, marcaImpressora, serieCertificado,
                    idVersao, nomeContribuinte, modeloContabil);
            // Must be set before getOutputStream; it sends a Content-Length equal to the array
            // size. When parseDados finds no known prefix, the array is empty and a zero-length
            // body is posted.
            urlConnection.setFixedLengthStreamingMode(postData.length);
            urlConnection.getOutputStream().write(postData);

            // Analisa e salva data/hora. reseta timeout to 120 horas
            int status = urlConnection.getResponseCode();
            switch(status) {
            case STATUS_OK:
                codRetorno = 1;
                log(16, "Retorno do webservice [ 200 ]");
                atualizarTempoWs(contexto);
                break;
            // A 423 still proves the server was reached, so the timestamp is refreshed even though
            // the result is the blocked code -8.
            case STATUS_BLOCK:
                codRetorno = -8;
                log(16, "Retorno do webservice [ 423 ]");
                atualizarTempoWs(contexto);
                break;
            default:
                // Example: if the stored timestamp is 100 hours old, validarTempoWs returns true
                // and the result is -14. At 121 hours, or if the value cannot be read, it returns
                // false and the result is -8. The timestamp is not refreshed on this path.
                codRetorno = validarTempoWs(contexto) ? -14 : -8;
                if (codRetorno == -8) {
                    log(16, "ValidadeServ maior que limite");
                }
                log(16, "Retorno do webservice [ " + status + " ]");
                break;
            }
            log(16, "enviarDadosEmissao(" + codRetorno + ")");
        } catch (Exception ex) {                
            // Only a DNS failure is turned into the offline code -14. Every other failure,
            // including one thrown by atualizarTempoWs, leaves the method as a TelleviaException.
            if (ex.getMessage().contains("Unable to resolve host")) {
                log(16, "Sem conex\u00e3o com o servidor");
                codRetorno = -14;
                log(16, "enviarDadosEmissao(" + codRetorno + ")");
            } else {
                throw new TelleviaException(-1, "Erro ao obter a resposta do webservice [ " + ex.getMessage() + " ]");
            }
        } finally {
            // Runs on every path, including the rethrow above, so the connection is released even
            // when the method throws.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

        }
        return codRetorno;
    }

    /**
     * Same flow as enviarDadosEmissao, except that xmlJson goes to parseDados with an empty
     * xmlResposta. There is also no <Consulta> short-circuit, so such a payload is built and
     * posted like any other.
     */
    public int enviarDadosEmissaoCtg(String xmlJson, String cnpj, String chave, String marcaImpressora,
            String serieCertificado, String idVersao, String nomeContribuinte, String modeloContabil, Context contexto) {
        log(1, "enviarDadosEmissaoCtg(" + cnpj + ", " + chave + ", " +
                marcaImpressora + ", " + serieCertificado + ", " +
                idVersao + ", " + nomeContribuinte + ", " +
                modeloContabil + ")");

        int codRetorno;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(URL_WS);
            urlConnection = (HttpsURLConnection) url.openConnection();                
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setDoOutput(true);

            // Envia por HTTP POST a string em formato json para o webservice
            byte[] postData = parseDados(xmlJson, "", cnpj, chave, marcaImpressora, serieCertificado, idVersao,
                    nomeContribuinte, modeloContabil);
            urlConnection.setFixedLengthStreamingMode(postData.length);
            urlConnection.getOutputStream().write(postData);

            // Analisa e salva data/hora. reseta timeout to 120 horas
            int status = urlConnection.getResponseCode();
            switch(status) {
            case STATUS_OK:
                codRetorno = 1;
                log(16, "Retorno do webservice [ 200 ]");
                atualizarTempoWs(contexto);
                break;
            case STATUS_BLOCK:
                codRetorno = -8;
                log(16, "Retorno do webservice [ 423 ]");
                atualizarTempoWs(contexto);
                break;
            default:
                codRetorno = validarTempoWs(contexto) ? -14 : -8;
                if (codRetorno == -8) {
                    log(16, "ValidadeServ maior que limite");
                }
                log(16, "Retorno do webservice [ " + status + " ]");
                break;
            }
            log(16, "enviarDadosEmissaoCtg(" + codRetorno + ")");
        } catch (Exception ex) {                
            // Same rule as enviarDadosEmissao: only a DNS failure becomes -14, and every other
            // failure is rethrown as a TelleviaException with code -1.
            if (ex.getMessage().contains("Unable to resolve host")) {
                log(16, "Sem conex\u00e3o com o servidor");
                codRetorno = -14;
                log(16, "enviarDadosEmissaoCtg(" + codRetorno + ")");
            } else {
                throw new TelleviaException(-1, "Erro ao obter a resposta do webservice [ " + ex.getMessage() + " ]");
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return codRetorno;
    }

    /**
     * Checks that the service is reachable by posting only the CNPJ, key and printer brand, and
     * uses the same status-to-code mapping as the emission methods.
     */
    public int verificarWs(String cnpj, String chave, String marcaImpressora, Context contexto) {
        log(1, "verificarWS(" + cnpj + ", " + chave + ", " + marcaImpressora + ")");
        // Blank or null cnpj and marcaImpressora are rejected with -99 before any network work, so
        // these errors are never turned into -14; chave is not checked.
        if (cnpj == null || cnpj.trim().isEmpty()) {
            throw new TelleviaException(-99, "O parametro de CNPJ esta vazio ou invalida");
        } else if (marcaImpressora == null || marcaImpressora.trim().isEmpty()) {
            throw new TelleviaException(-99, "O parametro de marcaImpressora esta vazio ou invalido");
        }

        int codRetorno;
        HttpsURLConnection urlConnection = null;
        try {
            URL url = new URL(URL_WS);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setDoOutput(true);

            // Envia por HTTP POST a string em formato json para o webservice
            DadosConsulta dados = new DadosConsulta(cnpj, chave, marcaImpressora);
            byte[] postData = dados.toJsonByteArray();
            urlConnection.setFixedLengthStreamingMode(postData.length);
            urlConnection.getOutputStream().write(postData);

            int status = urlConnection.getResponseCode();
            switch(status) {
            case STATUS_OK:
                codRetorno = 1;
                log(16, "Retorno do webservice [ 200 ]");
                atualizarTempoWs(contexto);
                break;
            case STATUS_BLOCK:
                codRetorno = -8;
                log(16, "Retorno do webservice [ 423 ]");
                atualizarTempoWs(contexto);
                break;
            default:
                codRetorno = validarTempoWs(contexto) ? -14 : -8;
                if (codRetorno == -8) {
                    log(16, "ValidadeServ maior que limite");
                }
                log(16, "Retorno do webservice [ " + status + " ]");
                break;
            }
            log(16, "verificarWS(" + codRetorno + ")");
            urlConnection.disconnect();
        } catch (Exception ex){
            codRetorno = -14;
            log(16, "Sem conex\u00e3o com o servidor");
            log(16, "verificarWS(" + codRetorno + ")");
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

        }
        return codRetorno;
    }

    /**
     * Picks the fields to report from the opening tag of xmlEnvio, tags each kind with a fixed
     * type code ("3", "1", "2", "7" or "8"), and serialises an InfoEmissao to JSON bytes. The
     * first matching prefix wins, so the order of the checks matters.
     */
    private byte[] parseDados(String xmlEnvio, String xmlResposta, String cnpj, String chave,
            String marcaImpressora, String serieCertificado, String idVersao, String nomeContribuinte,
            String modeloContabil) {
        byte[] result = new byte[] {};
        try {
            InfoEmissao info;

            // For this kind, the emitter CNPJ and environment come from the sent XML, but the date
            // and time come from dhRecbto in the response XML.
            if (xmlEnvio.startsWith("<Consulta>")) {
                String cnpjResposta = Utils.fnRetornarValorTagXML(xmlEnvio, "CnpjEmissor");
                String ambiente = Utils.fnRetornarValorTagXML(xmlEnvio, "tpAmb");
                String dataHora = Utils.fnRetornarValorTagXML(xmlResposta, "dhRecbto");
                info = new InfoEmissao(cnpjResposta, "", cnpj, dataHora, ambiente, "3", chave, marcaImpressora,
                        serieCertificado, idVersao, nomeContribuinte, modeloContabil);
            } else if (xmlEnvio.startsWith("<NFe")) {
                String cnpjResposta = Utils.fnRetornarValorTagXML(xmlEnvio, "CNPJ");
                String nomeEmitente = Utils.fnRetornarValorTagXML(xmlEnvio, "xNome");
                String ambiente = Utils.fnRetornarValorTagXML(xmlEnvio, "tpAmb");
                String dataHora = Utils.fnRetornarValorTagXML(xmlEnvio, "dhEmi");
                info = new InfoEmissao(cnpjResposta, nomeEmitente, cnpj, dataHora, ambiente, "1", chave, marcaImpressora,
                        serieCertificado, idVersao, nomeContribuinte, modeloContabil);
            } else if (xmlEnvio.startsWith("<EnvioEvento>")) {
                String cnpjResposta = Utils.fnRetornarValorTagXML(xmlEnvio, "NtfCnpjEmissor");
                String ambiente = Utils.fnRetornarValorTagXML(xmlEnvio, "tpAmb");
                String dataHora = Utils.fnRetornarValorTagXML(xmlEnvio, "EveDh");
                info = new InfoEmissao(cnpjResposta, "", cnpj, dataHora, ambiente, "2", chave, marcaImpressora,
                        serieCertificado, idVersao, nomeContribuinte, modeloContabil);
            } else if (xmlEnvio.startsWith("<CFe><infCFe")) {
                // 12 is the length of "<emit><CNPJ>", so the index lands on the first character
                // after the tag, and the next 14 characters are taken as the CNPJ without a tag
                // lookup.
                int inicioCnpjSat = xmlResposta.indexOf("<emit><CNPJ>") + 12;
                String cnpjResposta = xmlResposta.substring(inicioCnpjSat, inicioCnpjSat + 14);
                String nomeEmitente = Utils.fnRetornarValorTagXML(xmlResposta, "xNome");
                String ambiente = Utils.fnRetornarValorTagXML(xmlResposta, "tpAmb");
                String data = Utils.fnRetornarValorTagXML(xmlResposta, "dEmi");
                String hora = Utils.fnRetornarValorTagXML(xmlResposta, "hEmi");
                String dataHora = formatarDataHoraSatToNfce(data, hora);
                info = new InfoEmissao(cnpjResposta, nomeEmitente, cnpj, dataHora, ambiente, "7", chave, marcaImpressora,
                        serieCertificado, idVersao, nomeContribuinte, modeloContabil);
            } else if (xmlEnvio.startsWith("<CFeCanc><infCFe")) {
                int inicioCnpjSat = xmlResposta.indexOf("<emit><CNPJ>") + 12;
                String signAC = Utils.fnRetornarValorTagXML(xmlResposta, "signAC");
                String cnpjResposta = xmlResposta.substring(inicioCnpjSat, inicioCnpjSat + 14);
                String nomeEmitente = Utils.fnRetornarValorTagXML(xmlResposta, "xNome");
                // The cancellation XML is not searched for tpAmb: the environment is "2" when
                // signAC equals this fixed text and "1" for any other value.
                String ambiente = signAC.equals("SGR-SAT SISTEMA DE GESTAO E RETAGUARDA DO SAT") ?
                        "2" : "1";
                String data = Utils.fnRetornarValorTagXML(xmlResposta, "dEmi");
                String hora = Utils.fnRetornarValorTagXML(xmlResposta, "hEmi");
                String dataHora = formatarDataHoraSatToNfce(data, hora);
                info = new InfoEmissao(cnpjResposta, nomeEmitente, cnpj, dataHora, ambiente, "8", chave, marcaImpressora,
                        serieCertificado, idVersao, nomeContribuinte, modeloContabil);
            } else {
                // An unknown prefix yields the empty array instead of an error, and the caller
                // posts it as is.
                return result;
            }

            result = info.toJsonByteArray();

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new TelleviaException(-1, "Erro ao obter a resposta do webservice [ " + ex.getMessage() + " ]");
        }
        return result;
    }

    /**
     * Rebuilds a compact date and time in the form yyyy-MM-ddTHH:mm:ss-03:00. For example, data
     * "yyyyMMdd" and hora "HHmmss" map digit for digit, with the offset always fixed. data needs
     * at least 8 characters and hora at least 6, or substring throws.
     */
    private String formatarDataHoraSatToNfce(String data, String hora) {
        StringBuilder sb = new StringBuilder();
        sb.append(data.substring(0, 4));
        sb.append('-');
        sb.append(data.substring(4, 6));
        sb.append('-');
        sb.append(data.substring(6, 8));
        sb.append('T');
        sb.append(hora.substring(0, 2));
        sb.append(':');
        sb.append(hora.substring(2, 4));
        sb.append(':');
        sb.append(hora.substring(4, 6));
        sb.append("-03:00");
        return sb.toString();
    }

    /**
     * Returns true when the stored timestamp is at most BLOCK_MAX_TIME hours from now. Callers
     * turn true into -14 and false into -8.
     */
    private boolean validarTempoWs(Context contexto) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        try {
            String valorReg = Utils.pesquisarValor("CONFIGURACAO\\ValidadeServ", 1, contexto);
            Date dataAtual = new Date(System.currentTimeMillis());
            // On first use there is no stored value, so the current time is saved and the check
            // passes, giving -14 rather than -8.
            if (valorReg.isEmpty()) {
                log(16, "ValidadeServ est\u00e1 vazia");
                String criptografado = Utils.criptografarTag(sdf.format(dataAtual));
                Utils.RegAlterarValor("CONFIGURACAO\\ValidadeServ", criptografado, 1, contexto);
                return true;
            }
            String descriptografado = Utils.descriptografarTag(valorReg);
            Date dataSalva = sdf.parse(descriptografado);
            // The absolute difference makes a timestamp that lies in the future count against the
            // limit the same way as a past one.
            long diff = Math.abs(dataAtual.getTime() - dataSalva.getTime());
            long diffHours = TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS);
            return diffHours <= BLOCK_MAX_TIME;

        } catch (Exception ex) {
            log(16, "Erro em valida\u00e7\u00e3o de ValidadeServ [ " + ex.getMessage() + " ]");
            return false;
        }
    }

    /**
     * Stores the current time, encrypted, as ValidadeServ, which starts a new 120-hour window for
     * validarTempoWs.
     */
    private void atualizarTempoWs(Context contexto) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        try {
            String hora = sdf.format(new Date(System.currentTimeMillis()));
            String criptografado = Utils.criptografarTag(hora);
            Utils.RegAlterarValor("CONFIGURACAO\\ValidadeServ", criptografado, 1, contexto);
        } catch (Exception ex){
            log(16, "Erro em atualiza\u00e7\u00e3o de ValidadeServ [ " + ex.getMessage() + " ]");
            // Rethrown after logging, so callers handle the failure: the emission methods wrap it
            // as code -1, and verificarWs turns it into -14.
            throw ex;
        }
    }

    private void log(int level, String msg) {
        TelleviaLogger.getReference().log(level,"ITService",msg);
    }

}
