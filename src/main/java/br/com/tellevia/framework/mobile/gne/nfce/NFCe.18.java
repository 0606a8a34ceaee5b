package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlCanc;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlConsulta;
import xmldom.XmlDocument;
import xmlout.XmlSerializer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NFCe extends Utils {

        public static Op_XmlAuxiliar xmlAuxi = (Op_XmlAuxiliar) Objetos.getInstance(74);
        Layout objlay;
    PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();


    ArrayList<String> listPISvBC = new ArrayList<String>();
    ArrayList<String> listISSQNvBC = new ArrayList<String>();

    private HashMap<String, String> parametrosAdicionais = new HashMap<String, String>();

    private Context context;

    private void setvBCISSQN(String vBCISSQN) {
        listISSQNvBC.add(vBCISSQN);
    }
    private void setvBCPIS(String vBCPIS) {
        listPISvBC.add(vBCPIS);
    }

    public void GerarXmlAuxiliar() {
        try {
            xmlAuxi.GerarXmlAuxiliar(this.context);
        } catch (TelleviaException e) {
            throw e;
        }
    }

    public int cancelarNFCe(String pszNumero, String pszSerie, String pszChaves, String pszProtocolo, StringBuffer sLayout, String pszJustificativa, boolean bContingenciaOff) {
        int i, itensPreDeclarados = 0, itensNaoPreDeclarados = 0;
        String[] campos = new String[4];
        campos[0] = pszNumero;
        campos[1] = pszSerie;
        campos[2] = pszChaves;
        campos[3] = pszProtocolo;
        String strNumeroNota;
        String strSerie;
        String strChaveNota;
        String strProtocolo;



        for (i = 0; i < campos.length; i++) {
            if (fnTaVazio(campos[i])) {
                itensNaoPreDeclarados += 1;
            } else {
                itensPreDeclarados += 1;
            }
        }
        objlay = new Layout();
        objlay.inicializaProcesso(pszJustificativa,this.context);

        if (!bContingenciaOff) {
            // Online cancel: 3 or 4 filled fields use the caller's values, all 4 empty use the
            // values stored for the last note, and any other mix is rejected with -99.
            if (itensPreDeclarados == 4 || itensPreDeclarados == 3) {
                objlay.fnGerarLayoutCancelamentoNFCe(sLayout, pszNumero, pszSerie, pszChaves, pszProtocolo, false,this.context);
            } else if (itensNaoPreDeclarados == 4) {
                strNumeroNota = pesquisarValor("IDE\\nNF", 1, this.context);
                strSerie = pesquisarValor("IDE\\Serie", 1, this.context);
                strProtocolo = pesquisarValor("NFCE\\ProtocoloAutorizacao", 1, this.context);
                strChaveNota = pesquisarValor("NFCE\\ChaveAcesso", 1, this.context);
                objlay.fnGerarLayoutCancelamentoNFCe(sLayout, strNumeroNota, strSerie, strChaveNota, strProtocolo, false,this.context);
                // Only the stored-value path checks that a layout came back.
                if (sLayout.length() == 0) {
                    throw new TelleviaException(-1, "Erro ao gerar layout de impressao de cancelamento");
                }
            } else {
                throw new TelleviaException(-99, "Favor preencher os parametros corretamente");
            }
        } else {
            // Offline cancel accepts 2 or 3 filled fields and never passes a protocol; with any
            // other count and not all empty, no layout is generated and no exception is raised.
            if (itensPreDeclarados == 3 || itensPreDeclarados == 2) {
                objlay.fnGerarLayoutCancelamentoNFCe(sLayout, pszNumero, pszSerie, pszChaves, "", true,this.context);
            } else if (itensNaoPreDeclarados == 4) {
                strNumeroNota = pesquisarValor("IDE\\nNF", 1, this.context);
                strSerie = pesquisarValor("IDE\\Serie", 1, this.context);
                strChaveNota = pesquisarValor("NFCE\\ChaveAcesso", 1,this.context);
                objlay.fnGerarLayoutCancelamentoNFCe(sLayout, strNumeroNota, strSerie, strChaveNota, "", true,this.context);
                if (sLayout.length() == 0) {
                    throw new TelleviaException(-1, "Erro ao gerar layout de impressao de cancelamento");
                }
            }
        }

        String strConfigEDanfe = pesquisarValor("CONFIGURACAO\\SalvarDanfePDF", 1, this.context);
        if (strConfigEDanfe.equals("1")) {
            StringBuffer sDanfePDF = new StringBuffer();
            String CNPJ = pesquisarValor("EMIT\\CNPJ", 1, this.context);
            String strArquivo = CNPJ + pszNumero + pszSerie + "_" + "DANFE";
            objlay.fnGerarLayoutCancelamentoNFCePDF(sDanfePDF, pszNumero, pszSerie, pszChaves, pszProtocolo, bContingenciaOff,this.context);
            gerarPdf(sDanfePDF.toString(), strArquivo, "",5, this.context);
        }
        // The old file is removed first, so ultimaDanfe.bin always holds just the latest layout.
        apagarArquivo("ultimaDanfe.bin", this.context);
        gerarArquivo(String.valueOf(sLayout), "ultimaDanfe.bin", this.context);

        return 1;
    }

    public char[] consultaInfoRetorno(String pszDados, String pszTags, boolean pszContingencia) {
        try {
            String[] tags = pszTags.split("\\+");
            int numTags = tags.length;
            Matcher m1;
            int temp, contador = 0;
            // Wrapping in '+' gives every tag a delimiter on both sides, e.g. "3+5" becomes
            // "+3+5+", so the patterns below can match the first and last tags too.
            pszTags = "+" + pszTags + "+";
            StringBuilder sb = new StringBuilder();
            // Tag 0 anywhere in the list means all fields: 14 in normal mode, 8 in contingency
            // mode.
            final Pattern p = Pattern.compile("(.*?)\\+0\\+(.*?)");
            m1 = p.matcher(pszTags);
            if (m1.find()) {
                if (!pszContingencia) {
                    for (int z = 1; z <= 14; z++) {
                        sb.append(separarCod(z, pszDados));
                    }
                } else {
                    for (int z = 1; z <= 8; z++) {
                        sb.append(separarCodCont(z, pszDados));
                    }
                }
            } else {
                for (temp = 0; temp < numTags; temp++) {
                    Matcher m = Pattern.compile("(.*?)" + "\\+" + tags[temp] + "\\+(.*?)").matcher(pszTags);
                    while (m.find()) {
                        contador++;
                        // When a tag occurs more than once, its delimited occurrences are
                        // collapsed to "+" in pszTags.
                        if (contador > 1) {
                            pszTags = pszTags.replace("+" + tags[temp] + "+", "+");
                        }
                    }
                    if (contador != 0) {
                        if (!pszContingencia) {
                            // Each tag must be a number; otherwise Integer.valueOf throws
                            // NumberFormatException, which the TelleviaException handler does not
                            // catch.
                            sb.append(separarCod(Integer.valueOf(tags[temp]).intValue(), pszDados));
                        } else {
                            sb.append(separarCodCont(Integer.valueOf(tags[temp]).intValue(), pszDados));
                        }
                        contador = 0;
                    }
                }
            }
            // trim removes leading and trailing whitespace from the concatenated fields.
            return sb.toString().trim().toCharArray();

        } catch (TelleviaException e) {
            throw new TelleviaException(-1, e.getMessage());
        }
    }

    public String consultaNFCe_ReImprimir(String pszUFID,  String pszChaves, String pszProtocolo) {
        Op_XmlConsulta xmlReimprimir = new Op_XmlConsulta();
        String cnpj;
        String tpAmbiente;
        String xmlConsulta;
        try {
            // With all three empty, the key stored for the last note is used; UF and key must be
            // given together, while the protocol alone does not affect this check.
            if (pszUFID.equals("") && pszChaves.equals("") && pszProtocolo.equals("")) {
                pszChaves = pesquisarValor("NFCE\\ChaveAcesso", 1, this.context);
            } else if ((!pszUFID.equals("") && pszChaves.equals("")) || (pszUFID.equals("") && !pszChaves.equals(""))) {
                throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
            }

            cnpj = pesquisarValor("EMIT\\CNPJ", 1, this.context);
            tpAmbiente = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, this.context);
            // pszUFID is passed in both UF positions.
            xmlConsulta = xmlReimprimir.preencherXmlConsultaNFCe("NFCe", pszUFID, pszUFID, pszChaves, pszProtocolo, "","", cnpj, tpAmbiente,this.context);

            return xmlConsulta;
        } catch (TelleviaException e) {
            throw new TelleviaException(-2, e.getMessage());
        }

    }

    public String contingenciaCanc(String pszXMLNFCe) {
        String xmlNfceFinal = "";

        try {
            String[] info;
            Op_XmlCanc cont = new Op_XmlCanc();
            XmlDocument dadosLeitura = cont.fnLerXmlCanc(pszXMLNFCe,this.context);

            XmlSerializer serializer = new XmlSerializer();
            // The note state becomes 6 before the XML content is split into info.
            RegAlterarValor("CONFIGURACAO\\EstadoCFe","6",1,context);
            info = cont.separarInfo(dadosLeitura);
            xmlNfceFinal = serializer.serialize(dadosLeitura);
            // Only the declaration followed by CRLF is removed.
            xmlNfceFinal = xmlNfceFinal.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");

            if (!xmlNfceFinal.isEmpty()) {
                // File name is info[2] + "_" + info[1] + info[0] + ".ctgCanc"; info[2] is also
                // passed as the third argument.
                fnCriptografarContOff(xmlNfceFinal, info[2] + "_" + info[1] + info[0] + ".ctgCanc", info[2]);
            } else {
                throw new TelleviaException(-1, "Erro ao XML de cancelamento em contingencia");
            }
            return xmlNfceFinal;
        } catch (TelleviaException e) {
            throw e;
        }
    }

    public int fnAbrirNFCePersistencia(String[] faultParams) {

        // Opening requires state 1; on failure the state is queried again to build the error code.
        if (fnVerificarEstadoNota(1) != 1) {
            throw new TelleviaException(fnVerificarEstadoNota(1), "NFCe fora do estado necessario para abertura");
        } else {
            fnZerarContadorItem();
            fnZerarContadorPagamento();
            objPersistenciaAuxiliar.fnApagaArquivoPersistencia();
            objPersistenciaAuxiliar.fnZerarPersistenciaMemoria();
            parametrosAdicionais.clear();
            final int retorno;
            String[] tags = new String[]{"pszCPF", "pszNome", "pszLgr", "pszNro", "pszBairro", "pszcMun", "pszMunicipio", "pszUF", "pszCEP"};
            String strEstado;
            int i;
            String[] tagsFinal;
            try {
                // Address fields are all-or-nothing: if faultParams[2] is filled, indexes 3 to 7
                // must be filled too, and if it is empty they must be empty; the CEP at index 8 is
                // not part of this check.
                if ((fnTaVazio(faultParams[2]) && (!fnTaVazio(faultParams[3]) || !fnTaVazio(faultParams[4]) || !fnTaVazio(faultParams[5]) || !fnTaVazio(faultParams[6]) || !fnTaVazio(faultParams[7]))) || !fnTaVazio(faultParams[2]) && (fnTaVazio(faultParams[3]) || fnTaVazio(faultParams[4]) || fnTaVazio(faultParams[5]) || fnTaVazio(faultParams[6]) || fnTaVazio(faultParams[7]))) {
                    throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
                } else {
                    strEstado = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, this.context);
                    // In environment 2 or 3 with a CPF given, the name is replaced by the
                    // homologation notice.
                    if ((strEstado.equals("2") || strEstado.equals("3")) && !fnTaVazio(faultParams[0])) {
                        faultParams[1] = "NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";
                    }

                    // Length bounds per tag, in the order of tags: e.g. CPF 11 to 21, cMun exactly
                    // 7, UF exactly 2, CEP exactly 8.
                    int[] maxTam = new int[]{21, 60, 60, 60, 60, 7, 60, 2, 8};
                    int[] minTam = new int[]{11, 2, 2, 1, 1, 7, 2, 2, 8};
                    if (fnValidarParametro(tags, faultParams, minTam, maxTam) != 1) {
                        throw new TelleviaException(fnValidarParametro(tags, faultParams, minTam, maxTam), "Erro ao validar parametros de abertura");
                    } else {
                        // The last entry is left out of special-character handling, so with 9
                        // entries the CEP stays as given.
                        for (i = 0; i < faultParams.length - 1; ++i) {
                            faultParams[i] = fnTratarCaracteresEspeciais(faultParams[i], 1);
                        }

                        tagsFinal = new String[9];

                        for (i = 0; i < 9; ++i) {
                            // Each persisted entry is the tag name and its value joined by
                            // Utils.D_CERQUILHA.
                            tagsFinal[i] = tags[i] + Utils.D_CERQUILHA + faultParams[i];
                        }

                        retorno = objPersistenciaAuxiliar.fnGerarPersistencia(tagsFinal, 1, this.context);
                    }
                }
            } catch (TelleviaException e) {
                throw e;
            }
            // State 1 is recorded only after persistence was generated without an exception.
            RegAlterarValor("CONFIGURACAO\\EstadoCFe", "1", 1, context);
            return retorno;
        }
    }

    public int fnAbrirNumSeriePersistencia(String[] faultParams) {
        if (fnVerificarEstadoNota(1) != 1) {
            throw new TelleviaException(fnVerificarEstadoNota(1), "NFCe fora do estado necessario para abertura");
        } else {
            fnZerarContadorItem();
            fnZerarContadorPagamento();
            String[] nfeParams = new String[9];
            objPersistenciaAuxiliar.fnApagaArquivoPersistencia();
            objPersistenciaAuxiliar.fnZerarPersistenciaMemoria();
            parametrosAdicionais.clear();
            int total = 0;
            // number and series come first; the remaining parameters go to the opening
            for (int i = 2; i < faultParams.length; ++i) {
                nfeParams[total] = faultParams[i];
                ++total;
            }
            final int retorno;
            try {
                if (fnTaVazio(faultParams[0]) || fnTaVazio(faultParams[1])) {
                    throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
                } else {
                    // Number and series are stored before the nested opening, so they remain even
                    // if that opening fails.
                    RegAlterarValor("IDE\\nNF", faultParams[0], 1, this.context);
                    RegAlterarValor("IDE\\Serie", faultParams[1], 1, this.context);
                    // The nested call checks the state and clears counters and persistence again.
                    retorno = fnAbrirNFCePersistencia(nfeParams);
                }
            } catch (TelleviaException e) {
                throw e;
            }
            RegAlterarValor("CONFIGURACAO\\EstadoCFe", "1", 1, this.context);
            return retorno;
        }
    }

    public int fnAtualizarSerieNNF(String tipo, String serie, String xml) {
        String numero;
        try {
            if (fnTaVazio(xml)) {
                throw new TelleviaException(-14, "Erro encontrado: Webservice sem retorno para consulta");
            }
            numero = fnRetornarValorTagXML(xml, "DocNumero");
            String serieTemp = fnRetornarValorTagXML(xml, "DocSerie");

            if (!fnTaVazio(serieTemp)) {
                serie = serieTemp;
            }

            if (!fnTaVazio(numero)) {
                // The next number is the returned one plus 1, e.g. DocNumero 41 stores 42; a
                // non-numeric value throws NumberFormatException.
                numero = String.valueOf(Integer.valueOf(numero).intValue() + 1);

            } else {
                throw new TelleviaException(-99, "Erro encontrado: Tag <DocNumero> nao encontrada no retorno do webservice [" + xml + "]");
            }
            // "Serie" updates the normal numbering; any other tipo updates the contingency number
            // and series.
            if (tipo.equals("Serie")) {
                RegAlterarValor("IDE\\nNF", numero, 1, this.context);
                tipo = "IDE\\Serie";
            } else {
                RegAlterarValor("IDE\\ctgNNF", numero, 1, this.context);
                tipo = "IDE\\ctgSerie";
            }
            return RegAlterarValor(tipo, serie, 1, this.context);
        } catch (TelleviaException e) {
            throw e;
        }
    }

    public int fnAvisoErro(StringBuilder pszCodigoNProtocolo, StringBuilder pszErrorNDescription) {

        try {
            // retWS comes from Utils; index 9 feeds the code/protocol and index 5 the description.
            if (fnTaVazio(retWS[9]) || fnTaVazio(retWS[5])) {
                throw new TelleviaException(-1, "Erro ao retornar codigo e descricao");
            } else {
                pszCodigoNProtocolo.append(retWS[9]);
                pszErrorNDescription.append(retWS[5]);
                return 1;
            }
        } catch (TelleviaException e) {
            throw e;
        }
    }

    public int fnCancelarDescAcresItemPersistencia(String pszNumItem, String pszTpDescAcres) {



        if (fnVerificarEstadoNota(64) != 1) {
            throw new TelleviaException(fnVerificarEstadoNota(64),"NFCe fora do estado necessario para cancelar desconto/acrescimo dos itens");
        }else {
            try {
                if (fnTaVazio(pszNumItem)){
                    // An empty item number means the last item added.
                    pszNumItem = getContadorItens2String();
                }

                String totalItemString = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vProd");
                String indice = "";
                double totalItem = 0;
                // the cancelled discount/surcharge no longer counts toward the item total
                double descontoItem = 0;
                double acrescimoItem = 0;

                int ret = -1;
                if (!fnTaVazio(totalItemString))
                totalItem = Double.valueOf(totalItemString);

                if (pszTpDescAcres.equals("DESCONTO")) {
                    indice = "vDesc";
                    totalItemString = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, indice);
                    if(!fnTaVazio(totalItemString)) {
                        // Only an exact stored zero is rejected; an empty value is still
                        // overwritten with 0.00.
                        if (Double.valueOf(totalItemString) == 0) {
                            throw new TelleviaException(-21, "Nao existe desconto a ser cancelado");
                        }
                    }
                    ret = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, indice, "0.00");
                } else if (pszTpDescAcres.equals("ACRESCIMO")) {
                    indice = "vOutro";
                    totalItemString = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, indice);
                    if(!fnTaVazio(totalItemString)) {
                        if (Double.valueOf(totalItemString) == 0) {
                            throw new TelleviaException(-21, "Nao existe acrescimo a ser cancelado");
                        }
                    }
                    ret = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, indice, "0.00");

                }

                if (ret == 1) {
                    // descontoItem and acrescimoItem stay 0, so taxes are recomputed on vProd
                    // alone; an unknown pszTpDescAcres leaves ret at -1 and nothing is changed.
                    ret = fnAtualizarImpostos(pszNumItem, totalItem + acrescimoItem - descontoItem);
                    if (ret == 1)
                        ret = objPersistenciaAuxiliar.fnAtualizarPersistencia(this.context);
                }

                return ret;
            } catch (TelleviaException e) {
                throw e;
            }
        }


    }

    public int fnCancelarItemNFCePersistencia(String pszNumItem) {

        if (fnVerificarEstadoNota(62) != 1) {
            throw new TelleviaException(fnVerificarEstadoNota(62),"NFCe fora do estado necessario para cancelar itens");
        } else {
            try {

                int retorno = objPersistenciaAuxiliar.fnRemoverLinhaPersistencia("02", pszNumItem);

                if (retorno == 1 ) {
                    retorno = objPersistenciaAuxiliar.fnAtualizarPersistencia(this.context);
                }
                return retorno;

            } catch (TelleviaException e) {
                throw e;
            }
        }
    }

    public int fnCancelarItemParcialNFCePersistencia(String pszNumItem, String pszQtde) {
        double qtdFinal;
        double valorTotalItem;
        double vTotal;
        double valorDesconto;
        double valorAcrescimo;


        if (fnVerificarEstadoNota(63) != 1) {
            throw new TelleviaException(fnVerificarEstadoNota(63),"NFCe fora do estado necessario para cancelar itens parcialmente");
        } else {
            if(fnTaVazio(pszNumItem))
                pszNumItem = getContadorItens2String();

            // The range check runs before the zero mapping below, so "0" passes here and is only
            // then turned into the last item; a non-numeric value throws NumberFormatException.
            if (Integer.parseInt(pszNumItem) > getContadorItens()) {
                throw new TelleviaException(-11, "pszNumItem e maior que o total de itens");
            }

            try {

                double final_qntItem = Double.valueOf(fnTratarSeparadorDecimais(pszQtde));

                // item number zero means the last item
                if(fnTaVazio(pszNumItem) || pszNumItem.equals("0") || pszNumItem.equals("00") || pszNumItem.equals("000"))
                    pszNumItem = getContadorItens2String();

                double quantidade = Double.valueOf(objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "qCom"));
                // A partial cancel must leave a positive quantity, so asking for the whole
                // quantity or more is rejected with -31.
                if (final_qntItem >= quantidade) {
                    throw new TelleviaException(-31, "Quantidade informada maior ou igual a existente na persistencia");
                }
                qtdFinal = quantidade - final_qntItem;
                // Worked example: qCom 3 with pszQtde 1 gives 2.0000; with vUnCom 1.995 the new
                // vProd is 3.99 after arredondarTruncar to 2 places.
                String qtdFinalString = fnFormatarValor("%.4f", qtdFinal);

                String valorUnitarioString = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vUnCom");
                double valorUnitario = 0;
                if(!fnTaVazio(valorUnitarioString))
                    valorUnitario = Double.valueOf(valorUnitarioString);

                valorTotalItem = qtdFinal * valorUnitario;
                valorTotalItem = Utils.arredondarTruncar(valorTotalItem, 2,context);
                String valorTotalItemString = fnFormatarValor("%.2f", valorTotalItem);

                // vProd is written first; qCom and qTrib change only if that write returned 1, and
                // their own return values are ignored.
                int retorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, "vProd", valorTotalItemString);

                if (retorno == 1) {
                    objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, "qCom", qtdFinalString);
                    objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, "qTrib", qtdFinalString);

                    valorDesconto = 0;
                    valorAcrescimo = 0;

                    String valorDescontoString = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vDesc");
                    if(!fnTaVazio(valorDescontoString))
                        valorDesconto = Double.valueOf(valorDescontoString);

                    String valorAcrescimoString = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vOutro");
                    if(!fnTaVazio(valorAcrescimoString))
                        valorAcrescimo = Double.valueOf(valorAcrescimoString);

                    // The item total for taxes keeps the stored discount and surcharge, e.g. vProd
                    // 3.99 + vOutro 0.50 - vDesc 1.00 = 3.49.
                    vTotal = valorTotalItem + valorAcrescimo - valorDesconto;

                    retorno = fnAtualizarImpostos(pszNumItem, vTotal);

                    if (retorno == 1)
                        retorno = objPersistenciaAuxiliar.fnAtualizarPersistencia(this.context);

                }

                return retorno;

            } catch (TelleviaException e) {
                throw e;
            }
        }
    }

    public int fnConfCombustivel(String[] faultParams) {
        if (fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(fnVerificarEstadoNota(21),"NFCe fora do estado necessario para configurar Combustivel");
        } else {
            try {
                if (fnTaVazio(faultParams[0])||fnTaVazio(faultParams[4]) ){
                    throw new TelleviaException(-123, "Parametro obrigatorio nao preenchido");
                } else if ((Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context)) >= 400) && (fnTaVazio(fnRetornarMetaparametro(faultParams[13], "descANP")))){
                    throw new TelleviaException(-122, "Parametro obrigatorio nao preenchido");
                }

                // Decimal separators are normalized in every field before length validation.
                for(int i = 0; i < faultParams.length; i++){
                    faultParams[i] = fnTratarSeparadorDecimais(faultParams[i]);
                }

                String[] tags = new String[]{"pszcProdANP","pszpMixGN","pszCODIF","pszqTemp","pszUFCons","pszqBCProd","pszvAliqProd","pszvCIDE","psznBico","psznBomba","psznTanque","pszvEncInicial","pszvEncFinal","pszUsoFuturo"};
                int[] max = new int[]{9,6,21,17,2,17,16,16,3,3,3,15,15,600};
                int[] min = new int[]{9,1,1,1,2,1,1,1,1,1,1,1,1,0};

                if (fnValidarParametro(tags,faultParams,min,max) != 1) {
                    throw new TelleviaException(fnValidarParametro(tags,faultParams,min,max), "Erro ao validar parametros de configuracao de Combustivel");
                } else {

                    // The first entry marks the block as ConfCombustivel; the other 14 pair each
                    // tag with its value.
                    String[] tags2 = new String[15];
                    for(int i=0; i<15;i++){
                        if(i == 0){
                            tags2[i] = "pszImpostoCombustivel" + Utils.D_CERQUILHA + "ConfCombustivel";
                        } else {
                            tags2[i] = tags[i-1] + Utils.D_CERQUILHA + faultParams[i-1];
                        }
                    }

                    setCombistuvel(tags2);

                }
            } catch (TelleviaException e) {
                throw e;
            }

            return 1;
        }
    }

}
