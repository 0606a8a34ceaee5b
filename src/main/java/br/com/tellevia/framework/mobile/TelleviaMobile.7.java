package br.com.tellevia.framework.mobile;

import android.content.Context;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import java.util.Map;

/**
Esta classe possui os métodos para comunicação com os equipamentos
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {

    private Map<String, String> mpConstFramework;
    private boolean iniciadoNFCe = false;
    private Context context;
    private NFCe nf;

    public int aCFConfICMS10_NFCe(String pszCodigoCSTCSOSN, String pszpICMS, String pszOrigemMercadoria, String pszGuardaValorpICMS, String pszMensagemFimCupom, String pszTotalSH, String pszDescontoSH, String pszTipoDescontoSH, String pszAcrescimoSH) {

        // Starts at -1, but every path that reaches the return overwrites it: either with the
        // result of fnConfigIcms10 or with the code of the caught TelleviaException.
        int iRetorno = -1;
        String[] szDadosAL = null;

        // Level 1 logs the call and all its arguments on entry. Level 16 logs the outcome, either
        // the return code or the exception message.
        this.log(1, "aCFConfICMS10_NFCe(" + pszCodigoCSTCSOSN
                + ", " + pszpICMS + ", " + pszOrigemMercadoria
                + ", " + pszGuardaValorpICMS + ", " + pszMensagemFimCupom
                + ", " + pszTotalSH + ", " + pszDescontoSH + ", " + pszTipoDescontoSH
                + ", " + pszAcrescimoSH + ")");

        try {

            // The NFCe instance is created lazily on the first configuration call. Every later
            // step here dereferences nf, so this check must stay before GerarXmlAuxiliar.
            if (!iniciadoNFCe) construtorNFCe();

            // The auxiliary XML is generated before the tax data is applied. This order is
            // repeated in every method of this class.
            nf.GerarXmlAuxiliar();

            // The note version is read from the configuration on each call rather than cached. A
            // change to CONFIGURACAO\NT\VersaoNT therefore takes effect on the next call.
            int iVersaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
            String pFCP = "";
            String pFCPST = "";

            // Only version 400 and above read the FCP percentages. Below that they stay empty
            // strings, so the array passed on always has the same length whatever the version.
            if (iVersaoNT >= 400) {
                pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCP", 1, context);
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCPST", 1, context);
            }

            // Position in this array is the contract with fnConfigIcms10. The nine caller
            // arguments come first, in signature order, then pFCP at index 9 and pFCPST at index
            // 10. Reordering the parameters without matching the consumer shifts every field.
            szDadosAL = new String[]{pszCodigoCSTCSOSN, pszpICMS, pszOrigemMercadoria, pszGuardaValorpICMS, pszMensagemFimCupom, pszTotalSH, pszDescontoSH, pszTipoDescontoSH, pszAcrescimoSH, pFCP, pFCPST};
            iRetorno = nf.fnConfigIcms10(szDadosAL);

            // This value goes into a static field shared by the whole process, not into this
            // instance. It is only stored when fnConfigIcms10 returned without throwing.
            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            // The flag is raised only after a successful configuration. A TelleviaException skips
            // this line and leaves the flag as it was.
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            this.log(16, "aCFConfICMS10_NFCe(" + iRetorno + ")");

        } catch (TelleviaException e) {
            // Com TRATAEXCECAO diferente de FALSE a exceção é relançada; senão devolve o código do erro
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                // When TRATAEXCECAO is anything other than the exact text "FALSE", the error is
                // logged and the same exception is propagated to the caller.
                this.log(16, "aCFConfICMS10_NFCe(" + e.getMessage(null) + ")");
                throw e;
            } else {
                // With TRATAEXCECAO equal to "FALSE", the exception is swallowed and its code
                // becomes the return value. A caller in that mode must check the returned integer.
                this.log(16, "aCFConfICMS10_NFCe(" + e.getMessage(null) + ")");
                iRetorno = e.getCode();
            }
        }

        return iRetorno;
    }

    public int aCFConfICMS20_NFCe(String pszCodigoCSTCSOSN, String pszpICMS, String pszOrigemMercadoria, String pszPercReducao, String pszGuardaValorpICMS, String pszMensagemFimCupom, String pszValorReducao) {

        int iRetorno = -1;
        String[] szDadosAL = null;

        this.log(1, "aCFConfICMS20_NFCe(" + pszCodigoCSTCSOSN
                + ", " + pszpICMS + ", " + pszOrigemMercadoria
                + ", " + pszPercReducao + ", " + pszGuardaValorpICMS
                + ", " + pszMensagemFimCupom + ", " + pszValorReducao + ")");

        try {

            if (!iniciadoNFCe) construtorNFCe();

            nf.GerarXmlAuxiliar();

            int iVersaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
            String pFCP = "";

            if (iVersaoNT >= 400) {
                pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\pFCP", 1, context);
            }

            // The reduction percentage sits at index 3, ahead of the stored pICMS value. The
            // single FCP field is last, at index 7, and is empty below version 400.
            szDadosAL = new String[]{pszCodigoCSTCSOSN, pszpICMS, pszOrigemMercadoria, pszPercReducao, pszGuardaValorpICMS, pszMensagemFimCupom, pszValorReducao, pFCP};
            iRetorno = nf.fnConfigIcms20(szDadosAL);

            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            this.log(16, "aCFConfICMS20_NFCe(" + iRetorno + ")");

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "aCFConfICMS20_NFCe(" + e.getMessage(null) + ")");
                throw e;
            } else {
                this.log(16, "aCFConfICMS20_NFCe(" + e.getMessage(null) + ")");
                iRetorno = e.getCode();
            }
        }

        return iRetorno;
    }

    public int aCFConfICMS30_NFCe(String pszCodigoCSTCSOSN, String pszpICMS, String pszOrigemMercadoria, String pszGuardaValorpICMS, String pszMensagemFimCupom, String pszTotalSH, String pszDescontoSH, String pszTipoDescontoSH, String pszAcrescimoSH) {

        int iRetorno = -1;
        String[] szDadosAL = null;

        this.log(1, "aCFConfICMS30_NFCe(" + pszCodigoCSTCSOSN
                + ", " + pszpICMS + ", " + pszOrigemMercadoria
                + ", " + pszGuardaValorpICMS + ", " + pszMensagemFimCupom
                + ", " + pszTotalSH + ", " + pszDescontoSH + ", " + pszTipoDescontoSH
                + ", " + pszAcrescimoSH + ")");

        try {

            if (!iniciadoNFCe) construtorNFCe();

            nf.GerarXmlAuxiliar();

            int iVersaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
            String pFCPST = "";

            if (iVersaoNT >= 400) {
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pFCPST", 1, context);
            }

            // Only pFCPST is appended, at index 9. There is no pFCP slot for this group.
            szDadosAL = new String[]{pszCodigoCSTCSOSN, pszpICMS, pszOrigemMercadoria, pszGuardaValorpICMS, pszMensagemFimCupom, pszTotalSH, pszDescontoSH, pszTipoDescontoSH, pszAcrescimoSH, pFCPST};
            iRetorno = nf.fnConfigIcms30(szDadosAL);

            // Unlike ICMS10, ICMS20, ICMS51, ICMS70 and ICMS90, this method leaves
            // Utils.pszGuardaValorpICMS untouched. Whatever an earlier call stored stays in place.
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            this.log(16, "aCFConfICMS30_NFCe(" + iRetorno + ")");

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "aCFConfICMS30_NFCe(" + e.getMessage(null) + ")");
                throw e;
            } else {
                this.log(16, "aCFConfICMS30_NFCe(" + e.getMessage(null) + ")");
                iRetorno = e.getCode();
            }
        }

        return iRetorno;
    }

    public int aCFConfICMS40_NFCe(String pszCodigoCSTCSOSN, String pszpICMS, String pszOrigemMercadoria, String pszMensagemFimCupom) {

        int iRetorno = -1;
        String[] szDadosAL = null;

        this.log(1, "aCFConfICMS40_NFCe(" + pszCodigoCSTCSOSN + ", " + pszpICMS + ", " + pszOrigemMercadoria + ", " + pszMensagemFimCupom + ")");

        try {

            if (!iniciadoNFCe) construtorNFCe();

            nf.GerarXmlAuxiliar();

            // This group reads nothing from the configuration. The array holds exactly the four
            // caller arguments, with no version-dependent fields.
            szDadosAL = new String[]{pszCodigoCSTCSOSN, pszpICMS, pszOrigemMercadoria, pszMensagemFimCupom};
            iRetorno = nf.fnConfigIcms40(szDadosAL);

            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            this.log(16, "aCFConfICMS40_NFCe(" + iRetorno + ")");

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "aCFConfICMS40_NFCe(Erro: " + e.getMessage(null) + ")");
                throw e;
            } else {
                this.log(16, "aCFConfICMS40_NFCe(" + e.getMessage(null) + ")");
                iRetorno = e.getCode();
            }
        }

        return iRetorno;
    }

    public int aCFConfICMS51_NFCe(String pszCodigoCSTCSOSN, String pszpICMS, String pszOrigemMercadoria, String pszPercReducao, String pszGuardaValorpICMS, String pszMensagemFimCupom, String pszTotalSH, String pszValorReducao) {

        int iRetorno = -1;
        String[] szDadosAL = null;

        this.log(1, "aCFConfICMS51_NFCe(" + pszCodigoCSTCSOSN
                + ", " + pszpICMS + ", " + pszOrigemMercadoria
                + ", " + pszPercReducao + ", " + pszGuardaValorpICMS
                + ", " + pszMensagemFimCupom + ", " + pszTotalSH + ", " + pszValorReducao + ")");

        try {

            if (!iniciadoNFCe) construtorNFCe();

            nf.GerarXmlAuxiliar();

            int iVersaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
            String pFCP = "";

            if (iVersaoNT >= 400) {
                pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pFCP", 1, context);
            }

            // pTotalSH comes before the reduction value here, at index 6, and pFCP is last, at
            // index 8. The layout differs from ICMS20 even though the two share most fields.
            szDadosAL = new String[]{pszCodigoCSTCSOSN, pszpICMS, pszOrigemMercadoria, pszPercReducao, pszGuardaValorpICMS, pszMensagemFimCupom, pszTotalSH, pszValorReducao, pFCP};
            iRetorno = nf.fnConfigIcms51(szDadosAL);

            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            this.log(16, "aCFConfICMS51_NFCe [ " + iRetorno + " ]");

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "aCFConfICMS51_NFCe(" + e.getMessage(null) + ")");
                throw e;
            } else {
                this.log(16, "aCFConfICMS51_NFCe(" + e.getMessage(null) + ")");
                iRetorno = e.getCode();
            }
        }

        return iRetorno;
    }

    public int aCFConfICMS60_NFCe(String pszCodigoCSTCSOSN, String pszpICMS, String pszOrigemMercadoria, String pszMensagemFimCupom) {

        int iRetorno = -1;
        String[] szDadosAL = null;

        this.log(1, "aCFConfICMS60_NFCe(" + pszCodigoCSTCSOSN + ", " + pszpICMS + ", " + pszOrigemMercadoria + ", " + pszMensagemFimCupom + ")");

        try {
            if (!iniciadoNFCe) construtorNFCe();

            nf.GerarXmlAuxiliar();

            int iVersaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
            String pFCPSTRet = "";
            String pST = "";
            String vICMSSubstituto = "";
            String pRedBCEfet = "";
            String vBCEfet = "";
            String pICMSEfet = "";
            String vICMSEfet = "";

            // Below version 400 all seven extra fields are passed as empty strings. The array
            // keeps its eleven slots either way.
            if (iVersaoNT >= 400) {
                pST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pST", 1, context);
                vICMSSubstituto = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSSubstituto", 1, context);
                pFCPSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pFCPSTRet", 1, context);
                pRedBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pRedBCEfet", 1, context);
                vBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vBCEfet", 1, context);
                pICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pICMSEfet", 1, context);
                vICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSEfet", 1, context);
            }

            // The retained FCP percentage is placed at index 4, before pST. This is not the order
            // in which the values are read above, so the array order has to be preserved
            // independently of the lookups.
            szDadosAL = new String[]{pszCodigoCSTCSOSN, pszpICMS, pszOrigemMercadoria, pszMensagemFimCupom, pFCPSTRet, pST, vICMSSubstituto, pRedBCEfet, vBCEfet, pICMSEfet, vICMSEfet};
            iRetorno = nf.fnConfigIcms60(szDadosAL);

            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            this.log(16, "aCFConfICMS60_NFCe(" + iRetorno + ")");

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "aCFConfICMS60_NFCe(" + e.getMessage(null) + ")");
                throw e;
            } else {
                this.log(16, "aCFConfICMS60_NFCe(" + e.getMessage(null) + ")");
                iRetorno = e.getCode();
            }
        }

        return iRetorno;
    }

    public int aCFConfICMS70_NFCe(String pszCodigoCSTCSOSN, String pszpICMS, String pszOrigemMercadoria, String pszPercReducao, String pszGuardaValorpICMS, String pszMensagemFimCupom,
                                  String pszTotalSH, String pszValorReducao, String pszDescontoSH, String pszTipoDescontoSH, String pszAcrescimoSH, String pszPercReducaoSubstituto) {

        int iRetorno = -1;
        String[] szDadosAL = null;

        this.log(1, "aCFConfICMS70_NFCe(" + pszCodigoCSTCSOSN
                + ", " + pszpICMS + ", " + pszOrigemMercadoria
                + ", " + pszPercReducao + ", " + pszGuardaValorpICMS + ", " + pszMensagemFimCupom
                + ", " + pszTotalSH + ", " + pszValorReducao
                + ", " + pszDescontoSH + ", " + pszTipoDescontoSH
                + ", " + pszAcrescimoSH + ", " + pszPercReducaoSubstituto + ")");

        try {

            if (!iniciadoNFCe) construtorNFCe();

            nf.GerarXmlAuxiliar();

            int iVersaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
            String pFCP = "";
            String pFCPST = "";

            if (iVersaoNT >= 400) {
                pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCP", 1, context);
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCPST", 1, context);
            }

            // This array has fourteen slots. The twelve caller arguments come in signature order,
            // then pFCP at index 12 and pFCPST at index 13.
            szDadosAL = new String[]{pszCodigoCSTCSOSN, pszpICMS, pszOrigemMercadoria, pszPercReducao, pszGuardaValorpICMS, pszMensagemFimCupom, pszTotalSH, pszValorReducao, pszDescontoSH, pszTipoDescontoSH, pszAcrescimoSH, pszPercReducaoSubstituto, pFCP, pFCPST};
            iRetorno = nf.fnConfigIcms70(szDadosAL);

            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            this.log(16, "aCFConfICMS70_NFCe(" + iRetorno + ")");

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "aCFConfICMS70_NFCe(" + e.getMessage(null) + ")");
                throw e;
            } else {
                this.log(16, "aCFConfICMS70_NFCe(" + e.getMessage(null) + ")");
                iRetorno = e.getCode();
            }
        }

        return iRetorno;
    }

    public int aCFConfICMS90_NFCe(String pszCodigoCSTCSOSN, String pszpICMS, String pszOrigemMercadoria, String pszPercReducao, String pszGuardaValorpICMS, String pszMensagemFimCupom,
                                  String pszTotalSH, String pszValorReducao, String pszDescontoSH, String pszTipoDescontoSH, String pszAcrescimoSH, String pszPercReducaoSubstituto) {

        int iRetorno = -1;
        String[] szDadosAL = null;

        this.log(1, "aCFConfICMS90_NFCe(" + pszCodigoCSTCSOSN
                + ", " + pszpICMS + ", " + pszOrigemMercadoria
                + ", " + pszPercReducao + ", " + pszGuardaValorpICMS + ", " + pszMensagemFimCupom
                + ", " + pszTotalSH + ", " + pszValorReducao
                + ", " + pszDescontoSH + ", " + pszTipoDescontoSH
                + ", " + pszAcrescimoSH + ", " + pszPercReducaoSubstituto
                + ")");

        try {

            if (!iniciadoNFCe) construtorNFCe();

            nf.GerarXmlAuxiliar();

            int iVersaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
            String pFCP = "";
            String pFCPST = "";

            if (iVersaoNT >= 400) {
                pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCP", 1, context);
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCPST", 1, context);
            }

            // The layout is identical to ICMS70, but the FCP values are read from the ICMS90 keys
            // instead.
            szDadosAL = new String[]{pszCodigoCSTCSOSN, pszpICMS, pszOrigemMercadoria, pszPercReducao, pszGuardaValorpICMS, pszMensagemFimCupom, pszTotalSH, pszValorReducao, pszDescontoSH, pszTipoDescontoSH, pszAcrescimoSH, pszPercReducaoSubstituto, pFCP, pFCPST};
            iRetorno = nf.fnConfigIcms90(szDadosAL);

            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            this.log(16, "aCFConfICMS90_NFCe(" + iRetorno + ")");

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "aCFConfICMS90_NFCe(" + e.getMessage(null) + ")");
                throw e;
            } else {
                this.log(16, "aCFConfICMS90_NFCe(" + e.getMessage(null) + ")");
                iRetorno = e.getCode();
            }
        }

        return iRetorno;
    }

    public int aCFConfICMSPart_NFCe(String pszCodigoCSTCSOSN, String pszpICMS, String pszOrigemMercadoria, String pszPercReducao, String pszGuardaValorpICMS,
                                    String pszMensagemFimCupom, String pszTotalSH, String pszValorReducao, String pszDescontoSH,
                                    String pszTipoDescontoSH, String pszAcrescimoSH, String pszPercReducaoSubstituto) {

        int iRetorno = -1;
        String[] szDadosAL = null;

        this.log(1, "aCFConfICMSPart_NFCe(" + pszCodigoCSTCSOSN
                + ", " + pszpICMS + ", " + pszOrigemMercadoria
                + ", " + pszPercReducao + ", " + pszGuardaValorpICMS + ", " + pszMensagemFimCupom
                + ", " + pszTotalSH + ", " + pszValorReducao
                + ", " + pszDescontoSH + ", " + pszTipoDescontoSH
                + ", " + pszAcrescimoSH + ", " + pszPercReducaoSubstituto
                + ")");
        try {

            if (!iniciadoNFCe) construtorNFCe();

            nf.GerarXmlAuxiliar();

            // This group reads no FCP values whatever the note version, so the array holds only
            // the twelve caller arguments.
            szDadosAL = new String[]{pszCodigoCSTCSOSN, pszpICMS, pszOrigemMercadoria, pszPercReducao, pszGuardaValorpICMS, pszMensagemFimCupom, pszTotalSH, pszValorReducao, pszDescontoSH, pszTipoDescontoSH, pszAcrescimoSH, pszPercReducaoSubstituto};
            iRetorno = nf.fnConfigIcmsPart(szDadosAL);

            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            this.log(16, "aCFConfICMSPart_NFCe(" + iRetorno + ")");

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "aCFConfICMSPart_NFCe(" + e.getMessage(null) + ")");
                throw e;
            } else {
                this.log(16, "aCFConfICMSPart_NFCe(" + e.getMessage(null) + ")");
                iRetorno = e.getCode();
            }
        }

        return iRetorno;
    }

    public int aCFConfICMSSN101_NFCe(String pszCodigoCSTCSOSN, String pszpICMS, String pszOrigemMercadoria, String pszMensagemFimCupom) {

        int iRetorno = -1;
        String[] szDadosAL = null;

        this.log(1, "aCFConfICMSSN101_NFCe(" + pszCodigoCSTCSOSN + ", " + pszpICMS + ", " + pszOrigemMercadoria + ", " + pszMensagemFimCupom + ")");

        try {

            if (!iniciadoNFCe) construtorNFCe();

            nf.GerarXmlAuxiliar();

            // The layout is the same as ICMS40, and it is also independent of the note version.
            szDadosAL = new String[]{pszCodigoCSTCSOSN, pszpICMS, pszOrigemMercadoria, pszMensagemFimCupom};
            iRetorno = nf.fnConfigIcmsSN101(szDadosAL);

            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            this.log(16, "aCFConfICMSSN101_NFCe(" + iRetorno + ")");

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "aCFConfICMSSN101_NFCe(" + e.getMessage(null) + ")");
                throw e;
            } else {
                this.log(16, "aCFConfICMSSN101_NFCe(" + e.getMessage(null) + ")");
                iRetorno = e.getCode();
            }
        }

        return iRetorno;
    }

    public int aCFConfICMSSN102_NFCe(String pszCodigoCSTCSOSN, String pszOrigemMercadoria) {

        int iRetorno = -1;
        String[] szDadosAL = null;

        this.log(1, "aCFConfICMSSN102_NFCe(" + pszCodigoCSTCSOSN + ", " + pszOrigemMercadoria + ")");

        try {

            if (!iniciadoNFCe) construtorNFCe();

            nf.GerarXmlAuxiliar();

            // Only two fields are passed: the CST/CSOSN code and the origin of the goods.
            szDadosAL = new String[]{pszCodigoCSTCSOSN, pszOrigemMercadoria};
            iRetorno = nf.fnConfigIcmsSN102(szDadosAL);

            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            this.log(16, "aCFConfICMSSN102_NFCe(" + iRetorno + ")");

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "aCFConfICMSSN102_NFCe(" + e.getMessage(null) + ")");
                throw e;
            } else {
                this.log(16, "aCFConfICMSSN102_NFCe(" + e.getMessage(null) + ")");
                iRetorno = e.getCode();
            }
        }

        return iRetorno;
    }

    public int aCFConfICMSSN201_NFCe(String pszCodigoCSTCSOSN, String pszpICMS, String pszOrigemMercadoria, String pszPercReducao, String pszGuardaValorPISST,
                                     String pszMensagemFimCupom, String pszPercReducaoSubstituto, String pszDadoAdicional) {

        int iRetorno = -1;
        String[] szDadosAL = null;

        this.log(1, "aCFConfICMSSN201_NFCe(" + pszCodigoCSTCSOSN
                + ", " + pszpICMS + ", " + pszOrigemMercadoria
                + ", " + pszPercReducao + ", " + pszGuardaValorPISST + ", " + pszMensagemFimCupom + ", " + pszPercReducaoSubstituto
                + ", " + pszDadoAdicional + ")");

        try {

            if (!iniciadoNFCe) construtorNFCe();

            nf.GerarXmlAuxiliar();

            int iVersaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
            String pFCPST = "";

            if (iVersaoNT >= 400) {
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pFCPST", 1, context);
            }

            // The value at index 4 is pszGuardaValorPISST. It is passed on to the consumer but not
            // stored in Utils. pFCPST is last, at index 8.
            szDadosAL = new String[]{pszCodigoCSTCSOSN, pszpICMS, pszOrigemMercadoria, pszPercReducao, pszGuardaValorPISST, pszMensagemFimCupom, pszPercReducaoSubstituto, pszDadoAdicional, pFCPST};
            iRetorno = nf.fnConfigIcmsSN201(szDadosAL);

            // Even though no pICMS value is stored here, the flag is still set after a successful
            // call, exactly as in the other groups.
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            this.log(16, "aCFConfICMSSN201_NFCe(" + iRetorno + ")");

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "aCFConfICMSSN201_NFCe(" + e.getMessage(null) + ")");
                throw e;
            } else {
                this.log(16, "aCFConfICMSSN201_NFCe(" + e.getMessage(null) + ")");
                iRetorno = e.getCode();
            }
        }

        return iRetorno;
    }

}
