package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import java.util.HashMap;

public class NFCe extends Utils{
    PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();
    private Context context;
    private HashMap<String, String> parametrosAdicionais = new HashMap ();


    public int fnConfigIcmsSN900(String[] dados) {
        if (fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        } else {
            try {
                if (!fnTaVazio(dados[2]) && fnTaVazio(dados[4])) {
                    throw new TelleviaException(-99, "Se a tag modBC for preenchida, a tag pICMS tambem deve ser preenchida");
                } else if (!fnTaVazio(dados[5]) && (fnTaVazio(dados[8]) || fnTaVazio(dados[9]))) {
                    throw new TelleviaException(-99, "Se a tag modBCST for preenchida, as tags vBCST e pICMSST tambem devem ser preenchidas");
                } else if (!fnTaVazio(dados[10]) && fnTaVazio(dados[11])) {
                    throw new TelleviaException(-99, "Quando pCredSN for preenchido, vCredICMSSN tambem deve ser preenchido");
                } else if (fnTaVazio(dados[0]) || fnTaVazio(dados[1])) {
                    throw new TelleviaException(-99, "Tag orig e CST sempre devem ser preenchidas");
                } else {

                    for (int i = 0; i < dados.length; i++)
                        dados[i] = fnTratarSeparadorDecimais(dados[i]);

                    final String[] chaves = new String[]{"pszOrig", "pszCSOSN", "pszModBC", "pszpRedBC", "pszpICMS", "pszModBCST", "pszpMVAST",
                            "pszpRedBCST", "pszvBCST", "pszpICMSST", "pszpCredSN", "pszvCredICMSSN", "pszpFCPST"};

                    final int[] maxLen = new int[]{1, 3, 1, 8, 8, 1, 8, 8, 8, 16, 8, 16, 8};
                    final int[] minLen = new int[]{1, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0};

                    if (fnValidarParametro(chaves, dados, minLen, maxLen) != 1) {
                        throw new TelleviaException(fnValidarParametro(chaves, dados, minLen, maxLen), "Erro ao validar parametros de ICMSSN900");
                    }

                    String[] dadosImposto = new String[14];
                    for (int j = 0; j < 14; j++)
                        dadosImposto[j] = (j == 0 ? "pszImpostoICMS" + D_CERQUILHA + "ICMSSN900" : chaves[j - 1] + D_CERQUILHA + dados[j - 1]);

                    setImpostoICMS(dadosImposto);
                    return 1;
                }
            } catch (TelleviaException e) {
                throw e;
            }
        }
    }


    public int fnConfigIcmsST(String[] dados) {
        if(fnVerificarEstadoNota(21) != 1) {
            fnVerificarEstadoNota(21);
            throw new TelleviaException("NFCe fora do estado necessario para configurar imposto");
        } else {
            try {
                if (!fnTaVazio(dados[0]) && !fnTaVazio(dados[1]) && !fnTaVazio(dados[2]) && !fnTaVazio(dados[3]) && !fnTaVazio(dados[4]) && !fnTaVazio(dados[5])) {
                    for (int i = 0; i < dados.length; i++)
                        dados[i] = fnTratarSeparadorDecimais(dados[i]);

                    final String[] chaves = new String[]{"pszOrig", "pszCST", "pszvBCSTRet", "pszvICMSSTRet", "pszvBCSTDest", "pszvICMSSTDest"};

                    final int[] maxLen = new int[]{1, 2, 16, 16, 16, 16};
                    final int[] minLen = new int[]{1, 2, 1, 1, 1, 1};

                    if (fnValidarParametro(chaves, dados, minLen, maxLen) != 1) {
                        throw new TelleviaException(fnValidarParametro(chaves, dados, minLen, maxLen), "Erro ao validar parametros de ICMSST");
                    }

                    String[] dadosImposto = new String[7];
                    for (int j = 0; j < 7; j++)
                        dadosImposto[j] = (j == 0 ? "pszImpostoICMS" + D_CERQUILHA + "ICMSST" : chaves[j - 1] + D_CERQUILHA + dados[j - 1]);

                    setImpostoICMS(dadosImposto);
                    return 1;
                } else {
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSST");
                }
            } catch (TelleviaException e) {
                throw e;
            }
        }
    }

