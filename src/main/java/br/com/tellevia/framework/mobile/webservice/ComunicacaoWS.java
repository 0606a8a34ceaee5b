/*
 * Sends a fiscal XML document to a SOAP import service and turns the service's reply into an
 * integer result. It reads the company key, company code, environment type and CNPJ from stored
 * configuration, and any empty value aborts with code -99 before any network work starts. It then
 * builds a header that carries an MD5 derived from the company code and the XML, sends the
 * accent-stripped XML, and reads Mensagem/MensagemItem from the reply. It stores two reply values
 * in Utils.retWS, writes a backup text file, and maps the status code through
 * fnNormalizarRespostaWS. fnEnviarXmlSat is the public entry point.
 */
package br.com.tellevia.framework.mobile.webservice;

import android.content.Context;

import br.com.tellevia.framework.mobile.ValueFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import java.io.IOException;

import response.ConnectionErrorFormatter;

import serialization.XmlElement;
import serialization.SoapRequest;

import transport.LogConcatenator;
import transport.SoapClient;

public class ComunicacaoWS extends Utils {
    private int fnEnviarXmlSatWS(String xml, Context context, int timeout)
    {
        // fnAbrirFuncao opens a trace that fnSairFuncao closes on the normal path; any exception
        // leaves the method before fnSairFuncao runs.
        this.fnAbrirFuncao("fnEnviarXmlSatWS", xml, "" + context, ValueFormatter.format("", timeout));
        int retorno = 0;
        try
        {
            this.fnAuditar("Verificando dados de configuracao para envio de XML ao WS");
            // Every configuration lookup follows the same pattern: an empty result throws
            // TelleviaException -99, so nothing is sent unless all four values are present.
            String empPK = pesquisarValor("CONFIGURACAO\\EmpPK", 1, context);
            if (Utils.fnTaVazio(empPK))
            {
                throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
            }
            String empCK = pesquisarValor("CONFIGURACAO\\EmpCK", 1, context);
            if (Utils.fnTaVazio(empCK))
            {
                throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
            }
            String tipoAmiente = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);
            if (Utils.fnTaVazio(tipoAmiente))
            {
                throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
            }
            // The environment type "3" is rejected with the same -99 error even though it is not
            // empty.
            if (tipoAmiente.equals("3"))
            {
                throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
            }
            String empCNPJ = pesquisarValor("EMIT\\CNPJ", 1, context);
            if (Utils.fnTaVazio(empCNPJ))
            {
                throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
            }
            this.fnAuditar("Gerando MD5");
            // The header carries this MD5, computed from the company code and the XML, in the
            // EmpCK slot instead of the raw code.
            String md5 = gerarMD5(empCK, xml);
            XmlElement cabecalhoWS = new XmlElement("InvoiCy", "Cabecalho");
            cabecalhoWS.put("EmpPK", empPK);
            cabecalhoWS.put("EmpCK", md5);
            cabecalhoWS.put("EmpCNPJ", empCNPJ);
            this.fnAuditar("Gerando cabecalho de envio");
            XmlElement wspc = new XmlElement("InvoiCy", "InvoiCy");
            wspc.put("Cabecalho", cabecalhoWS);
            // The accent-stripped copy is both the document that is sent and the text that is
            // later searched for nCFe and nserieSAT.
            String xmlNormalizado = Utils.retirarAcentuacao(xml);
            this.fnAuditar("Gerando dados de envio");
            XmlElement xmlElemet = new XmlElement("InvoiCy", "DadosItem");
            xmlElemet.put("Documento", xmlNormalizado);
            XmlElement dadosWS = new XmlElement("InvoiCy", "Dados");
            dadosWS.put("DadosItem", xmlElemet);
            wspc.put("Dados", dadosWS);
            this.fnAuditar("Gerando requisicao de envio");
            XmlElement exeWS = new XmlElement("InvoiCy", "Importacao.Execute");
            exeWS.put("Importacaorecepcao", wspc);
            // The same SoapRequest object carries the body out and, after send, the reply that
            // getResponse reads.
            SoapRequest xmlResposta = new SoapRequest();
            xmlResposta.body = exeWS;
            xmlResposta.wrapped = true;

            // default endpoints indexed by TipoAmbiente
            String[] slink = new String[]{"", "https://upload.invoicy.com.br/aimportacao.aspx?wsdl", "https://uploadhml.invoicy.com.br/aimportacao.aspx?wsdl"};
            String link = pesquisarValor("CONFIGURACAO\\EnderecoServidor", 1, context);
            if (Utils.fnTaVazio(link))
            {
                // Only used when EnderecoServidor is empty; a non-numeric or out-of-range
                // TipoAmbiente throws here rather than a TelleviaException.
                link = slink[Integer.parseInt(tipoAmiente)];
            }
            this.fnAuditar("Endpoint de envio [ " + link + " ]");
            SoapClient webserv = new SoapClient(link, timeout);
            this.fnAuditar("Enviando dados ao WS");
            try
            {
                // Each transport failure becomes a TelleviaException with its own code: 0 for
                // LogConcatenator, -14 for IOException and -3 for a parser error.
                webserv.send("InvoiCyaction/ARECEPCAO.Execute", xmlResposta);
            }
            catch (LogConcatenator e)
            {
                throw new TelleviaException(0, "Erro encontrado: Erro ao enviar XML ao WS" + " [ " + e.getMessage() + " ]");
            }
            catch (IOException e)
            {
                throw new TelleviaException(-14, "Erro encontrado: Erro ao enviar XML ao WS" + " [ " + e.getMessage() + " ]");
            }
            catch (org.xmlpull.v1.XmlPullParserException e)
            {
                throw new TelleviaException(-3, "Erro encontrado: Erro ao enviar XML ao WS" + " [ " + e.getMessage() + " ]");
            }
            try
            {
                this.fnAuditar("Obtendo resposta do WS");
                // A null reply throws -1. A reply that is not an XmlElement skips the block below,
                // so retorno stays 0.
                Object objeto = xmlResposta.getResponse();
                if (objeto == null)
                {
                    throw new TelleviaException(-1, "Erro ao ler resposta do WS");
                }
                if (objeto instanceof XmlElement)
                {
                    this.fnAuditar("Reposta do WS [ " + objeto + " ]");
                    // The code expects Mensagem/MensagemItem, with the status code at position 0
                    // and a second value at position 1. If either is missing, a runtime exception
                    // escapes unconverted.
                    XmlElement xmlMensagem = (XmlElement) ((XmlElement) objeto).get("Mensagem");
                    XmlElement xmle = (XmlElement) xmlMensagem.get("MensagemItem");
                    Utils.retWS[9] = xmle.get(0).toString();
                    Utils.retWS[5] = xmle.get(1).toString();
                    // The backup line starts with the extract number and series taken from the
                    // sent XML, for example "Extrato No. 123 Serie 9 " followed by the reply text.
                    String nNF = "Extrato No. " + fnRetornarValorTagXML(xmlNormalizado, "nCFe");
                    nNF += " Serie " + fnRetornarValorTagXML(xmlNormalizado, "nserieSAT");
                    xmlNormalizado = Utils.retirarAcentuacao(nNF + " " + objeto.toString());
                    this.fnAuditar("Gravando resposta do WS");
                    gerarArquivo(xmlNormalizado, "RetornoBkpSAT.txt", context);
                    // The status code at position 0 decides the method's result, and any mapped
                    // error code is thrown as an exception from inside this try.
                    retorno = this.fnNormalizarRespostaWS(xmle.get(0).toString());
                }
            }
            catch (ConnectionErrorFormatter e)
            {
                throw new TelleviaException(-1, "Erro encontrado: Erro ao ler resposta do WS" + " [ " + e.getMessage() + " ]");
            }
        }
        catch (TelleviaException e)
        {
            throw e;
        }
        return this.fnSairFuncao("fnEnviarXmlSatWS", retorno);
    }

    /**
     * Maps a status code string to a result: "100" gives 1, while 173, 116, 606 and 607 each throw
     * a TelleviaException with its own code and text. For example, "606" throws -8. Any other
     * number returns -14.
     */
    private int fnNormalizarRespostaWS(String codigo)
    {
        int retorno = 0;
        try
        {
            // A non-numeric code throws NumberFormatException, which is not a TelleviaException
            // and reaches the caller as is.
            int valor = Integer.parseInt(codigo);
            switch (valor) {
                case 100:
                    retorno = 1;
                    break;
                case 173:
                    throw new TelleviaException(-2, "Erro encontrado: Chave invalida");
                case 116:
                    throw new TelleviaException(-9, "Falha na importacao do documento: A extensao de armazenamento nao esta ativa para a empresa");
                case 606:
                    throw new TelleviaException(-8, "Erro encontrado: Usuario nao autorizado");
                case 607:
                    throw new TelleviaException(-9, "Erro encontrado: Usuario nao licenciado");
                default:
                    retorno = -14;
                    break;
            }
        }
        catch (TelleviaException e)
        {
            throw e;
        }
        return retorno;
    }

    /**
     * Public entry point. It passes the timeout straight to the SOAP client and returns 1, 0 or
     * -14, or throws TelleviaException.
     */
    public int fnEnviarXmlSat(String xml, Context context, int timeout)
    {
        return fnEnviarXmlSatWS(xml, context, timeout);
    }
}
