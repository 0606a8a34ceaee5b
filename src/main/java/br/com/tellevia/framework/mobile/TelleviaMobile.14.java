package br.com.tellevia.framework.mobile;

import android.content.Context;
import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import br.com.tellevia.framework.mobile.sat.PersistenciaJSON;
import br.com.tellevia.framework.mobile.sat.SatNativo;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class TelleviaMobile implements PrinterManager.PrinterManagerListener {
    public static SatNativo satNativo;
    private Sat sat = null;
    private boolean iniciadoSAT = false;
    private NFCe nf = null;
    private boolean iniciadoNFCe = false;
    private StringBuilder tipoAmbiente_Nfce;
    private Context context;
    private Map<String, String> mpConstFramework;

    public int tCFEncerrar_SAT(String pszAssinatura, String pszDadosAdicionais) {
        log(1, "tCFEncerrar_SAT(" + pszAssinatura + ", " + pszDadosAdicionais + ")");

        try {
            int iRetorno = -99;

            construtorSatNativo();
            // A null signature is passed on as an empty string; the second argument is always
            // empty here.
            String xmlInfo = satNativo.tCFEncerrar_SAT_Backend((pszAssinatura == null ? "" : pszAssinatura), "", getTimeout(), getContext());
            iRetorno = envioSATDadosXMLAuxiliar(xmlInfo, 0, true);
            // On success, and also on -99, the stored JSON persistence and the native CFe state
            // are cleared so the next sale starts empty; other error codes keep them for a retry.
            if (iRetorno == 1) {

                PersistenciaJSON.excluiPersistencia(context);

                satNativo.LimpaInfCFe();

                log(16, "tCFEncerrar_SAT(" + iRetorno + ")");

                return 1;
            } else if (iRetorno == -99) {

                PersistenciaJSON.excluiPersistencia(context);

                satNativo.LimpaInfCFe();
            }

            log(16, "tCFEncerrar_SAT(" + iRetorno + ")");

            // With TRATAEXCECAO set to "FALSE" errors come back as return codes; any other value
            // turns them into TelleviaException. A missing key makes get return null and the equals
            // call throws NullPointerException.
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return iRetorno;
            } else {
                throw new TelleviaException(iRetorno, "iRetorno");
            }
        } catch (TelleviaCheckedException e) {
            log(16, "tCFEncerrar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");

            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return e.getCode();
            } else {
                throw new TelleviaException(e.getCode(), e.getMessage());
            }
        } catch (TelleviaException e) {
            log(16, "tCFEncerrar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");

            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return e.getCode();
            } else {
                throw e;
            }
        }
    }

    public int tCFInutilizar_NFCe(String pszNumInicial, String pszNumFinal, String pszSerie, String pszJustificativa) {
        log(1, "tCFInutilizar_NFCe(" + pszNumInicial + ", " + pszNumFinal + ", " + pszSerie + ", " + pszJustificativa + ")");
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            int iRetorno = -1;

            // <editor-fold desc="Gerar XML Aux Inutilizacao">
            nf.GerarXmlAuxiliar();
            String xmlInfo = nf.fnGerarInutilizacao(pszNumInicial, pszNumFinal, pszSerie, pszJustificativa);
            // Only the first slot is read afterwards; the reply's SitCodigo tag is preferred and
            // cStat is the fallback when it is empty.
            String[] pszDocRetorno = new String[100];
            envioWSDadosXMLAuxiliar(xmlInfo, "", pszDocRetorno, false, true);

            // <editor-fold desc="Trata resposta servidor">
            String retornoInutilizacao = Utils.fnRetornarValorTagXML(pszDocRetorno[0], "SitCodigo");
            if (retornoInutilizacao.isEmpty()) {
                retornoInutilizacao = Utils.fnRetornarValorTagXML(pszDocRetorno[0], "cStat");
            }

            iRetorno = NFCe.fnTrataRetornoNFCe(retornoInutilizacao);

            log(16, "tCFInutilizar_NFCe(" + iRetorno + ", Inutilizacao nota " + pszNumInicial + " a nota " + pszNumFinal + " da serie " + pszSerie + ")");
            // </editor-fold>
            // </editor-fold>

            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tCFInutilizar_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
                return e.getCode();
            } else {
                log(16, "tCFInutilizar_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int tCFeEnviar_SAT(String pszConteudo) {
        log(1, "tCFeEnviar_SAT(" + pszConteudo + ")");
        int iRetorno = -99;

        try {
            if (pszConteudo == null) {
                throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
            }

            // In native mode the native object is built on every call; otherwise the SAT object is
            // built once and only its auxiliary XML is regenerated.
            if (mpConstFramework.get("SATNATIVO").equals("TRUE")) {
                construtorSatNativo();
            } else {
                if (!iniciadoSAT) {
                    construtorSAT();
                }

                sat.GerarXmlAuxiliar();
            }

            // Text without "><" is not treated as XML: a value containing ".xml" is read as a file
            // name, anything else is rejected with -99.
            if (!pszConteudo.contains("><")) {
                if (pszConteudo.contains(".xml")) {
                    pszConteudo = Utils.fnLerArquivoTexto(pszConteudo, context);
                } else {
                    throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
                }
            }

            iRetorno = envioSATDadosXMLAuxiliar(pszConteudo, 0, false);

            // -51 is raised as an exception so that, in return-code mode, it still passes through
            // the common logging path.
            if (iRetorno == -51) {
                throw new TelleviaException(iRetorno, "Erro encontrado: Erro na impressao do CFe. Impressora sem papel");
            }

            log(16, "tCFeEnviar_SAT(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tCFeEnviar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
                return e.getCode();
            } else {
                log(16, "tCFeEnviar_SAT(" + e.getMessage() + ")");
                throw e;
            }
        } catch (TelleviaCheckedException e) {
            log(16, "tCFeEnviar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");

            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return e.getCode();
            } else {
                throw new TelleviaException(e.getCode(), e.getMessage());
            }
        }
    }

    public int tDescartarNota_NFCe(String pszNNF, String pszSerie, String pszOpcao) {
        log(1, "tDescartarNota_NFCe(" + pszNNF + ", " + pszSerie + ", " + pszOpcao + ")");
        int iRetorno;

        try {
            String xmlInfo = "";

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            // Semicolon-separated NNF and series values with option "C" or "CI" select the
            // substitution discard. Because contains("C") already matches "CI", the second test
            // adds nothing.
            if ((pszOpcao.contains("C") || pszOpcao.contains("CI")) && pszNNF.contains(";") && pszSerie.contains(";")) {
                xmlInfo = nf.fnGerarDescarteSubstituicao(pszNNF, pszSerie);

                envioWSDadosXMLAuxiliar(xmlInfo, "", null, false, false);

                iRetorno = -1;
            } else {
                // Exactly one of NNF and series holding a list is rejected; both must be lists or
                // neither.
                if ((pszNNF.contains(";") && !pszSerie.contains(";")) || !pszNNF.contains(";") && pszSerie.contains(";")) {
                    throw new TelleviaException(-99, "Erro encontrado: Parametros para substituicao NNF [" + pszNNF + "] e/ou Serie [" + pszSerie + "] invalidos");
                }

                // An empty option behaves like "CI" for a single note. Both discard paths return
                // -1 without checking the web service reply.
                if (pszOpcao.equals("CI") || pszOpcao.equals("")) {
                    xmlInfo = nf.fnGerarDescarte(pszNNF, pszSerie);

                    envioWSDadosXMLAuxiliar(xmlInfo, "", null, false, false);

                    iRetorno = -1;
                } else if (pszOpcao.equals("C")) {
                    iRetorno = tCFCancelar_NFCe(pszNNF, pszSerie, "", "", "Cancelado por entrada em contingencia");

                } else if (pszOpcao.equals("I")) {
                    // Inutilization of a single note passes the same number as start and end of
                    // the range.
                    iRetorno = tCFInutilizar_NFCe(pszNNF, pszNNF, pszSerie, "Inutilizado por entrada em contingencia");
                } else {
                    throw new TelleviaException(-99, "Erro encontrado: Opcao invalida/nula");
                }
            }
        } catch (TelleviaException e) {

            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tDescartarNota_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
                return e.getCode();
            } else {
                log(16, "tDescartarNota_NFCe(" + e.getMessage() + ")");
                throw e;
            }

        }

        log(16, "tDescartarNota_NFCe(" + iRetorno + ")");
        return iRetorno;
    }

    public int tEnviarContingenciaCancOffline_NFCe(int iQuantidadeNotas_String) {
        log(1, "tEnviarContingenciaCancOffline_NFCe(" + iQuantidadeNotas_String + ")");

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.bEnvioContingenciaOffline = true;
            setTipoEnvio("CTG");

            nf.GerarXmlAuxiliar();

            ArrayList<String[]> arquivosParaEnvio = nf.procuraDescripto(iQuantidadeNotas_String, ".ctgCanc");
            // procuraDescripto returns two parallel arrays: index 0 holds the document contents
            // and index 1 the matching file names, so element i of each refers to the same note.
            if (iQuantidadeNotas_String == 0) {
                // A requested count of zero means send every file found, so the count becomes the
                // number of documents returned.
                iQuantidadeNotas_String = arquivosParaEnvio.get(0).length;
            }

            // Both checks are needed: the count may be zero after the substitution above, and a
            // nonzero request can still meet an empty list. The exception carries code 0 rather
            // than an error code.
            if (iQuantidadeNotas_String == 0 || arquivosParaEnvio.get(0).length == 0) {
                throw new TelleviaException(0, "Nao existem arquivo a serem enviados");
            }

            String pszDocumentos[] = arquivosParaEnvio.get(0);
            String pszRetornoDocumentos[] = arquivosParaEnvio.get(1);

            StringBuffer mensagemWSUltimaNota = new StringBuffer();
            int iReturn = -1, iFalhasEnvio = 0;

            // The loop trusts the requested count; a count larger than the number of files found
            // would index past the end of both arrays.
            for (int i = 0; i < iQuantidadeNotas_String; i++) {
                String[] pszDocumentoRetorno = new String[1];
                pszDocumentoRetorno[0] = pszRetornoDocumentos[i];
                String[] pszDocRetorno = new String[1];

                // Event date is replaced by the current date before resending
                String xmlInfo = pszDocumentos[i].replace(Utils.fnRetornarValorTagXML(pszDocumentos[i], "EveDh"), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").format(new Date())).trim();

                envioWSDadosXMLAuxiliar(xmlInfo, "", pszDocRetorno, true, false);

                // <editor-fold desc="Trata retorno WebService">
                int tipoAmbiente = Integer.valueOf(tipoAmbiente_Nfce.toString());
                // mensagemWSUltimaNota is shared across iterations, so the message reported at the
                // end accumulates whatever fnVerificarRetornoContingencia appends for every note,
                // not only the last.
                iReturn = nf.fnVerificarRetornoContingencia(1, tipoAmbiente, pszDocRetorno, pszDocumentoRetorno, mensagemWSUltimaNota);

                if (iReturn != 1) {
                    log(16, "### Arquivo com erro = " + pszDocumentoRetorno[0] + " ###");
                    iFalhasEnvio++;
                }
                // </editor-fold>
            }

            // The contingency flag and send type are reset only on this path; when an exception
            // leaves the loop early they stay set on the shared NFCe instance.
            setTipoEnvio(null);
            nf.bEnvioContingenciaOffline = false;

            if (iFalhasEnvio > 0) {
                log(16, "### Quantidade de arquivos com erro = " + iFalhasEnvio + " ###");
                // The thrown code is the return of the last note processed, which may be 1 even
                // though earlier notes failed.
                throw new TelleviaException(iReturn, iFalhasEnvio + " nota(s) nao enviada(s), recusada(s) pelo WebService\n" + mensagemWSUltimaNota.toString());
            }

            log(16, "tEnviarContingenciaCancOffline_NFCe(" + iReturn + ")");
            return iReturn;

        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tEnviarContingenciaCancOffline_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
                return e.getCode();
            } else {
                log(16, "tEnviarContingenciaCancOffline_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int tEnviarContingenciaOffline_NFCe(int iQuantidadeNotas_String) {
        log(1, "tEnviarContingenciaOffline_NFCe(" + iQuantidadeNotas_String + ")");

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.bEnvioContingenciaOffline = true;
            setTipoEnvio("CTG");


            nf.GerarXmlAuxiliar();

            ArrayList<String[]> arquivosParaEnvio = nf.procuraDescripto(iQuantidadeNotas_String, ".ctg");
            if (iQuantidadeNotas_String == 0) {
                iQuantidadeNotas_String = arquivosParaEnvio.get(0).length;
            }

            if (iQuantidadeNotas_String == 0 || arquivosParaEnvio.get(0).length == 0) {
                throw new TelleviaException(0, "Nao existem arquivo a serem enviados");
            }

            String pszDocumentos[] = arquivosParaEnvio.get(0);
            String pszRetornoDocumentos[] = arquivosParaEnvio.get(1);
            int iReturn = -1;
            String cnpj;
            StringBuffer mensagemWS = new StringBuffer();
            int iFalhaEnvio = 0;

            for (int i = 0; i < iQuantidadeNotas_String; i++) {
                String[] pszDocumentoRetorno = new String[1];
                pszDocumentoRetorno[0] = pszRetornoDocumentos[i];

                // <editor-fold desc="Envio de Contigências Offline">
                String[] contingenciaOffline = new String[1];
                // The parameter file sits beside the contingency file with the ".ctgParam"
                // extension; when it is absent the CNPJ stays empty and the send proceeds without
                // it.
                byte[] p_contingenciaOffline = Utils.lerArquivoBytes(pszDocumentoRetorno[0].replace(".ctg", ".ctgParam"), context);
                cnpj = "";
                if (p_contingenciaOffline != null) {
                    String cnpjOriginal = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
                    cnpj = NFCe.fnDescriptografarContOff(p_contingenciaOffline, cnpjOriginal).trim();
                }

                String xmlInfo = pszDocumentos[i].trim();
                envioWSDadosXMLAuxiliar(xmlInfo, cnpj, contingenciaOffline, true, false);
                // </editor-fold>

                //<editor-fold desc="Trata retorno WebService">
                if (pszDocumentoRetorno[0].contains("Descarte")) {
                    Utils.fnApagarLocalArquivo(pszDocumentoRetorno[0], context);
                    iReturn = 1;
                } else {
                    int tipoAmbiente = Integer.valueOf(tipoAmbiente_Nfce.toString());
                    iReturn = nf.fnVerificarRetornoContingencia(1, tipoAmbiente, contingenciaOffline, pszDocumentoRetorno, mensagemWS);

                    // Return code 3 is accepted as success here alongside 1, unlike the
                    // cancellation resend, which accepts only 1.
                    if (iReturn != 1 && iReturn != 3) {
                        iFalhaEnvio++;
                        log(16, "### Arquivo com erro = " + pszDocumentoRetorno[0] + " ###");
                    }
                }
                //</editor-fold>
            }

            setTipoEnvio(null);
            nf.bEnvioContingenciaOffline = false;

            if (iFalhaEnvio > 0) {
                log(16, "### Quantidade de arquivos com erro = " + iFalhaEnvio + " ###");
                throw new TelleviaException(iReturn, iFalhaEnvio + " nota(s) nao enviada(s), recusada(s) pelo WebService\n" + mensagemWS.toString());
            }

            log(16, "tEnviarContingenciaOffline_NFCe(" + iReturn + ")");
            return iReturn;
        } catch (TelleviaException e) {

            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tEnviarContingenciaOffline_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
                return e.getCode();
            } else {
                log(16, "tEnviarContingenciaOffline_NFCe(" + e.getMessage() + ")");
                throw e;
            }

        }
    }

    public int tEnviarContingencia_SAT(int iQuantidadeNotas) {
        log(1, "tEnviarContingencia_SAT(" + iQuantidadeNotas + ")");

        try {
            if (!iniciadoSAT) {
                construtorSAT();
            }
            sat.GerarXmlAuxiliar();

            ArrayList<byte[]> resultado = new ArrayList<>();
            String[] saida = Utils.lerArquivosMesmaExt(".ctgSAT", resultado, context);
            int retorno = 0;

            if (resultado.size() == 0) {
                throw new TelleviaException(0, "Nao existem notas em contingencia");
            }

            if (iQuantidadeNotas == 0) {
                iQuantidadeNotas = resultado.size();
            }

            // The array is sized by the requested count, so when fewer notes are asked for than
            // files exist the filling loop below writes past its end; when more are asked for, the
            // surplus slots stay null and are skipped.
            String[] pszDocConteudo = new String[iQuantidadeNotas];
            for (int i = 0; i < resultado.size(); i++) {
                try {
                    // A decoding failure is swallowed and leaves the slot null, which the sending
                    // loop then skips.
                    pszDocConteudo[i] = new String(resultado.get(i), "ISO-8859-1");
                } catch (Exception e) {
                }
            }
            int retornoEnvio = -1;
            // Only the result of the last sent note is kept; earlier failures are not reflected in
            // retornoEnvio.
            for (int i = 0; i < iQuantidadeNotas; i++) {
                if (pszDocConteudo[i] != null) {
                    retornoEnvio = sat.fnEnviarXML_SAT(pszDocConteudo[i], getContext(), getTimeout());
                }
            }

            // The contingency return is verified only when the last send returned 1.
            if (retornoEnvio == 1) {
                int tipoAmbiente = Integer.valueOf(Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context));
                sat.fnVerificaRetornoCont_SAT(iQuantidadeNotas, tipoAmbiente, saida);
            }

            // When no files were listed, the method returns 0 instead of the send result.
            if (saida != null) {
                retorno = retornoEnvio;
            }

            log(16, "tEnviarContingencia_SAT(" + retorno + ")");
            return retorno;
        } catch (TelleviaException e) {

            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tEnviarContingencia_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
                return e.getCode();
            } else {
                log(16, "tEnviarContingencia_SAT(" + e.getMessage() + ")");
                throw e;
            }

        }
    }

    public int tEnviarEmail_NFCe(String pszEmail) {
        log(1, "tEnviarEmail_NFCe(" + pszEmail + ")");
        int iEnviado = -1;

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            iEnviado = nf.fnEnviarEmail(pszEmail);

            log(16, "tEnviarEmail_NFCe(" + iEnviado + ")");
            return iEnviado;
        } catch (TelleviaException e) {

            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tEnviarEmail_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
                return e.getCode();
            } else {
                log(16, "tEnviarEmail_NFCe(Erro: " + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int tEnviarXML_SAT_Tellevia(String pszXML_E) {
        log(1, "tEnviarXML_SAT_Tellevia(" + pszXML_E + ")");
        try {
            if (!iniciadoSAT) {
                construtorSAT();
            }

            sat.GerarXmlAuxiliar();

            int iRetorno = sat.fnEnviarXML_SAT(pszXML_E, context, getTimeout());
            log(16, "tEnviarXML_SAT_Tellevia(" + iRetorno + ")");
            return iRetorno;

        } catch (TelleviaException e) {

            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tEnviarXML_SAT_Tellevia(" + e.getCode() + ": " + e.getMessage() + ")");
                return e.getCode();
            } else {
                log(16, "tEnviarXML_SAT_Tellevia(" + e.getMessage() + ")");
                throw e;
            }

        }
    }

    public int tEnviar_NFCe(String pszDocumentos, String pszLogo, int iTipoSaida, int iTipoRetorno, char[] pszRetornoAssinada) {

        log(1, "tEnviar_NFCe(" + pszDocumentos + ", " + pszLogo + ", " + iTipoSaida + ", " + iTipoRetorno + ", )");

        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();
            String[] pszDocRetorno = new String[1];

            // As in the SAT path, text without "><" must be a path containing "/"; it is resolved
            // to the XML content before sending.
            if (!pszDocumentos.contains("><")) {
                if (pszDocumentos.contains("/")) {
                    pszDocumentos = Utils.fnVerificarPathArquivoXML(pszDocumentos, 1, context);
                } else {
                    throw new TelleviaException(-99, "pszDocumentos esta vazia, nao foi possivel realizar o envio");
                }
            }

            String Caminho_Logo = "";
            // An unresolvable logo value without "/" silently becomes an empty logo rather than an
            // error.
            if (!pszLogo.contains("><")) {
                if (pszLogo.contains("/")) {
                    Caminho_Logo = Utils.fnVerificarPathArquivoXML(pszLogo, 1, context);
                }
            } else {
                Caminho_Logo = pszLogo;
            }

            envioWSDadosXMLAuxiliar(pszDocumentos, Caminho_Logo, pszDocRetorno, false, true);

            // Return type 1 copies the signed reply into the caller's buffer, whose length must
            // fit it; type 2 writes it to documentosRetorno.xml. Any other value is rejected only
            // after the document was already sent.
            if (iTipoRetorno == 1) {
                Utils.fnCharToChar(pszDocRetorno[0].trim().toCharArray(), pszRetornoAssinada);

            } else if (iTipoRetorno == 2) {

                nf.gravarArquivoTXTXml(pszDocRetorno[0].trim(), "documentosRetorno.xml", true, context);

            } else {
                throw new TelleviaException(-99, "iTipoRetorno com valor errado, apenas 1 ou 2");
            }

        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tEnviar_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
                return e.getCode();
            } else {
                log(16, "tEnviar_NFCe(" + e.getMessage() + ")");
                throw e;
            }

        }

        // With return type 2 the caller's buffer is not filled, so this log prints its previous
        // contents.
        log(16, "tEnviar_NFCe(" + 1 + ", Retorno: " + Utils.fnCharToString(pszRetornoAssinada) + ")");
        return 1;
    }

}