    public int fnConfigIssqn(String[] dados) {

        if (fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        } else {
            try {
                // Se qualquer uma das 4 (quatro) tags estiver sem os valores
                if (fnTaVazio(dados[3]) || fnTaVazio(dados[4]) || fnTaVazio(dados[10]) || fnTaVazio(dados[15]))
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido.");

                for (int i = 0; i < dados.length; i++)
                    dados[i] = fnTratarSeparadorDecimais(dados[i]);

                String chaves[] = new String[]{"pszvBC", "pszvAliq", "pszvISSQN", "pszcMunFG", "pszcListServ", "pszvDeducao", "pszvOutro",
                        "pszvDescIncond", "pszvDescCond", "pszvISSRet", "pszindISS", "pszcServico", "pszcMun", "pszcPais", "psznProcesso", "pszindIncentivo"};

                int maxLen[] = new int[]{15, 9, 15, 7, 5, 15, 15, 15, 15, 15, 2, 20, 7, 4, 30, 1};
                int minLen[] = new int[]{1, 1, 1, 7, 5, 1, 1, 1, 1, 1, 1, 1, 7, 4, 1, 1};


                if (fnValidarParametro(chaves, dados, minLen, maxLen) != 1) {
                    throw new TelleviaException(fnValidarParametro(chaves, dados, minLen, maxLen), "Erro ao validar parametros de ISSQN");
                }

                //primeiro elemento identifica o tipo do imposto
                String[] dadosImposto = new String[17];

                for (int j = 0; j < 17; j++)
                    dadosImposto[j] = (j == 0 ? "pszImpostoISS" + D_CERQUILHA + "ISSQN" : chaves[j - 1] + D_CERQUILHA + dados[j - 1]);

                setImpostoISS(dadosImposto);

                return 1;

            } catch (TelleviaException e) {
                throw e;
            }
        }

    }

    public int fnConfigPisAliq(String[] dados) {
        if (fnVerificarEstadoNota(21) != 1)
        {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");} {
            try {
            if (fnTaVazio(dados[0]) || fnTaVazio(dados[1])) {
                throw new TelleviaException(-99,"Quantidade de parametros informados e invalido para PISAliq");
            }

            for (int i = 0; i < dados.length; i++){
                dados[i] = fnTratarSeparadorDecimais(dados[i]);
            }

            String chaves[] = new String[]{"pszCST", "pszpPIS"};
            int maxLen[] = new int[]{2, 8};
            int minLen[] = new int[]{2, 1};

            if (fnValidarParametro(chaves, dados, minLen, maxLen) != 1) {
                fnValidarParametro(chaves, dados, minLen, maxLen);
                throw new TelleviaException("Erro ao validar parametros de PISAliq");
            }

            String[] dadosImposto = new String[3];

            //primeiro elemento identifica o tipo do imposto
            for (int j = 0; j < 3; j++) {
                dadosImposto[j] = (j == 0 ? "pszImpostoPIS" + D_CERQUILHA + "PISAliq" : chaves[j - 1] + D_CERQUILHA + dados[j - 1]);
            }

            setImpostoPIS(dadosImposto);

            return 1;
            } catch (TelleviaException e) {
            throw e;
            }
            }
    }

    public int fnConfigPisNT(String[] dados) {
        if (fnVerificarEstadoNota(21) != 1)
        {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");}{
            try {
            if (fnTaVazio(dados[0])) {
                throw new TelleviaException(-99,"Quantidade de parametros informados e invalido para PISNT");
            }

            String chaves[] = new String[]{"pszCST"};
            int maxLen[] = new int[]{2};
            int minLen[] = new int[]{2};

            if (fnValidarParametro(chaves, dados, minLen, maxLen) != 1) {
                throw new TelleviaException(fnValidarParametro(chaves, dados, minLen, maxLen), "Erro ao validar parametros de PISNT");
            }

            String[] dadosImposto = new String[2];

            //primeiro elemento identifica o tipo do imposto
            for (int j = 0; j < 2; j++) {
                dadosImposto[j] = (j == 0 ? "pszImpostoPIS" + D_CERQUILHA + "PISNT" : chaves[j - 1] + D_CERQUILHA + dados[j - 1]);
            }

            setImpostoPIS(dadosImposto);

            return 1;
            } catch (TelleviaException e) {
            throw e;
            }
            }            }

    public int fnConfigPisOutr(String[] dados) {
        if (fnVerificarEstadoNota(21) != 1)
        {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");}{
            try {

            //inconsistencias: CST obrigatorio; pszpPIS e pszvAliqProd nao podem ser preenchidos juntos
            if (fnTaVazio(dados[0]) || !fnTaVazio(dados[1]) && !fnTaVazio(dados[2])) {
                throw new TelleviaException(-99,"Quantidade de parametros informados e invalido para PISOutr");
            }

            for (int i = 0; i < dados.length; i++)
                dados[i] = fnTratarSeparadorDecimais(dados[i]);

            String chaves[] = new String[]{"pszCST", "pszpPIS", "pszvAliqProd"};

            int maxLen[] = new int[]{2, 6, 14};
            int minLen[] = new int[]{2, 0, 0};

            if (fnValidarParametro(chaves, dados, minLen, maxLen) != 1) {
                throw new TelleviaException(fnValidarParametro(chaves, dados, minLen, maxLen), "Erro ao validar parametros de PISOutr");
            }
            String[] dadosImposto = new String[4];

            //primeiro elemento identifica o tipo do imposto
            for (int j = 0; j < 4; j++) {
                dadosImposto[j] = (j == 0 ? "pszImpostoPIS" + D_CERQUILHA + "PISOutr" : chaves[j - 1] + D_CERQUILHA + dados[j - 1]);
            }

            setImpostoPIS(dadosImposto);

            return 1;
            } catch (TelleviaException e) {
            throw e;
            }
            }            }

