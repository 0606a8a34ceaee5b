package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import java.util.ArrayList;
import java.util.HashMap;

public class NFCe extends Utils {

    PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();
    ArrayList<String> listICMSvBC = new ArrayList<String>();
    ArrayList<String> listPISvBC = new ArrayList<String>();
    ArrayList<String> listCOFINSvBC = new ArrayList<String>();
    ArrayList<String> listISSQNvBC = new ArrayList<String>();
    private String[] pszICMS;
    private String[] pszPIS;
    private String[] pszCOFINS;
    private String[] pszISS;
    private String[] pszLeiImposto;
    private String[] pszCombustivel;
    private String[] pszRastro;
    private String[] pszPISST;
    private String[] pszCOFINSST;
    private String[] pszInfoEstendida = new String[13];
    private String strNNFSubstituicao = null;
    private String strSerieSubstituicao = null;


    private int fnConfImpostoPISAliq(String pszCST, String pszvBC, String pszpPIS, String pszVPIS) {

        String[] pszRetorno = null;

        try {
            String pszvBCAux = Utils.fnNormalizarDecimais(pszvBC);
            String pszpPISAux = Utils.fnNormalizarDecimais(pszpPIS);
            String pszVPISAux = Utils.fnNormalizarDecimais(pszVPIS);

            pszRetorno = new String[5];
            pszRetorno[0] = "pszImpostoPIS" + D_CERQUILHA + "PISAliq";

            if (Utils.fnTaVazio(pszCST) || Utils.fnTaVazio(pszpPISAux))
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISALIQ invalidos/nulos");

            if (pszCST.matches("^[0-9]{2}$"))
                pszRetorno[1] = "pszCST" + D_CERQUILHA + pszCST;
            else
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");

            setvBCPIS(pszvBCAux);
            if (!Utils.fnTaVazio(pszvBCAux))
                if (pszvBCAux.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    pszRetorno[2] = "pszvBC" + D_CERQUILHA + pszvBCAux;
                else
                    throw new TelleviaException(-99, "Erro encontrado: vBC invalido");

            if (pszpPISAux.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                pszRetorno[3] = "pszpPIS" + D_CERQUILHA + pszpPISAux;
            else
                throw new TelleviaException(-99, "Erro encontrado: pPIS invalido");

            if (!Utils.fnTaVazio(pszVPISAux))
                if (pszVPISAux.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    pszRetorno[4] = "pszvPIS" + D_CERQUILHA + pszVPISAux;
                else
                    throw new TelleviaException(-99, "Erro encontrado: vPIS invalido");

            setImpostoPIS(pszRetorno);
            return 1;
        } catch (TelleviaException e) {
            throw e;
        }

    }

    private int fnConfImpostoPISNT(String pszCST) {

        String[] pszRetorno = null;


        try {
            pszRetorno = new String[2];
            pszRetorno[0] = "pszImpostoPIS" + D_CERQUILHA + "PISNT";

            if (Utils.fnTaVazio(pszCST))
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISNT invalidos/nulos");

            if (pszCST.matches("^[0-9]{2}$"))
                pszRetorno[1] = "pszCST" + D_CERQUILHA + pszCST;
            else
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");

            setvBCPIS("");
            setImpostoPIS(pszRetorno);
            return 1;
        } catch (TelleviaException e) {
            throw e;
        }

    }

    private int fnConfImpostoPISOutr(String pszCST, String pszvBC, String pszpPIS, String pszqBCProd, String pszvAliqProd, String pszvPIS) {

        String[] pszRetorno = null;

        try {
            String pszvBCAux = Utils.fnNormalizarDecimais(pszvBC);
            String pszpPISAux = Utils.fnNormalizarDecimais(pszpPIS);
            String pszqBCAux = Utils.fnNormalizarDecimais(pszqBCProd);
            String pszvAliqAux = Utils.fnNormalizarDecimais(pszvAliqProd);
            String pszVPISAux = Utils.fnNormalizarDecimais(pszvPIS);

            pszRetorno = new String[7];
            pszRetorno[0] = "pszImpostoPIS" + D_CERQUILHA + "PISOutr";

            if (Utils.fnTaVazio(pszCST))
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISOUTR invalidos/nulos");

            if (pszCST.matches("^[0-9]{2}$"))
                pszRetorno[1] = "pszCST" + D_CERQUILHA + pszCST;
            else
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");


            if (!Utils.fnTaVazio(pszpPISAux)) {
                setvBCPIS(pszvBCAux);

                if (!Utils.fnTaVazio(pszvBCAux))
                    if (pszvBCAux.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                        pszRetorno[2] = "pszvBC" + D_CERQUILHA + pszvBCAux;
                    else
                        throw new TelleviaException(-99, "Erro encontrado: vBC invalido");

                if (pszpPISAux.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    pszRetorno[3] = "pszpPIS" + D_CERQUILHA + pszpPISAux;
                else
                    throw new TelleviaException(-99, "Erro encontrado: pPIS invalido");
            }


            if (!Utils.fnTaVazio(pszvAliqAux)) {
                if (!Utils.fnTaVazio(pszqBCAux))
                    if (pszqBCAux.matches("^[0-9]{1,12}\\.[0-9]{0,4}$"))
                        pszRetorno[4] = "pszqBCProd" + D_CERQUILHA + pszqBCAux;
                    else
                        throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");

                if (pszvAliqAux.matches("^[0-9]{1,11}\\.[0-9]{0,4}$"))
                    pszRetorno[5] = "pszvAliqProd" + D_CERQUILHA + pszvAliqAux;
                else
                    throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");
            }

            if (!Utils.fnTaVazio(pszVPISAux))
                if (pszVPISAux.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    pszRetorno[6] = "pszvPIS" + D_CERQUILHA + pszVPISAux;
                else
                    throw new TelleviaException(-99, "Erro encontrado: vPIS invalido");

            setImpostoPIS(pszRetorno);
            return 1;
        } catch (TelleviaException e) {
            throw e;
        }

    }

    private int fnConfImpostoPISQtde(String pszCST, String pszqBCProd, String pszvAliqProd, String pszVPIS) {

        String[] pszRetorno = null;

        try {
            String pszqBCAux = Utils.fnNormalizarDecimais(pszqBCProd);
            String pszvAliqAux = Utils.fnNormalizarDecimais(pszvAliqProd);
            String pszVPISAux = Utils.fnNormalizarDecimais(pszVPIS);

            pszRetorno = new String[5];
            pszRetorno[0] = "pszImpostoPIS" + D_CERQUILHA + "PISQtde";

            if (Utils.fnTaVazio(pszCST) || Utils.fnTaVazio(pszvAliqAux))
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISQTDE invalidos/nulos");

            if (pszCST.matches("^[0-9]{2}$"))
                pszRetorno[1] = "pszCST" + D_CERQUILHA + pszCST;
            else
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");


            if (!Utils.fnTaVazio(pszqBCAux))
                if (!pszqBCAux.matches("^[0-9]{1,12}\\.[0-9]{0,4}$"))
                    throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");
                else
                    pszRetorno[2] = "pszqBCProd" + D_CERQUILHA + pszqBCAux;

            if (pszvAliqAux.matches("^[0-9]{1,11}\\.[0-9]{0,4}$"))
                pszRetorno[3] = "pszvAliqProd" + D_CERQUILHA + pszvAliqAux;
            else
                throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");

            if (!Utils.fnTaVazio(pszVPISAux))
                if (pszVPISAux.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    pszRetorno[4] = "pszvPIS" + D_CERQUILHA + pszVPISAux;
                else
                    throw new TelleviaException(-99, "Erro encontrado: vPIS invalido");

            setvBCPIS("");
            setImpostoPIS(pszRetorno);
            return 1;
        } catch (TelleviaException e) {
            throw e;
        }

    }

    private int fnConfRastro(String pszNLote, String pszQLote, String pszdFab, String pszdVal, String pszcAgreg) {

        String[] pszRetorno = null;

        try {
            pszRetorno = new String[6];
            pszRetorno[0] = "ConfRastro" + D_CERQUILHA + "1";

            if (!Utils.fnValidarParametro(pszNLote, 1, 20))
                throw new TelleviaException(-99, "Erro encontrado: nLote invalido");
            pszRetorno[1] = "nLote" + D_CERQUILHA + pszNLote;

            if (!Utils.fnValidarParametro(pszQLote, 1, 12))
                throw new TelleviaException(-99, "Erro encontrado: qLote invalido");

            String pszAux = null;
            if (pszQLote.contains("."))
                pszAux = pszQLote.split("\\.")[1];

            if (pszAux != null && pszAux.length() > 3)
                throw new TelleviaException(-99, "Erro encontrado: qLote invalido");

            pszRetorno[2] = "qLote" + D_CERQUILHA + fnFormatarValor("%.3f", Double.valueOf(pszQLote));

            if (!Utils.fnValidarParametro(pszdFab, 10, 10))
                throw new TelleviaException(-99, "Erro encontrado: dFab invalido");

            if (!pszdFab.contains("-"))
                throw new TelleviaException(-99, "Erro encontrado: dFab invalido");
            pszRetorno[3] = "dFab" + D_CERQUILHA + pszdFab;

            if (!Utils.fnValidarParametro(pszdVal, 10, 10))
                throw new TelleviaException(-99, "Erro encontrado: dVal invalido");
            if (!pszdVal.contains("-"))
                throw new TelleviaException(-99, "Erro encontrado: dVal invalido");
            pszRetorno[4] = "dVal" + D_CERQUILHA + pszdVal;

            if (!Utils.fnTaVazio(pszcAgreg))
                if (!Utils.fnValidarParametro(pszcAgreg, 1, 20))
                    throw new TelleviaException(-99, "Erro encontrado: cAgreg invalido");
                else
                    pszRetorno[5] = "cAgreg" + D_CERQUILHA + pszcAgreg;

            setRastro(pszRetorno);
            return 1;
        } catch (TelleviaException e) {
            throw e;
        }

    }

    public static String fnDescriptografarContOff(byte[] read, String key) {
        int fIn;

        byte[] keyAux = key.getBytes();
        byte[] bytesOutAux = new byte[read.length + 10];
        String saida = null;

        int j = 0;
        int bOut = 0;
        for (int i = 0; i < read.length; i++) {

            // each byte is shifted back by 87 and by the cycling key byte minus 3
            fIn = read[i];
            if (j == keyAux.length)
                j = 0;
            int chave = keyAux[j++] - 3;

            byte bRead = (byte) ((fIn - 87) - chave);
            bytesOutAux[bOut++] = bRead;
        }

        try {
            saida = new String(bytesOutAux, "ISO-8859-1");
        } catch (Exception e) {
            e.getMessage();
        }

        return saida.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
    }

    private void fnLimparParametrosSubstituicao() {
        strNNFSubstituicao = null;
        strSerieSubstituicao = null;
    }

    private void fnLimparPropriedadesVenda() {
        pszICMS = null;
        pszPIS = null;
        pszPISST = null;
        pszCOFINS = null;
        pszCOFINSST = null;
        pszISS = null;
        pszLeiImposto = null;
        pszCombustivel = null;
        pszRastro = null;
    }

    private void fnLimparvBC() {
        listICMSvBC.clear();
        listPISvBC.clear();
        listCOFINSvBC.clear();
        listISSQNvBC.clear();
    }

    public static int fnTrataRetornoNFCe(String strRetorno) {

        int nRetorno;

        try {
            nRetorno = Integer.valueOf(strRetorno);
        } catch (Exception e) {
            throw new TelleviaException(-1, "Erro ao obter retorno do webservice");
        }

        switch (nRetorno) {
            case 100:
            case 101:
            case 102:
            case 105:
            case 107:
            case 108:
            case 109:
            case 150:
                return 1;
            case 173:
            case 203:
                return -2;
            case 215:
                return -3;
            case 243:
                return -4;
            case 204:
            case 539:
                return -6;
            case 606:
                return -8;
            case 607:
                return -9;
            case 174:
                return -10;
            case 176:
                return -13;
            case 27:
            case 28:
            case 29:
            case 30:
            case 205:
            case 300:
            case 301:
            case 302:
            case 303:
            case 304:
            case 305:
            case 307:
            case 400:
            case 401:
            case 402:
            case 403:
            case 404:
            case 405:
            case 406:
            case 407:
            case 408:
            case 409:
            case 410:
            case 411:
            case 412:
            case 413:
            case 414:
            case 415:
            case 416:
            case 417:
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
                return -14;
        }
        return -1;
    }

    private String[] fnTratarCOFINSNT(String[] pszRetorno, String[] objPersistenciaAuxiliarInfoAdicional) {

        String vCST = Utils.procurarTagPersistencia("pszCST", pszRetorno);
        return new String[]{pszRetorno[0], "COFINSCST" + D_CERQUILHA + vCST};

    }

    private String[] fnTratarCOFINSSN(String[] pszRetorno, String[] objPersistenciaAuxiliarInfoAdicional) {

        String vCST = Utils.procurarTagPersistencia("pszCST", pszRetorno);
        return new String[]{pszRetorno[0], "COFINSCST" + D_CERQUILHA + vCST};

    }

    private String[] fnTratarImpostoCOFINS(String[] pszValoresImposto, String[] objPersistenciaAuxiliarInfoAdicional) {
        String pszAux = Utils.procurarTagPersistencia("pszImpostoCOFINS", pszValoresImposto);

        if (pszAux.equals("COFINSAliq"))
            return fnTratarCOFINSAliq(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("COFINSQtde"))
            return fnTratarCOFINSQtde(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("COFINSNT"))
            return fnTratarCOFINSNT(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("COFINSOutr"))
            return fnTratarCOFINSOutr(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("COFINSSN"))
            return fnTratarCOFINSSN(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        return null;
    }

    private String[] fnTratarImpostoICMS(String[] pszValoresImposto, String[] objPersistenciaAuxiliarInfoAdicional) {
        String pszAux = Utils.procurarTagPersistencia("pszImpostoICMS", pszValoresImposto);

        if (pszAux.equals("ICMS00"))
            return fnTratarICMS00(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMS10"))
            return fnTratarICMS10(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMS20"))
            return fnTratarICMS20(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMS30"))
            return fnTratarICMS30(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMS40"))
            return fnTratarICMS40(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMS51"))
            return fnTratarICMS51(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMS60"))
            return fnTratarICMS60(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMS70"))
            return fnTratarICMS70(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMS90"))
            return fnTratarICMS90(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMSPart"))
            return fnTratarICMSPart(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMSST"))
            return fnTratarICMSST(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMSSN101"))
            return fnTratarICMSSN101(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMSSN102"))
            return fnTratarICMSSN102(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMSSN201"))
            return fnTratarICMSSN201(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMSSN202"))
            return fnTratarICMSSN202(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMSSN500"))
            return fnTratarICMSSN500(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMSSN900"))
            return fnTratarICMSSN900(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        return null;
    }

    private String[] fnTratarImpostoISS(String[] pszValoresImposto, String[] objPersistenciaAuxiliarInfoAdicional) {
        String pszAux = Utils.procurarTagPersistencia("pszImpostoISS", pszValoresImposto);

        if (pszAux.equals("ISSQN"))
            return fnTratarISSQN(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        return null;
    }

    private String[] fnTratarImpostoPIS(String[] pszValoresImposto, String[] objPersistenciaAuxiliarInfoAdicional) {
        String pszAux = Utils.procurarTagPersistencia("pszImpostoPIS", pszValoresImposto);

        if (pszAux.equals("PISAliq"))
            return fnTratarPISAliq(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("PISQtde"))
            return fnTratarPISQtde(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("PISNT"))
            return fnTratarPISNT(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("PISOutr"))
            return fnTratarPISOutr(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("PISSN"))
            return fnTratarPISSN(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        return null;
    }

    private String[] fnTratarPISNT(String[] pszPIS, String[] pszPISST) {

        String vCST = Utils.procurarTagPersistencia("pszCST", pszPIS);
        return new String[]{pszPIS[0], "PISCST" + D_CERQUILHA + vCST};

    }


    private String[] fnTratarPISSN(String[] pszPIS, String[] pszPISST) {

        String vCST = Utils.procurarTagPersistencia("pszCST", pszPIS);
        return new String[]{pszPIS[0], "PISCST" + D_CERQUILHA + vCST};

    }

    private boolean fnVerificarListvBC(ArrayList<String> lista, int indice) {
        return !lista.isEmpty() && (indice <= (lista.size() - 1));
    }

    private double fnVerificarValorPago() {

        int contadorPagamento = getContadorPagamento();

        double valorTotalPagamento = 0;
        if (contadorPagamento > 0)
            for (int i = 1; i <= contadorPagamento; i++)
                valorTotalPagamento += Double.parseDouble(objPersistenciaAuxiliar.fnRetornarValorPersistencia("05", i + "", "vPag"));

        return valorTotalPagamento;
    }

    private String[] getCombustivel() {
        return pszCombustivel;
    }

    private String[] getImpostoCOFINS() {
        return pszCOFINS;
    }

    private String[] getImpostoCOFINSST() {
        return pszCOFINSST;
    }

    private String[] getImpostoICMS() {
        return pszICMS;
    }

    private String[] getImpostoISS() {
        return pszISS;
    }

    private String[] getImpostoPIS() {
        return pszPIS;
    }

    private String[] getImpostoPISST() {
        return pszPISST;
    }

    private String getInfoEstendida(int posicao) {
        return pszInfoEstendida[posicao];
    }

    private String[] getLeiImposto() {
        return pszLeiImposto;
    }

    private String getNNFSubstituicao() {
        return strNNFSubstituicao;
    }

    private String[] getRastro() {
        return pszRastro;
    }

    private String getSerieSubstituicao() {
        return strSerieSubstituicao;
    }

    private String getvBCCOFINS(int indice) {
        if (fnVerificarListvBC(listCOFINSvBC, indice))
            return listCOFINSvBC.get(indice);
        return null;
    }

    private String getvBCICMS(int indice) {
        if (fnVerificarListvBC(listICMSvBC, indice))
            return listICMSvBC.get(indice);
        return null;
    }

    private String getvBCISSQN(int indice) {
        if (fnVerificarListvBC(listISSQNvBC, indice))
            return listISSQNvBC.get(indice);
        return null;
    }

    private String getvBCPIS(int indice) {
        if (fnVerificarListvBC(listPISvBC, indice))
            return listPISvBC.get(indice);
        return null;
    }

    public static HashMap<String, String> retInfoNcm(String cNcm, String[][] matrizDados, String[] indices) {

        HashMap<String, String> taxaIbpt = new HashMap<String, String>();

        int index = Integer.valueOf(indices[0]);

        for (int i = 1; i < matrizDados.length; i++) {
            if (matrizDados[i][index].equals(cNcm)) {
                taxaIbpt.put("ALIQNAC", matrizDados[i][Integer.valueOf(indices[1])]);
                taxaIbpt.put("ALIQIMP", matrizDados[i][Integer.valueOf(indices[2])]);
                taxaIbpt.put("ALIQEST", matrizDados[i][Integer.valueOf(indices[3])]);
                taxaIbpt.put("ALIQMUN", matrizDados[i][Integer.valueOf(indices[4])]);

                break;
            }
        }

        return taxaIbpt;
    }

    public static HashMap<String, String> retInfoNcm(String[] retorno) {

        HashMap<String, String> taxaIbpt = new HashMap<String, String>();

        taxaIbpt.put("ALIQNAC", Utils.procurarTagPersistencia("strNacionalFed", retorno));
        taxaIbpt.put("ALIQIMP", Utils.procurarTagPersistencia("strImportadoFed", retorno));
        taxaIbpt.put("ALIQEST", Utils.procurarTagPersistencia("strEstadual", retorno));
        taxaIbpt.put("ALIQMUN", Utils.procurarTagPersistencia("strMun", retorno));

        return taxaIbpt;
    }

    private void setCombistuvel(String[] pszValoresComb) {
        this.pszCombustivel = pszValoresComb;
    }

    private void setImpostoCOFINS(String[] pszValoresImposto) {
        this.pszCOFINS = pszValoresImposto;
    }

    private void setImpostoCOFINSST(String[] pszValoresImposto) {
        this.pszCOFINSST = pszValoresImposto;
    }

    private void setImpostoICMS(String[] pszICMSValues) {
        this.pszICMS = pszICMSValues;
    }

    private void setImpostoISS(String[] pszValuesISSQN) {
        this.pszISS = pszValuesISSQN;
    }

    private void setImpostoPIS(String[] pszValoresImposto) {
        this.pszPIS = pszValoresImposto;
    }

    private void setImpostoPISST(String[] pszValoresImposto) {
        this.pszPISST = pszValoresImposto;
    }

    private void setInfoEstendida(int posicao, String dado) {
        if (Utils.fnTaVazio(dado) && posicao != 12)
            return;

        pszInfoEstendida[posicao] = dado;
    }

    private void setLeiImposto(String[] pszValoresLeiImposto) {
        this.pszLeiImposto = pszValoresLeiImposto;
    }

    private void setNNFSubstituicao(String strNota) {
        this.strNNFSubstituicao = strNota;
    }

    private void setRastro(String[] pszValoresRastro) {
        this.pszRastro = pszValoresRastro;
    }

    private void setSerieSubstituicao(String strSerie) {
        this.strSerieSubstituicao = strSerie;
    }

    private void setvBCCOFINS(String strvBC) {
        listCOFINSvBC.add(strvBC);
    }

    private void setvBCICMS(String strvBC) {
        listICMSvBC.add(strvBC);
    }

}
