package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Builds the tax groups of an NFC-e item as "name" + D_CERQUILHA + "value" string arrays and
 * stores them through the inherited setters; every method here either returns 1 or throws
 * TelleviaException, never another error code.
 */
public class NFCe extends Utils
{
    private Context context;

    /**
     * Reads the sixteen ISSQN fields from configuration in the fixed order fnConfigIssqn expects;
     * only cValorImposto comes from the caller and fills slot 1.
     */
    private int fnCarregarISS(String cValorImposto)
    {
        String[] iss;
        
        try
        {
            iss = new String[16];
            iss[0] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vBC", 1, context));
            iss[1] = cValorImposto;
            iss[2] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vISSQN", 1, context));
            iss[3] = pesquisarValor("IMPOSTO\\ISSQN\\cMunFG", 1, context);
            iss[4] = pesquisarValor("IMPOSTO\\ISSQN\\cListServ", 1, context);
            iss[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vDeducao", 1, context));
            iss[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vOutro", 1, context));
            iss[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vDescIncond", 1, context));
            iss[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vDescCond", 1, context));
            iss[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vISSRet", 1, context));
            iss[10] = pesquisarValor("IMPOSTO\\ISSQN\\indISS", 1, context);
            iss[11] = pesquisarValor("IMPOSTO\\ISSQN\\cServico", 1, context);
            iss[12] = pesquisarValor("IMPOSTO\\ISSQN\\cMun", 1, context);
            iss[13] = pesquisarValor("IMPOSTO\\ISSQN\\cPais", 1, context);
            iss[14] = pesquisarValor("IMPOSTO\\ISSQN\\nProcesso", 1, context);
            iss[15] = pesquisarValor("IMPOSTO\\ISSQN\\indIncentivo", 1, context);
            
            // The ISSQN base is cleared before the group is configured, so no earlier base remains
            // alongside the new group.
            setvBCISSQN("");
            
            return fnConfigIssqn(iss);
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    // "S" carrega ISS; "T", "I", "F" ou sem indicador carregam ICMS
    private int fnCarregarImpostos(String cImposto)
    {
        try
        {
            String cImpostoTratado = fnTratarSeparadorDecimais(cImposto);
            
            if(cImpostoTratado.contains("S"))
            {
                // The rate arrives with an "S" marker and no decimal point, so the marker and any
                // dots are stripped and the result is divided by 100; for example "S0500" becomes
                // 500 / 100 and is formatted as "5.00". A value with letters besides "S" makes
                // parseDouble throw NumberFormatException, which the TelleviaException catch does
                // not handle.
                cImpostoTratado = fnFormatarValor("%.2f", (Double.parseDouble(cImpostoTratado.replace("S", "").replace(".", ""))/100));
                // ISS is read from configuration only when no ISS group is stored yet, so a group
                // set earlier is never overwritten by this call.
                if (getImpostoISS() == null)
                    fnCarregarISS(cImpostoTratado);
            }
            
            else if(cImpostoTratado.contains("T"))
            {
                // Same scaling as the "S" branch: "T1800" becomes 1800 / 100, giving "18.00",
                // which is passed on as the ICMS rate.
                cImpostoTratado = fnFormatarValor("%.2f", (Double.parseDouble(cImpostoTratado.replace("T", "").replace(".", ""))/100));
                if (getImpostoICMS() == null)
                    fnCarregarICMS(cImpostoTratado);
            }
            
            else if(cImpostoTratado.contains("I") || cImpostoTratado.contains("F"))
            {
                // "I" and "F" always load ICMS with a rate of "0.00", whatever digits come with
                // the marker.
                if (getImpostoICMS() == null)
                {
                    cImpostoTratado = "0.00";
                    fnCarregarICMS(cImpostoTratado);
                }
            }
            
            else
            {
                // With no marker the text from fnTratarSeparadorDecimais is passed as is, without
                // the divide by 100 applied to "S" and "T".
                if (getImpostoICMS() == null)
                    fnCarregarICMS(cImpostoTratado);
            }
            
            // PIS, PIS-ST, COFINS, COFINS-ST and fuel data are loaded whatever the marker was,
            // each only if its group is still empty.
            if (getImpostoPIS() == null)
                fnCarregarPIS();
            if (getImpostoPISST() == null)
                fnCarregarPISST();
            if (getImpostoCOFINS() == null)
                fnCarregarCOFINS();
            if (getImpostoCOFINSST() == null)
                fnCarregarCOFISST();
            if (getCombustivel() == null)
                fnCarregarCombustivel();
            
            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    /**
     * PIS groups are tried in a fixed order, ALIQ, QTDE, NT, then OUTR, and the first one with a
     * non-empty CST wins; later groups are not read. If no CST is set, nothing is configured and 1
     * is still returned.
     */
    private int fnCarregarPIS()
    {
        String[] pisAliq;
        String[] pisQtde;
        String[] pisNT;
        String[] pisOutro;
        
        try
        {
            pisAliq = new String[2];
            pisNT = new String[1];
            pisQtde = new String[2];
            pisOutro = new String[3];

            pisAliq[0] = pesquisarValor("IMPOSTO\\PIS\\PISALIQ\\CST", 1, context);
            if(!fnTaVazio(pisAliq[0]))
            {
                pisAliq[1] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\PIS\\PISALIQ\\pPIS", 1, context));
                
                setvBCPIS("");
                
                return fnConfigPisAliq(pisAliq);
            }
            
            pisQtde[0] = pesquisarValor("IMPOSTO\\PIS\\PISQTDE\\CST", 1, context);
            if(!fnTaVazio(pisQtde[0]))
            {
                // vAliqProd is passed as read, without decimal normalising, unlike pPIS in the
                // ALIQ and OUTR groups.
                pisQtde[1] = pesquisarValor("IMPOSTO\\PIS\\PISQTDE\\vAliqProd", 1, context);
                
                setvBCPIS("");
                
                return fnConfigPisQtde(pisQtde);
            }
            
            pisNT[0] = pesquisarValor("IMPOSTO\\PIS\\PISNT\\CST", 1, context);
            if(!fnTaVazio(pisNT[0]))
            {
                setvBCPIS("");
                
                return fnConfigPisNT(pisNT);
            }
            
            pisOutro[0] = pesquisarValor("IMPOSTO\\PIS\\PISOUTR\\CST", 1, context);
            if(!fnTaVazio(pisOutro[0]))
            {
                pisOutro[1] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\PIS\\PISOUTR\\pPIS", 1, context));
                pisOutro[2] = pesquisarValor("IMPOSTO\\PIS\\PISOUTR\\vAliqProd", 1, context);
                
                setvBCPIS("");
                
                return fnConfigPisOutr(pisOutro);
            }

            return 1;
        }
        
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    /**
     * pPIS takes precedence over vAliqProd; only one of the two slots is ever filled, and the
     * other stays null in the array passed to fnConfigPisst.
     */
    private int fnCarregarPISST()
    {
        String[] pisST;
        
        String cPPIS;
        String cVAliqProd;
        
        try
        {
            pisST = new String[2];
            
            cPPIS = pesquisarValor("IMPOSTO\\PIS\\PISST\\pPIS", 1, context);
            if(!fnTaVazio(cPPIS))
            {
                pisST[0] = fnNormalizarDecimais(cPPIS);
                
                return fnConfigPisst(pisST);
            }
            
            cVAliqProd = pesquisarValor("IMPOSTO\\PIS\\PISST\\vAliqProd", 1, context);
            if(!fnTaVazio(cVAliqProd))
            {
                pisST[1] = cVAliqProd;
                
                return fnConfigPisst(pisST);
            }

            return 1;
        }
        
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    private int fnConfImpostoCOFINS(String cTipoImposto, String cParam)
    {
        String[] cParametros;
        
        try
        {
            // The limit of 7 keeps any semicolons past the sixth field inside the last element. A
            // string with fewer fields than the chosen group reads makes the index throw
            // ArrayIndexOutOfBoundsException, which is not a TelleviaException and is not caught
            // here. String.split never returns null, so the null branch does not run.
            cParametros = cParam.split(";", 7);
            
            if(cParametros == null)
            {
                throw new TelleviaException(-99, "Erro encontrado: Valores para configuracao de impostos invalidos/nulos");
            }
            
            else if(cTipoImposto.equals("COFINSALIQ"))
            {
                // Field order for COFINSALIQ is CST;vBC;pCOFINS;vCOFINS, matching the parameters
                // of fnConfImpostoCOFINSAliq.
                return fnConfImpostoCOFINSAliq(cParametros[0], cParametros[1], cParametros[2], cParametros[3]);
            }
            
            else if(cTipoImposto.equals("COFINSQTDE"))
            {
                return fnConfImpostoCOFINSQtde(cParametros[0], cParametros[1], cParametros[2], cParametros[3]);
            }
            
            else if(cTipoImposto.equals("COFINSNT"))
            {
                return fnConfImpostoCOFINSNT(cParametros[0]);
            }
            
            else if(cTipoImposto.equals("COFINSOUTR"))
            {
                // Field order for COFINSOUTR is CST;vBC;pCOFINS;qBCProd;vAliqProd;vCOFINS.
                return fnConfImpostoCOFINSOutr(cParametros[0], cParametros[1], cParametros[2], cParametros[3], cParametros[4], cParametros[5]);
            }
            
            else
            {
                throw new TelleviaException(-99, "Erro encontrado: " + cTipoImposto + " invalido para configuracao");
            }
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    private int fnConfImpostoCOFINSAliq(String cCST, String cVBC, String cPCOFINS, String cVCOFINS)
    {
        String[] cofinsAliq;
        
        try
        {
            // Amounts are normalised before validation, so the patterns below check the normalised
            // text, not the raw input.
            cVBC = fnNormalizarDecimais(cVBC);
            cPCOFINS = fnNormalizarDecimais(cPCOFINS);
            cVCOFINS = fnNormalizarDecimais(cVCOFINS);
            
            cofinsAliq = new String[5];
            
            cofinsAliq[0] = "pszImpostoCOFINS" + Utils.D_CERQUILHA + "COFINSAliq";
            
            // CST and pCOFINS are required; vBC and vCOFINS are optional, and their slots stay
            // null when empty.
            if(fnTaVazio(cCST) || fnTaVazio(cPCOFINS))
            {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar COFINSALIQ invalidos/nulos");
            }
            
            else if(!cCST.matches("^[0-9]{2}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");
            }
            
            cofinsAliq[1] = "pszCST" + Utils.D_CERQUILHA + cCST;
            
            // The COFINS base is stored even when empty, which clears any earlier value.
            setvBCCOFINS(cVBC);
            if(!fnTaVazio(cVBC))
            {
                if(!cVBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                }
                
                cofinsAliq[2] = "pszvBC" + Utils.D_CERQUILHA + cVBC;
            }
            // The rate allows up to 3 integer digits and 2 to 4 decimals, for example "7.60" or
            // "100.0000"; the error text says pPIS although the field is pCOFINS.
            if(!cPCOFINS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: pPIS invalido");
            }
            cofinsAliq[3] = "pszpCOFINS" + Utils.D_CERQUILHA + cPCOFINS;
            
            if(!fnTaVazio(cVCOFINS))
            {
                if(!cVCOFINS.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vCOFINS invalido");
                }
                
                cofinsAliq[4] = "pszvCOFINS" + Utils.D_CERQUILHA + cVCOFINS;
            }
            
            setImpostoCOFINS(cofinsAliq);
            
            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    /**
     * The NT group carries only the CST; the base is cleared because no base applies.
     */
    private int fnConfImpostoCOFINSNT(String cCST)
    {
        String[] cofinsNT;
        
        try
        {
            cofinsNT = new String[2];
            
            cofinsNT[0] = "pszImpostoCOFINS" + Utils.D_CERQUILHA + "COFINSNT";
            
            if(fnTaVazio(cCST))
            {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar COFINSNT invalidos/nulos");
            }
            
            else if(!cCST.matches("^[0-9]{2}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");
            }
            
            cofinsNT[1] = "pszCST" + Utils.D_CERQUILHA + cCST;
            
            setvBCCOFINS("");
            
            setImpostoCOFINS(cofinsNT);
            
            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    private int fnConfImpostoCOFINSOutr(String cCST, String cVBC, String cPCOFINS, String cQBCProd, String cVAliqProd, String cVCOFINS)
    {
        String[] cofinsOutr;
        
        try
        {
            cVBC = fnNormalizarDecimais(cVBC);
            cPCOFINS = fnNormalizarDecimais(cPCOFINS);
            cQBCProd = fnNormalizarDecimais(cQBCProd);
            cVAliqProd = fnNormalizarDecimais(cVAliqProd);
            cVCOFINS = fnNormalizarDecimais(cVCOFINS);
            
            cofinsOutr = new String[7];
            
            cofinsOutr[0] = "pszImpostoCOFINS" + Utils.D_CERQUILHA + "COFINSOutr";
            
            if(fnTaVazio(cCST))
            {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar COFINSOUTR invalidos/nulos");
            }
            
            else if(!cCST.matches("^[0-9]{2}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");
            }
            
            cofinsOutr[1] = "pszCST" + Utils.D_CERQUILHA + cCST;
            
            // The base and rate are written only when pCOFINS is given; with no rate, vBC is
            // ignored and the stored base is left unchanged.
            if(!fnTaVazio(cPCOFINS))
            {
                setvBCCOFINS(cVBC);
                if(!fnTaVazio(cVBC))
                {
                    if(!cVBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                    }
                    cofinsOutr[2] = "pszvBC" + Utils.D_CERQUILHA + cVBC;
                }
                if(!cPCOFINS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: pCOFINS invalido");
                }
                cofinsOutr[3] = "pszpCOFINS" + Utils.D_CERQUILHA + cPCOFINS;
            }
            
            // qBCProd is considered only together with vAliqProd, so a quantity without a per-unit
            // rate is dropped without an error.
            if(!fnTaVazio(cVAliqProd))
            {
                if(!fnTaVazio(cQBCProd))
                {
                    // The quantity pattern requires a decimal point but allows 0 to 4 decimals, so
                    // "10." passes and "10" is rejected.
                    if(!cQBCProd.matches("^[0-9]{1,12}\\.[0-9]{0,4}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");
                    }
                    cofinsOutr[4] = "pszqBCProd" + Utils.D_CERQUILHA + cQBCProd;
                }
                if(!cVAliqProd.matches("^[0-9]{1,11}\\.[0-9]{0,4}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");
                }
                cofinsOutr[5] = "pszvAliqProd" + Utils.D_CERQUILHA + cVAliqProd;
            }
            
            if(!fnTaVazio(cVCOFINS))
            {
                if(!cVCOFINS.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vCOFINS invalido");
                }
                
                cofinsOutr[6] = "pszvCOFINS" + Utils.D_CERQUILHA + cVCOFINS;
            }
            
            setImpostoCOFINS(cofinsOutr);
            
            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    private int fnConfImpostoCOFINSQtde(String cCST, String cQBCProd, String cVAliqProd, String cVCOFINS)
    {
        String[] cofinsQtde;
        
        try
        {
            cQBCProd = fnNormalizarDecimais(cQBCProd);
            cVAliqProd = fnNormalizarDecimais(cVAliqProd);
            cVCOFINS = fnNormalizarDecimais(cVCOFINS);
            
            cofinsQtde = new String[5];
            
            cofinsQtde[0] = "pszImpostoCOFINS" + Utils.D_CERQUILHA + "COFINSQtde";
            
            // vAliqProd is required here, unlike in the OUTR group; qBCProd and vCOFINS are
            // optional.
            if(fnTaVazio(cCST) || fnTaVazio(cVAliqProd))
            {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar COFINSQTDE invalidos/nulos");
            }
            
            else if(!cCST.matches("^[0-9]{2}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");
            }
            
            cofinsQtde[1] = "pszCST" + Utils.D_CERQUILHA + cCST;
            
            if(!fnTaVazio(cQBCProd))
            {
                if(!cQBCProd.matches("^[0-9]{1,12}\\.[0-9]{0,4}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");
                }
                
                cofinsQtde[2] = "pszqBCProd" + Utils.D_CERQUILHA + cQBCProd;
            }
            if(!cVAliqProd.matches("^[0-9]{1,11}\\.[0-9]{0,4}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");
            }
            cofinsQtde[3] = "pszvAliqProd" + Utils.D_CERQUILHA + cVAliqProd;
            
            if(!fnTaVazio(cVCOFINS))
            {
                if(!cVCOFINS.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vCOFINS invalido");
                }
                
                cofinsQtde[4] = "pszvCOFINS" + Utils.D_CERQUILHA + cVCOFINS;
            }
            
            // Quantity-based COFINS has no value base, so the stored base is cleared after the
            // group is built.
            setvBCCOFINS("");
            
            setImpostoCOFINS(cofinsQtde);
            
            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    private int fnConfImpostoICMS(String cTipoImposto, String cParam)
    {
        String[] cParametros;
        
        int nRetorno;
        
        try
        {
            // The limit of 24 covers ICMS90, which reads the most fields (23); fewer fields than
            // the chosen group reads make the index throw ArrayIndexOutOfBoundsException.
            cParametros = cParam.split(";", 24);
            
            if(cParametros == null)
            {
                throw new TelleviaException(-99, "Erro encontrado: Valores para configuracao de impostos invalidos/nulos");
            }
            
            else if(cTipoImposto.equals("ICMS00"))
            {
                nRetorno = fnConfImpostoICMS00(cParametros[0], cParametros[1], cParametros[2], cParametros[3], cParametros[4], cParametros[5], cParametros[6], cParametros[7]);
            }
            
            else if(cTipoImposto.equals("ICMS02"))
            {
                nRetorno = fnConfImpostoICMS02(cParametros[0], cParametros[1], cParametros[2], cParametros[3]);
            }
            
            else if(cTipoImposto.equals("ICMS15"))
            {
                nRetorno = fnConfImpostoICMS15(cParametros[0], cParametros[1], cParametros[2], cParametros[3], cParametros[4], cParametros[5]);
            }
            
            else if(cTipoImposto.equals("ICMS20"))
            {
                nRetorno = fnConfImpostoICMS20(cParametros[0], cParametros[1], cParametros[2], cParametros[3], cParametros[4], cParametros[5], cParametros[6], cParametros[7], cParametros[8], cParametros[9], cParametros[10], cParametros[11]);
            }
            
            else if(cTipoImposto.equals("ICMS40"))
            {
                nRetorno = fnConfImpostoICMS40(cParametros[0], cParametros[1], cParametros[2], cParametros[3]);
            }
            
            else if(cTipoImposto.equals("ICMS53"))
            {
                nRetorno = fnConfImpostoICMS53(cParametros[0], cParametros[1], cParametros[2], cParametros[3]);
            }
            
            else if(cTipoImposto.equals("ICMS60"))
            {
                nRetorno = fnConfImpostoICMS60(cParametros[0], cParametros[1], cParametros[2], cParametros[3], cParametros[4], cParametros[5], cParametros[6], cParametros[7], cParametros[8], cParametros[9], cParametros[10], cParametros[11], cParametros[12]);
            }
            
            else if(cTipoImposto.equals("ICMS61"))
            {
                nRetorno = fnConfImpostoICMS61(cParametros[0], cParametros[1], cParametros[2], cParametros[3], cParametros[4]);
            }
            
            else if(cTipoImposto.equals("ICMS90"))
            {
                nRetorno = fnConfImpostoICMS90(cParametros[0], cParametros[1], cParametros[2], cParametros[3], cParametros[4], cParametros[5], cParametros[6], cParametros[7], cParametros[8], cParametros[9], cParametros[10], cParametros[11], cParametros[12], cParametros[13], cParametros[14], cParametros[15], cParametros[16], cParametros[17], cParametros[18], cParametros[19], cParametros[20], cParametros[21], cParametros[22]);
            }
            
            else if(cTipoImposto.equals("ICMSSN102"))
            {
                nRetorno = fnConfImpostoICMSSN102(cParametros[0], cParametros[1]);
            }
            
            else if(cTipoImposto.equals("ICMSSN500"))
            {
                nRetorno = fnConfImpostoICMSSN500(cParametros[0], cParametros[1], cParametros[2], cParametros[3], cParametros[4], cParametros[5], cParametros[6], cParametros[7], cParametros[8], cParametros[9], cParametros[10], cParametros[11], cParametros[12]);
            }
            
            else if(cTipoImposto.equals("ICMSSN900"))
            {
                nRetorno = fnConfImpostoICMSSN900(cParametros[0], cParametros[1], cParametros[2], cParametros[3], cParametros[4], cParametros[5], cParametros[6], cParametros[7], cParametros[8], cParametros[9], cParametros[10], cParametros[11], cParametros[12], cParametros[13], cParametros[14], cParametros[15], cParametros[16], cParametros[17]);
            }
            
            else
            {
                throw new TelleviaException(-99, "Erro encontrado: " + cTipoImposto + " invalido para configuracao");
            }
            
            // Any successful ICMS configuration clears the ISSQN base; a TelleviaException thrown by
            // a group function skips this step.
            setvBCISSQN("");
            
            return nRetorno;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    private int fnConfImpostoICMS00(String cOrig, String cCST, String cModBC, String cVBC, String cPICMS, String cVICMS, String cPFCP, String cVFCP)
    {
        String[] icms00;
        
        String cVersaoNT;
        
        try
        {
            // The NT version is read first because it decides whether FCP fields are accepted; a
            // non-numeric value makes Integer.parseInt throw NumberFormatException.
            cVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
            
            cVBC = fnNormalizarDecimais(cVBC);
            cPICMS = fnNormalizarDecimais(cPICMS);
            cVICMS = fnNormalizarDecimais(cVICMS);
            cPFCP = fnNormalizarDecimais(cPFCP);
            cVFCP = fnNormalizarDecimais(cVFCP);
            
            icms00 = new String[10];
            
            // Slot 0 always marks the tax as configured and slot 1 names the group, whatever the
            // optional fields hold.
            icms00[0] = "ConfImposto" + Utils.D_CERQUILHA + "1";
            icms00[1] = "ImpostoICMS" + Utils.D_CERQUILHA + "ICMS00";
            
            // orig, CST, modBC and pICMS are required; vBC, vICMS, pFCP and vFCP are optional and
            // leave null slots when empty.
            if(fnTaVazio(cOrig) || fnTaVazio(cCST) || fnTaVazio(cModBC) || fnTaVazio(cPICMS))
            {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS00 invalidos/nulos");
            }
            
            else if(!cOrig.matches("^[0-9]$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: orig invalido");
            }
            
            icms00[2] = "orig" + Utils.D_CERQUILHA + cOrig;
            
            if(!cCST.matches("^[0-9]{2}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");
            }
            
            icms00[3] = "CST" + Utils.D_CERQUILHA + cCST;
            
            if(!cModBC.matches("^[0-9]$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: modBC invalido");
            }
            
            icms00[4] = "modBC" + Utils.D_CERQUILHA + cModBC;
            
            // The ICMS base is stored before it is validated, so an invalid vBC is kept as the
            // base even though the exception stops the group from being set.
            setvBCICMS(cVBC);
            if(!fnTaVazio(cVBC))
            {
                // Monetary values allow 1 to 13 integer digits and exactly 2 decimals, for example
                // "1234.50".
                if(!cVBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                }
                
                icms00[5] = "vBC" + Utils.D_CERQUILHA + cVBC;
            }
            
            if(!cPICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");
            }
            
            icms00[6] = "pICMS" + Utils.D_CERQUILHA + cPICMS;
            if(!fnTaVazio(cVICMS))
            {
                if(!cVICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
                }
                
                icms00[7] = "vICMS" + Utils.D_CERQUILHA + cVICMS;
            }
            
            // pFCP e vFCP apenas a partir da versao 400 da NT
            if(Integer.parseInt(cVersaoNT) >= 400)
            {
                // Below version 400, pFCP and vFCP are ignored without validation or error and
                // slots 8 and 9 stay null.
                if(!fnTaVazio(cPFCP))
                {
                    if(!cPFCP.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: pFCP invalido");
                    }
                    
                    icms00[8] = "pFCP" + Utils.D_CERQUILHA + cPFCP;
                }
                
                if(!fnTaVazio(cVFCP))
                {
                    if(!cVFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: vFCP invalido");
                    }
                    
                    icms00[9] = "vFCP" + Utils.D_CERQUILHA + cVFCP;
                }
            }
            
            setImpostoICMS(icms00);
            
            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

}