    public int fnConfigPisQtde(String[] dados) {

        if (fnVerificarEstadoNota(21) != 1)
        {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");}{
            try {

            //inconsistencias
            if (fnTaVazio(dados[0]) || fnTaVazio(dados[1])) {
                throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para PISQtde");
            }

            for (int i = 0; i < dados.length; i++)
                dados[i] = fnTratarSeparadorDecimais(dados[i]);

            String chaves[] = new String[]{"pszCST", "pszvAliqProd"};
            int maxLen[] = new int[]{2, 14};
            int minLen[] = new int[]{2, 1};

            if (fnValidarParametro(chaves, dados, minLen, maxLen) != 1) {
                throw new TelleviaException(fnValidarParametro(chaves, dados, minLen, maxLen), "Erro ao validar parametros de PISQtde");
            }
            String[] dadosImposto = new String[3];

            //primeiro elemento identifica o tipo do imposto
            for (int j = 0; j < 3; j++) {
                dadosImposto[j] = (j == 0 ? "pszImpostoPIS" + D_CERQUILHA + "PISQtde" : chaves[j - 1] + D_CERQUILHA + dados[j - 1]);
            }
            setImpostoPIS(dadosImposto);
            return 1;
            } catch (TelleviaException e) {
            throw e;
            }
            }
    }

    public int fnConfigPissn(String[] dados) {
        if (fnVerificarEstadoNota(21) != 1)
        {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");}{
            try {

            if (fnTaVazio(dados[0])) {
                throw new TelleviaException(-99,"Quantidade de parametros informados e invalido para PISSN");
            }

            for (int i = 0; i < dados.length; i++)
                dados[i] = fnTratarSeparadorDecimais(dados[i]);

            String chaves[] = new String[]{"pszCST"};
            int maxLen[] = new int[]{2};
            int minLen[] = new int[]{2};

            if (fnValidarParametro(chaves, dados, minLen, maxLen) != 1) {
                throw new TelleviaException(fnValidarParametro(chaves, dados, minLen, maxLen), "Erro ao validar parametros de PISSN");
            }
            String[] dadosImposto = new String[2];

            //primeiro elemento identifica o tipo do imposto
            for (int j = 0; j < 2; j++) {
                dadosImposto[j] = (j == 0 ? "pszImpostoPIS" + D_CERQUILHA + "PISSN" : chaves[j - 1] + D_CERQUILHA + dados[j - 1]);
            }
            setImpostoPIS(dadosImposto);

            return 1;
            } catch (TelleviaException e) {
            throw e;
            }
            }
    }

    public int fnConfigPisst(String[] dados) {
        if (fnVerificarEstadoNota(21) != 1)
        {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");}{
            try {

            if (fnTaVazio(dados[0]) && fnTaVazio(dados[1])) {
                throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para PISST");
            }



            for (int i = 0; i < dados.length; i++)
                dados[i] = fnTratarSeparadorDecimais(dados[i]);

            String chaves[] = new String[]{"pszpPIS", "pszvAliqProd"};
            int maxLen[] = new int[]{8, 16};
            int minLen[] = new int[]{1, 1};

            if (fnValidarParametro(chaves, dados, minLen, maxLen) != 1) {
                fnValidarParametro(chaves, dados, minLen, maxLen);
                throw new TelleviaException("Erro ao validar parametros de PISST");
            }
            String[] dadosImposto = new String[3];

            //primeiro elemento identifica o tipo do imposto
            for (int j = 0; j < 3; j++) {
                dadosImposto[j] = (j == 0 ? "pszImpostoPISST" + D_CERQUILHA + "PISST" : chaves[j - 1] + D_CERQUILHA + (dados[j - 1] == null ? "" : dados[j - 1]));
            }

            setImpostoPISST(dadosImposto);

            return 1;

            } catch (TelleviaException e) {
            throw e;
            }
        }

    }


