package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils
{
	private Context context;

	//----------------------------------------------------Métodos Privados----------------------------------------------------//

	/*
	 * Função: fnConfImpostoICMS90
	 */
	private int fnConfImpostoICMS90(String pszorig, String pszCST, String pszmodBC, String pszvBC,
			String pszpRedBC, String pszpICMS, String pszvICMS, String pszvBCFCP, String pszpFCP,
			String pszvFCP, String pszmodBCST, String pszpMVAST, String pszpRedBCST,
			String pszvBCST, String pszpICMSST, String pszvICMSST, String pszvBCFCPST, 
			String pszpFCPST, String pszvFCPST, String pszvICMSDeson, String pszmotDesICMS, 
			String pszpCredSN, String pszvCredICMSSN) throws TelleviaException 
	{
		// Cada campo tem posicao fixa no array; campos nao informados ficam nulos
		String[] arrayICMS = new String[14];
		// Read from configuration as text; compared numerically against 400 to enable fields of
		// the newer layout.
		String versaoNT;
		//======================================================================================//

		try
		{
			versaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);

			// Decimals are normalized before any regex test, since every value pattern requires a
			// '.' separator; orig, CST and modBC are codes and are not normalized.
			pszvBC = fnNormalizarDecimais(pszvBC);
			pszpRedBC = fnNormalizarDecimais(pszpRedBC);
			pszpICMS = fnNormalizarDecimais(pszpICMS);
			pszvICMS = fnNormalizarDecimais(pszvICMS);
			pszvBCFCP = fnNormalizarDecimais(pszvBCFCP);
			pszpFCP = fnNormalizarDecimais(pszpFCP);
			pszvFCP = fnNormalizarDecimais(pszvFCP);
			pszvICMSDeson = fnNormalizarDecimais(pszvICMSDeson);

			arrayICMS[0] = "ConfImposto" + D_CERQUILHA + "1";
			arrayICMS[1] = "ImpostoICMS" + D_CERQUILHA + "ICMS90";

			if (fnTaVazio(pszorig) || fnTaVazio(pszCST))
			{
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS90 invalidos/nulos");
			}

			if(!pszorig.matches("^[0-9]$"))
			{
				throw new TelleviaException(-99, "Erro encontrado: orig invalido");
			}
			else
			{
				arrayICMS[2] = "orig" + D_CERQUILHA + pszorig;
			}

			if(!pszCST.matches("^[0-9]{2}$"))
			{
				throw new TelleviaException(-99, "Erro encontrado: CST invalido");
			}
			else
			{
				arrayICMS[3] = "CST" + D_CERQUILHA + pszCST;
			}

			// modBC and pICMS together switch the ICMS block on; if either is empty the whole
			// block, vBC included, is skipped and the stored ICMS base is cleared.
			if (fnTaVazio(pszmodBC) || fnTaVazio(pszpICMS))
			{	
				setvBCICMS("");
			}
			else
			{
				if(!pszmodBC.matches("^[0-9]$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: modBC invalido");
				}
				else
				{
					arrayICMS[4] = "modBC" + D_CERQUILHA + pszmodBC;

					// The base is stored before vBC is format-checked, so an invalid vBC still
					// replaces the stored value before the exception is thrown.
					setvBCICMS(pszvBC);
				}

				if (!fnTaVazio(pszvBC))
				{
					// Monetary values: 1 to 13 integer digits and exactly 2 decimals, e.g.
					// "1500.00" passes, "1500.5" does not.
					if(!pszvBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
					}
					else
					{
						arrayICMS[5] = "vBC" + D_CERQUILHA + pszvBC;
					}
				}

				if(!fnTaVazio(pszpRedBC))
				{
					// Percentages: 1 to 3 integer digits and 2 to 4 decimals, e.g. "18.00" and
					// "12.3456" pass.
					if(!pszpRedBC.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: pRedBC invalido");
					}
					else
					{
						arrayICMS[6] = "pRedBC" + D_CERQUILHA + pszpRedBC;
					}
				}

				if(!pszpICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");
				}
				else
				{
					arrayICMS[7] = "pICMS" + D_CERQUILHA + pszpICMS;
				}

				if(!fnTaVazio(pszvICMS))
				{
					if(!pszvICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
					}
					else
					{
						arrayICMS[8] = "vICMS" + D_CERQUILHA + pszvICMS;
					}
				}
			}

			// versaoNT is parsed here, not when it is read, so a non-numeric configured value
			// surfaces as NumberFormatException only at this point; FCP fields are ignored
			// entirely below version 400.
			if(Integer.parseInt(versaoNT) >= 400)
			{
				// The FCP group is written only when pFCP is present; vBCFCP and vFCP given
				// without pFCP are dropped silently.
				if (!fnTaVazio(pszpFCP))
				{	
					if(!fnTaVazio(pszvBCFCP))
					{
						if(!pszvBCFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
						{
							throw new TelleviaException(-99, "Erro encontrado: vBCFCP invalido");
						}
						else
						{
							arrayICMS[9] = "vBCFCP" + D_CERQUILHA + pszvBCFCP;
						}
					}

					if(!pszpFCP.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: pFCP invalido");
					}
					else
					{
						arrayICMS[10] = "pFCP" + D_CERQUILHA + pszpFCP;
					}

					if(!fnTaVazio(pszvFCP))
					{
						if(!pszvFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
						{
							throw new TelleviaException(-99, "Erro encontrado: vFCP invalido");
						}
						else
						{
							arrayICMS[11] = "vFCP" + D_CERQUILHA + pszvFCP;
						}
					}
				}
			}

			// Desoneration needs both value and reason; with only one of them, neither is written.
			if(!fnTaVazio(pszvICMSDeson) && !fnTaVazio(pszmotDesICMS))
			{	
				if(!pszvICMSDeson.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: vICMSDeson invalido");
				}
				else
				{
					arrayICMS[12] = "vICMSDeson" + D_CERQUILHA + pszvICMSDeson;
				}

				if(!pszmotDesICMS.matches("^[0-9]{1,2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: motDesICMS invalido");
				}
				else
				{
					arrayICMS[13] = "motDesICMS" + D_CERQUILHA + pszmotDesICMS;
				}
			}

			// Unset positions stay null in the array; setImpostoICMS receives the fixed 14-slot
			// layout.
			setImpostoICMS(arrayICMS);
		}
		catch(TelleviaException e) 
		{ 
			throw e;
		}

		// Always returns 1; every failure is reported by exception instead.
		return 1;
	}

	/*
	 * Função: fnConfImpostoICMSSN102
	 */
	private int fnConfImpostoICMSSN102(String pszorig, String pszCSOSN) 
			throws TelleviaException 
			{
		// Slot 2 stays null when fnValidarParametro rejects orig, since that case raises no error.
		String[] arrayICMS = new String[4];
		//======================================================================================//

		try
		{
			arrayICMS[0] = "ConfImposto" + D_CERQUILHA + "1";
			arrayICMS[1] = "ImpostoICMS" + D_CERQUILHA + "ICMSSN102";

			if (fnTaVazio(pszorig) || fnTaVazio(pszCSOSN))
			{
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMSSN102 invalidos/nulos");
			}	

			if(fnValidarParametro(pszorig, 1, 1)) 
			{
				if(!pszorig.matches("^[0-9]$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: orig invalido");
				}
				else
				{
					arrayICMS[2] = "orig" + D_CERQUILHA + pszorig;
				}
			}

			if(!pszCSOSN.matches("^[0-9]{3}$"))
			{
				throw new TelleviaException(-99, "Erro encontrado: CSOSN invalido");
			}
			else
			{
				arrayICMS[3] = "CSOSN" + D_CERQUILHA + pszCSOSN;
			}

			// Simples Nacional CSOSN 102 has no ICMS base, so any previous base is cleared.
			setvBCICMS("");

			setImpostoICMS(arrayICMS);
		}
		catch(TelleviaException e) 
		{ 
			throw e;
		}

		return 1;
	}

	/*
	 * Função: fnConfImpostoICMSSN500
	 */
	private int fnConfImpostoICMSSN500(String pszorig, String pszCSOSN, String pszvBCSTRet, String pszpST, String pszvICMSSTRet,
			String pszvBCFCPSTRet, String pszpFCPSTRet, String pszvFCPSTRet, String pszpRedBCEfet, String pszvBCEfet, 
			String pszpICMSEfet, String pszvICMSEfet, String pszvICMSSubstituto) 
					throws TelleviaException 
	{
		String[] arrayICMS = new String[15];
		String versaoNT;
		//======================================================================================//

		try
		{
			versaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);

			pszvBCSTRet = fnNormalizarDecimais(pszvBCSTRet);
			pszpST = fnNormalizarDecimais(pszpST);
			pszvICMSSubstituto = fnNormalizarDecimais(pszvICMSSubstituto);
			pszvICMSSTRet = fnNormalizarDecimais(pszvICMSSTRet);
			pszvBCFCPSTRet = fnNormalizarDecimais(pszvBCFCPSTRet);
			pszpFCPSTRet = fnNormalizarDecimais(pszpFCPSTRet);
			pszvFCPSTRet = fnNormalizarDecimais(pszvFCPSTRet);
			pszpRedBCEfet = fnNormalizarDecimais(pszpRedBCEfet);
			pszvBCEfet = fnNormalizarDecimais(pszvBCEfet);
			pszpICMSEfet = fnNormalizarDecimais(pszpICMSEfet);
			pszvICMSEfet = fnNormalizarDecimais(pszvICMSEfet);

			arrayICMS[0] = "ConfImposto" + D_CERQUILHA + "1";
			arrayICMS[1] = "ImpostoICMS" + D_CERQUILHA + "ICMSSN500";

			if (fnTaVazio(pszorig) || fnTaVazio(pszCSOSN))
			{
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMSSN500 invalidos/nulos");
			}	

			if(!pszorig.matches("^[0-9]$"))
			{
				throw new TelleviaException(-99, "Erro encontrado: orig invalido");
			}
			else
			{
				arrayICMS[2] = "orig" + D_CERQUILHA + pszorig;
			}

			if(!pszCSOSN.matches("^[0-9]{3}$"))
			{
				throw new TelleviaException(-99, "Erro encontrado: CSOSN invalido");
			}
			else
			{
				arrayICMS[3] = "CSOSN" + D_CERQUILHA + pszCSOSN;
			}

			// Any one of the four retained-ST values turns the group on, and then vBCSTRet and
			// vICMSSTRet become mandatory; a null field here would throw NullPointerException from
			// matches.
			if (!fnTaVazio(pszvBCSTRet) || !fnTaVazio(pszpST) || !fnTaVazio(pszvICMSSubstituto) || !fnTaVazio(pszvICMSSTRet)) 
			{
				if(!pszvBCSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: vBCSTRet invalido");
				}
				else
				{
					arrayICMS[4] = "vBCSTRet" + D_CERQUILHA + pszvBCSTRet;
				}

				// pST is checked only from version 400 on; below it the value is ignored even if
				// malformed.
				if(Integer.parseInt(versaoNT) >= 400)
				{
					if(!pszpST.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: pST invalido");
					}
					else
					{
						arrayICMS[5] = "pST" + D_CERQUILHA + pszpST;
					}
				}

				// Unlike its neighbours, vICMSSubstituto is optional: a malformed value is left
				// out without error.
				if(pszvICMSSubstituto.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
				{
					arrayICMS[6] = "vICMSSubstituto" + D_CERQUILHA + pszvICMSSubstituto;
				}

				if(!pszvICMSSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: vICMSSTRet invalido");
				}
				else
				{
					arrayICMS[7] = "vICMSSTRet" + D_CERQUILHA + pszvICMSSTRet;
				}
			}

			// Both the FCP-ST retained group and the effective-value group exist only from version
			// 400; in each, one filled field makes all of its fields mandatory.
			if(Integer.parseInt(versaoNT) >= 400)
			{
				if (!fnTaVazio(pszvBCFCPSTRet) || !fnTaVazio(pszpFCPSTRet) || !fnTaVazio(pszvFCPSTRet)) 
				{
					if(!pszvBCFCPSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vBCFCPSTRet invalido");
					}
					else
					{
						arrayICMS[8] = "vBCFCPSTRet" + D_CERQUILHA + pszvBCFCPSTRet;
					}

					if(!pszpFCPSTRet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: pFCPSTRet invalido");
					}
					else
					{
						arrayICMS[9] = "pFCPSTRet" + D_CERQUILHA + pszpFCPSTRet;
					}

					if(!pszvFCPSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vFCPSTRet invalido");
					}
					else
					{
						arrayICMS[10] = "vFCPSTRet" + D_CERQUILHA + pszvFCPSTRet;
					}
				}

				if (!fnTaVazio(pszpRedBCEfet) || !fnTaVazio(pszvBCEfet) || !fnTaVazio(pszpICMSEfet) || !fnTaVazio(pszvICMSEfet)) 
				{	
					if(!pszpRedBCEfet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: pRedBCEfet invalido");
					}
					else
					{
						arrayICMS[11] = "pRedBCEfet" + D_CERQUILHA + pszpRedBCEfet;
					}

					if(!pszvBCEfet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vBCEfet invalido");
					}
					else
					{
						arrayICMS[12] = "vBCEfet" + D_CERQUILHA + pszvBCEfet;
					}

					if(!pszpICMSEfet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: pICMSEfet invalido");
					}
					else
					{
						arrayICMS[13] = "pICMSEfet" + D_CERQUILHA + pszpICMSEfet;
					}

					if(!pszvICMSEfet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vICMSEfet invalido");
					}
					else
					{
						arrayICMS[14] = "vICMSEfet" + D_CERQUILHA + pszvICMSEfet;
					}
				}
			}

			// CSOSN 500 carries no own ICMS base, so any previous base is cleared.
			setvBCICMS("");

			setImpostoICMS(arrayICMS);
		}
		catch(TelleviaException e) 
		{ 
			throw e;
		}

		return 1;
	}

	/*
	 * Função: fnConfImpostoICMSSN900
	 */
	private int fnConfImpostoICMSSN900(String pszorig, String pszCSOSN, String pszmodBC, String pszvBC, String pszpRedBC,
			String pszpICMS, String pszvICMS, String pszmodBCST, String pszpMVAST, String pszpRedBCST, String pszvBCST,
			String pszpICMSST, String pszvICMSST, String pszvBCFCPST, String pszpFCPST, String pszvFCPST, String pszpCredSN, 
			String pszvCredICMSSN) 
					throws TelleviaException 
	{
		String[] arrayICMS = new String[11];
		//======================================================================================//

		try
		{
			// The returned version is discarded; the configuration key is still read.
			pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);

			pszvBC = fnNormalizarDecimais(pszvBC);
			pszpRedBC = fnNormalizarDecimais(pszpRedBC);
			pszpICMS = fnNormalizarDecimais(pszpICMS);
			pszvICMS = fnNormalizarDecimais(pszvICMS);
			pszpCredSN = fnNormalizarDecimais(pszpCredSN);
			pszvCredICMSSN = fnNormalizarDecimais(pszvCredICMSSN);

			arrayICMS[0] = "ConfImposto" + D_CERQUILHA + "1";
			arrayICMS[1] = "ImpostoICMS" + D_CERQUILHA + "ICMSSN900";

			if (fnTaVazio(pszorig) || fnTaVazio(pszCSOSN))
			{
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMSSN900 invalidos/nulos");
			}	

			if(!pszorig.matches("^[0-9]$"))
			{
				throw new TelleviaException(-99, "Erro encontrado: orig invalido");
			}
			else
			{
				arrayICMS[2] = "orig" + D_CERQUILHA + pszorig;
			}

			if(!pszCSOSN.matches("^[0-9]{3}$"))
			{
				throw new TelleviaException(-99, "Erro encontrado: CSOSN invalido");
			}
			else
			{
				arrayICMS[3] = "CSOSN" + D_CERQUILHA + pszCSOSN;
			}

			if (fnTaVazio(pszmodBC) || fnTaVazio(pszpICMS))
			{	
				setvBCICMS("");
			}
			else
			{
				if(!pszmodBC.matches("^[0-9]$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: modBC invalido");
				}
				else
				{
					arrayICMS[4] = "modBC" + D_CERQUILHA + pszmodBC;

					setvBCICMS(pszvBC);
				}

				if (!fnTaVazio(pszvBC))
				{
					if(!pszvBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
					}
					else
					{
						arrayICMS[5] = "vBC" + D_CERQUILHA + pszvBC;
					}
				}

				if(!fnTaVazio(pszpRedBC))
				{
					if(!pszpRedBC.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: pRedBC invalido");
					}
					else
					{
						arrayICMS[6] = "pRedBC" + D_CERQUILHA + pszpRedBC;
					}
				}

				if(!pszpICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");
				}
				else
				{
					arrayICMS[7] = "pICMS" + D_CERQUILHA + pszpICMS;
				}

				// vICMS must also pass fnValidarParametro(1, 16); if it fails, vICMS is omitted
				// without an error.
				if(!fnTaVazio(pszvICMS) && fnValidarParametro(pszvICMS, 1, 16))
				{
					if(!pszvICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
					}
					else
					{
						arrayICMS[8] = "vICMS" + D_CERQUILHA + pszvICMS;
					}
				}
			}

			// Credit is written only when both pCredSN and vCredICMSSN are given; their length
			// limits are 1 to 9 and 1 to 16.
			if(!fnTaVazio(pszpCredSN) && !fnTaVazio(pszvCredICMSSN))
			{
				if(fnValidarParametro(pszpCredSN, 1, 9))
				{
					arrayICMS[9] = "pCredSN" + D_CERQUILHA + pszpCredSN;
				}
				else
				{
					throw new TelleviaException(-99, "Erro encontrado: pCredSN invalido");
				}

				if(fnValidarParametro(pszvCredICMSSN, 1, 16))
				{
					arrayICMS[10] = "vCredICMSSN" + D_CERQUILHA + pszvCredICMSSN;
				}
				else
				{
					throw new TelleviaException(-99, "Erro encontrado: vCredICMSSN invalido");
				}
			}

			setImpostoICMS(arrayICMS);
		}
		catch(TelleviaException e) 
		{ 
			throw e;
		}

		return 1;
	}

	/*
	 * Função: fnConfImpostoISSQN
	 */
	private int fnConfImpostoISSQN(String pszValores) 
			throws TelleviaException 
	{
		String[] arrayAux;
		//======================================================================================//		 

		try
		{
			// The limit of 17 keeps any extra ';' inside the last element; fewer than 16 fields
			// makes the index arrays below throw ArrayIndexOutOfBoundsException, which the
			// TelleviaException catch does not intercept.
			arrayAux = pszValores.split(";", 17);

			// Fields are passed strictly by position: vBC, vAliq, vISSQN, cMunFG, cListServ,
			// vDeducao, vOutro, vDescIncond, vDescCond, vISSRet, indISS, cServico, cMun, cPais,
			// nProcesso, indIncentivo.
			int result = fnConfImpostoISSQN(arrayAux[0], arrayAux[1], arrayAux[2], arrayAux[3], arrayAux[4], arrayAux[5], arrayAux[6], arrayAux[7], 
					arrayAux[8], arrayAux[9], arrayAux[10], arrayAux[11], arrayAux[12], arrayAux[13], arrayAux[14], arrayAux[15]);

			// This runs after the ISSQN overload, which sets the ISSQN base; it clears the ICMS
			// base so an item does not carry both.
			setvBCICMS("");

			return result;
		}
		catch(TelleviaException e) 
		{ 
			throw e;
		}
	}

	private int fnConfImpostoISSQN(String pszvBC, String pszvAliq, String pszvISSQN, String pszcMunFG,
			String pszcListServ, String pszvDeducao, String pszvOutro, String pszvDescIncond, String pszvDescCond,
			String pszvISSRet, String pszindISS, String pszcServico, String pszcMun, String pszcPais,
			String pszNProcesso, String pszindIncentivo) throws TelleviaException 
	{
		String[] arrayISSQN = new String[18];
		//======================================================================================//		 

		try
		{
			pszvBC = fnNormalizarDecimais(pszvBC);
			pszvAliq = fnNormalizarDecimais(pszvAliq);
			pszvISSQN = fnNormalizarDecimais(pszvISSQN);
			pszvDeducao = fnNormalizarDecimais(pszvDeducao);
			pszvOutro = fnNormalizarDecimais(pszvOutro);
			pszvDescIncond = fnNormalizarDecimais(pszvDescIncond);
			pszvDescCond = fnNormalizarDecimais(pszvDescCond);
			pszvISSRet = fnNormalizarDecimais(pszvISSRet);

			arrayISSQN[0] = "ConfImposto" + D_CERQUILHA + "1";
			arrayISSQN[1] = "pszImpostoISS" + D_CERQUILHA + "ISSQN";

			// vAliq, cMunFG, cListServ, indISS and indIncentivo are mandatory; everything else is
			// optional but format-checked when present.
			if (fnTaVazio(pszvAliq) || fnTaVazio(pszcMunFG) || fnTaVazio(pszcListServ) ||
					fnTaVazio(pszindISS) || fnTaVazio(pszindIncentivo))
			{
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ISSQN invalidos/nulos");
			}	

			// The ISSQN base is stored before it is validated, so a rejected vBC still replaces
			// the stored base.
			setvBCISSQN(pszvBC);
			if (!fnTaVazio(pszvBC))
			{
				if (!pszvBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
				}
				else
				{
					arrayISSQN[2] = "pszvBC" + D_CERQUILHA + pszvBC;
				}
			}

			if (!pszvAliq.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
			{
				throw new TelleviaException(-99, "Erro encontrado: vAliq invalido");
			}
			else
			{
				arrayISSQN[3] = "pszvAliq" + D_CERQUILHA + pszvAliq;
			}

			if (!fnTaVazio(pszvISSQN))
			{
				if (!pszvISSQN.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: vISSQN invalido");
				}
				else
				{
					arrayISSQN[4] = "pszvISSQN" + D_CERQUILHA + pszvISSQN;
				}
			}

			// Municipality codes are exactly 7 digits; country codes (cPais) exactly 4.
			if (!pszcMunFG.matches("^[0-9]{7}$"))
			{
				throw new TelleviaException(-99, "Erro encontrado: cMunFG invalido");
			}
			else
			{
				arrayISSQN[5] = "pszcMunFG" + D_CERQUILHA + pszcMunFG;
			}

			// Any 5 characters are accepted, not only digits.
			if (!pszcListServ.matches("^.{5}$"))
			{
				throw new TelleviaException(-99, "Erro encontrado: cListServ invalido");
			}
			else
			{
				arrayISSQN[6] = "pszcListServ" + D_CERQUILHA + pszcListServ;
			}

			if (!fnTaVazio(pszvDeducao))
			{
				if (!pszvDeducao.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: vDeducao invalido");
				}
				else
				{
					arrayISSQN[7] = "pszvDeducao" + D_CERQUILHA + pszvDeducao;
				}
			}

			if (!fnTaVazio(pszvOutro))
			{
				if (!pszvOutro.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: vOutro invalido");
				}
				else
				{
					arrayISSQN[8] = "pszvOutro" + D_CERQUILHA + pszvOutro;
				}
			}

			if (!fnTaVazio(pszvDescIncond))
			{
				if (!pszvDescIncond.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: vDescIncond invalido");
				}
				else
				{
					arrayISSQN[9] = "pszvDescIncond" + D_CERQUILHA + pszvDescIncond;
				}
			}

			if (!fnTaVazio(pszvDescCond))
			{
				if (!pszvDescCond.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: vDescCond invalido");
				}
				else
				{
					arrayISSQN[10] = "pszvDescCond" + D_CERQUILHA + pszvDescCond;
				}
			}

			if (!fnTaVazio(pszvISSRet))
			{
				if (!pszvISSRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: vISSRet invalido");
				}
				else
				{
					arrayISSQN[11] = "pszvISSRet" + D_CERQUILHA + pszvISSRet;
				}
			}

			if (!pszindISS.matches("^[0-9]{1,2}$"))
			{
				throw new TelleviaException(-99, "Erro encontrado: indISS invalido");
			}
			else
			{
				arrayISSQN[12] = "pszindISS" + D_CERQUILHA + pszindISS;
			}

			if (!fnTaVazio(pszcServico))
			{
				if (!pszcServico.matches("^.{1,20}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: cServico invalido");
				}
				else
				{
					arrayISSQN[13] = "pszcServico" + D_CERQUILHA + pszcServico;
				}
			}

			if (!fnTaVazio(pszcMun))
			{
				if (!pszcMun.matches("^[0-9]{7}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: cMun invalido");
				}
				else
				{
					arrayISSQN[14] = "pszcMun" + D_CERQUILHA + pszcMun;
				}
			}

			if (!fnTaVazio(pszcPais))
			{
				if (!pszcPais.matches("^[0-9]{4}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: cPais invalido");
				}
				else
				{
					arrayISSQN[15] = "pszcPais" + D_CERQUILHA + pszcPais;
				}
			}

			if (!fnTaVazio(pszNProcesso))
			{
				if (!pszNProcesso.matches("^.{1,30}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: nProcesso invalido");
				}
				else
				{
					// Key spelling here is "psznProcesso" with lowercase n, unlike the parameter
					// name.
					arrayISSQN[16] = "psznProcesso" + D_CERQUILHA + pszNProcesso;
				}
			}

			if (!pszindIncentivo.matches("^[0-9]$"))
			{
				throw new TelleviaException(-99, "Erro encontrado: indIncentivo invalido");
			}
			else
			{
				arrayISSQN[17] = "pszindIncentivo" + D_CERQUILHA + pszindIncentivo;
			}

			setImpostoISS(arrayISSQN);
		}
		catch(TelleviaException e) 
		{
			throw e;
		}

		return 1;
	}

	/*
	 * Função: fnConfImpostoPIS
	 */
	private int fnConfImpostoPIS(String pszImposto, String pszValores) 
			throws TelleviaException 
	{
		String []arrayAux;
		int retorno;
		//======================================================================================//

		try
		{
			// The limit of 7 keeps extra ';' inside the last field; split never yields null, so
			// the null check below never fires, while too few fields throw
			// ArrayIndexOutOfBoundsException from the indexing below.
			arrayAux = pszValores.split(";", 7);

			if (arrayAux == null)
			{
				throw new TelleviaException(-99, "Erro encontrado: Valores para configuracao de impostos invalidos/nulos");
			}

			// The tax kind selects how many leading fields are read: 4 for PISALIQ and PISQTDE, 1
			// for PISNT, 6 for PISOUTR; unused fields are ignored.
			if(pszImposto.equals("PISALIQ"))
			{
				retorno = fnConfImpostoPISAliq(arrayAux[0], arrayAux[1], arrayAux[2], arrayAux[3]);
			}
			else if(pszImposto.equals("PISQTDE"))
			{
				retorno = fnConfImpostoPISQtde(arrayAux[0], arrayAux[1], arrayAux[2], arrayAux[3]);
			}
			else if(pszImposto.equals("PISNT"))
			{
				retorno = fnConfImpostoPISNT(arrayAux[0]);	
			}
			else if(pszImposto.equals("PISOUTR"))
			{
				retorno = fnConfImpostoPISOutr(arrayAux[0], arrayAux[1], arrayAux[2],
						arrayAux[3], arrayAux[4], arrayAux[5]);
			}			
			else
			{
				throw new TelleviaException(-99, "Erro encontrado: " + pszImposto + " invalido para configuracao");
			}

			return retorno;
		}
		catch(TelleviaException e)
		{ 
			throw e;
		}
	}

}