    public void fnCriptografarContOff(String strValorCripto, String strPath, String strChave)
    {
        char chrUtilizarChave = (char) 87;  //valor padrão eh 'W'

        byte[] ContOffChave = strChave.getBytes();
        byte[] ContOffDados = strValorCripto.getBytes();
        byte[] ContOffFinal = new byte[ContOffDados.length];

        int ContOffSeqChave = 0;
        int ContOffSequencia = 0;


        for (int intPosicao = 0; intPosicao < ContOffDados.length; intPosicao++)
        {
            ContOffSequencia = (int)ContOffDados[intPosicao];           // codifica cada caractere com Apenas o rodar da chave

            if(ContOffSeqChave == ContOffChave.length)                  // controle da chave
                ContOffSeqChave = 0;

            byte ContOffByteChave = ContOffChave[ContOffSeqChave++];    // roda a Chave a cada passo

            ContOffFinal[intPosicao] = (byte) (ContOffByteChave - 3 + (ContOffSequencia + (int)chrUtilizarChave));
        }

        gerarArquivoBytes(ContOffFinal, strPath, context);
    }


    public int fnEncerrarNFCeConfigMsgPersistencia(String[] dados)
     {
    if (fnVerificarEstadoNota(5) != 1)
        throw new TelleviaException(fnVerificarEstadoNota(5), "NFCe fora do estado necessario para encerrar");


    try {

        if (dados[0].contains("SUBSTITUIR=")) {
            int posSubst = dados[0].indexOf("SUBSTITUIR=");
            if (posSubst != -1) {
                String strSubstituir = dados[0].substring(posSubst);
                if (!fnTaVazio(strSubstituir)) {
                    dados[0] = dados[0].replace(strSubstituir, "").replace(";", "");
                    strSubstituir = strSubstituir.replace("SUBSTITUIR=", "");
                    String[] pszSubstituir = strSubstituir.split("\\;");
                    setNNFSubstituicao(pszSubstituir[0]);
                    setSerieSubstituicao(pszSubstituir[1]);
                }
            }
        }

        if(parametrosAdicionais.containsKey("MSGCONT")){

            dados[0] = parametrosAdicionais.get("MSGCONT");

        }

        final String[] chaves = new String[]{"pszInfoAdic", "pszInfoFisco"};
        final int[] maxLen = new int[]{2000, 5000};
        final int[] minLen = new int[]{0, 0};


        if (fnValidarParametro(chaves, dados, minLen, maxLen) != 1)
            throw new TelleviaException(fnValidarParametro(chaves, dados, minLen, maxLen), "Erro ao validar parametros do encerramento");


        for (int i = 0; i < dados.length - 1; i++) {
            dados[i] = fnTratarCaracteresEspeciais(dados[i], 1);
        }

        String[] strInformacoes = new String[dados.length];
        strInformacoes[0] = chaves[0] + D_CERQUILHA + dados[0];
        strInformacoes[1] = chaves[1] + D_CERQUILHA + dados[1];

        int retorno = objPersistenciaAuxiliar.fnGerarPersistencia(strInformacoes, 6,  context);

        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "5", 1, context);

        return retorno;
    } catch (TelleviaException e) {
        throw e;
    }
    }

    public int fnEncerrarNFCePersistencia(String strMsg) {

        if (fnVerificarEstadoNota(5) != 1) {
            throw new TelleviaException(fnVerificarEstadoNota(5), "NFCe fora do estado necessario para encerrar");
        }

        if (strMsg.contains("SUBSTITUIR=")) {
            int posSubst = strMsg.indexOf("SUBSTITUIR=");
            if (posSubst != -1) {
                String strSubstituir = strMsg.substring(posSubst);
                if (!fnTaVazio(strSubstituir)) {
                    strMsg = strMsg.replace(strSubstituir, "").replace(";", "");
                    strSubstituir = strSubstituir.replace("SUBSTITUIR=", "");
                    String[] pszSubstituir = strSubstituir.split("\\;");
                    setNNFSubstituicao(pszSubstituir[0]);
                    setSerieSubstituicao(pszSubstituir[1]);
                }
            }
        }

        if(parametrosAdicionais.containsKey("MSGCONT")){
            strMsg = parametrosAdicionais.get("MSGCONT");
        }


        String[] dados = new String[1];
        final String[] chaves = new String[]{"pszInfoAdic"};
        final int[] maxLen = new int[]{5000};
        final int[] minLen = new int[]{0};

        dados[0] = strMsg;

        try {

            if (fnValidarParametro(chaves, dados, minLen, maxLen) != 1)
                throw new TelleviaException(fnValidarParametro(chaves, dados, minLen, maxLen), "Erro ao validar parametros do encerramento");

            dados[0] = fnTratarCaracteresEspeciais(dados[0], 1);


            String[] strInformacoes = new String[dados.length];
            strInformacoes[0] = chaves[0] + D_CERQUILHA + dados[0];

            int retorno = objPersistenciaAuxiliar.fnGerarPersistencia(strInformacoes, 6, context);
            RegAlterarValor("CONFIGURACAO\\EstadoCFe", "5", 1, context);
            return retorno;

        } catch (TelleviaException e) {
            throw e;
        }
    }


}
