package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils {

	private Context context;

	//ICMS 90
	private String[] fnTratarICMS90(String[] pszDadosGrupo, String[] pszItemTotal)
	{
		// Slot 0 carries the group header taken from pszDadosGrupo[0]; slots 1 to 21 are tag#value
		// pairs, and an absent value is written as the tag followed by an empty value rather than
		// left out.
		String[] aszDados 	= new String[22];

		// The four item fields must hold numeric text; Double.valueOf throws on an empty or
		// non-numeric value, so the item record must carry all of them, even as zero.
		double dPrecoUn		= Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", pszItemTotal));
		double dQtd			= Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", pszItemTotal));
		double dDesc		= Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", pszItemTotal));
		double dOutr		= Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", pszItemTotal));

		// Every later value derives from this total rounded to 2 decimals, so rounding differences
		// start here rather than at each tag.
		double dValorTotal	= Utils.arredondarTruncar(ItemTotalCalculator.calculate(dPrecoUn, dQtd, dOutr, dDesc), 2, context);

		double dICMSValorTotal 		 = 0;
		double dICMSAliqTotalPercent = 0;

		double dBCValorTotal 	= 0;

		String szTemp 			= "";
		double dTemp 			= 0;
		double dTemp2 			= 0;

		szTemp = Utils.procurarTagPersistencia("pszModBC", pszDadosGrupo);
		if(!Utils.fnTaVazio(szTemp))	{

			// Calcular Base de Calculo. Caso exista Reducao de BC, deduzir essa reducao do valor total
			String szRedBC = Utils.procurarTagPersistencia("pszpRedBC", pszDadosGrupo);
			if(!Utils.fnTaVazio(szRedBC))	{
				double dAliqRedBc = Double.valueOf(szRedBC);
				// Reduction is a percentage taken off the item total. Example: total 200.00 with
				// pRedBC 25 gives 200.00 - 50.00 = 150.00.
				dBCValorTotal = dValorTotal - ( (dAliqRedBc / 100) * dValorTotal);
				dBCValorTotal = Utils.arredondarTruncar(dBCValorTotal, 2, context);
			}
			else
				dBCValorTotal = dValorTotal;

			// Calcular ICMS Total
			dICMSAliqTotalPercent  = Double.valueOf(Utils.procurarTagPersistencia("pszpICMS", pszDadosGrupo));
			dICMSValorTotal = (dICMSAliqTotalPercent / 100) * dBCValorTotal;
			dICMSValorTotal = Utils.arredondarTruncar(dICMSValorTotal, 2, context);

			aszDados[3] = "ICMSModBC"    				+ Utils.D_CERQUILHA + szTemp;
			aszDados[4] = NumberTagFormatter.format(dBCValorTotal, this, "%.2f", new StringBuilder("ICMSvBC").append(Utils.D_CERQUILHA));
			aszDados[5] = "ICMSpRedBC"    	+ Utils.D_CERQUILHA + szRedBC;
			aszDados[6] = NumberTagFormatter.format(dICMSAliqTotalPercent, this, "%.2f", new StringBuilder("ICMSpICMS").append(Utils.D_CERQUILHA));
			aszDados[7] = NumberTagFormatter.format(dICMSValorTotal, this, "%.2f", new StringBuilder("ICMSvICMS").append(Utils.D_CERQUILHA));

		}
		else	{
			aszDados[3] = "ICMSModBC" 	+ Utils.D_CERQUILHA + "";
			aszDados[4] = "ICMSvBC" + Utils.D_CERQUILHA + "";
			aszDados[5] = "ICMSpRedBC"		+ Utils.D_CERQUILHA + "";
			aszDados[6] = "ICMSpICMS" 	+ Utils.D_CERQUILHA + "";
			aszDados[7] = "ICMSvICMS" + Utils.D_CERQUILHA + "";
		}

		double dICMSValorSTTotal 	= 0;
		// A base do ST parte do valor total do item, sem a reducao da BC do ICMS
		double dICMSBCSTTotal 		= dValorTotal;
		double dICMSAliqSTPercent 	= 0;

		szTemp = Utils.procurarTagPersistencia("pszModBCST", pszDadosGrupo);
		if(!Utils.fnTaVazio(szTemp))	{

			String szMvaST 		= Utils.procurarTagPersistencia("pszpMVAST", pszDadosGrupo);
			String szRedBCST 	= Utils.procurarTagPersistencia("pszpRedBCST", pszDadosGrupo);

			// Calcular Base de Calculo.
			// Caso exista MVAST, somar ao valor total a aplicacao percentual do MVAST
			// Senao, caso exista Reducao de BC, deduzir essa reducao do valor total
			if(!Utils.fnTaVazio(szMvaST))	{
				dTemp = Double.valueOf(szMvaST);
				dTemp2 = dTemp / 100;
				// Base is the item total raised by the MVA percentage. Example: total 100.00 with
				// MVA 40 gives 100.00 * 0.40 + 100.00 = 140.00.
				dICMSBCSTTotal = dValorTotal * dTemp2;
				dICMSBCSTTotal = dICMSBCSTTotal + dValorTotal;
				dICMSBCSTTotal = (Utils.arredondarTruncar(dICMSBCSTTotal, 2, context));
			}
			else	{
				if(!Utils.fnTaVazio(szRedBCST))	{
					dTemp = Double.valueOf(szRedBCST);
					dICMSBCSTTotal = dValorTotal - (dTemp / 100 * dValorTotal) ;
					dICMSBCSTTotal = Utils.arredondarTruncar(dICMSBCSTTotal, 2, context);
				}
			}

			// Calcular ICMS ST Valor - aliquota do ST sobre dICMSBCSTTotal, menos dICMSValorTotal
			dICMSAliqSTPercent  = Double.valueOf(Utils.procurarTagPersistencia("pszpICMSST", pszDadosGrupo));
			// ST value is the ST rate applied to the ST base minus the own ICMS already computed
			// above, so this block must run after the ICMS block. With no pszModBC,
			// dICMSValorTotal is still 0 and nothing is subtracted. Example: base 117.00, 18% ST,
			// own ICMS 18.00 gives 21.06 - 18.00 = 3.06.
			dICMSValorSTTotal = (dICMSAliqSTPercent  / 100) * dICMSBCSTTotal - dICMSValorTotal;
			dICMSValorSTTotal = Utils.arredondarTruncar(dICMSValorSTTotal, 2, context);

			aszDados[8]  = "ICMSModBCST"	+ Utils.D_CERQUILHA + szTemp;
			aszDados[9]  = "ICMSpMVAST"	+ Utils.D_CERQUILHA + szMvaST;
			aszDados[10] = "ICMSpRedBCST"	+ Utils.D_CERQUILHA + szRedBCST;
			aszDados[11] = NumberTagFormatter.format(dICMSBCSTTotal, this, "%.2f", new StringBuilder("ICMSvBCST").append(Utils.D_CERQUILHA));
			aszDados[12] = NumberTagFormatter.format(dICMSAliqSTPercent, this, "%.2f", new StringBuilder("ICMSpICMSST").append(Utils.D_CERQUILHA));
			aszDados[13] = NumberTagFormatter.format(dICMSValorSTTotal, this, "%.2f", new StringBuilder("ICMSvICMSST").append(Utils.D_CERQUILHA));
		}
		else	{
			aszDados[8] = "ICMSModBCST"	+ Utils.D_CERQUILHA + "";
			aszDados[9] = "ICMSpMVAST"   	+ Utils.D_CERQUILHA + "";
			aszDados[10] = "ICMSpRedBCST" 	+ Utils.D_CERQUILHA + "";
			aszDados[11] = "ICMSvBCST" + Utils.D_CERQUILHA + "";
			aszDados[12] = "ICMSpICMSST" + Utils.D_CERQUILHA + "";
			aszDados[13] = "ICMSvICMSST" 	  + Utils.D_CERQUILHA + "";
			// Zeroing the ST base here makes the FCP ST block below compute and print a zero base
			// when pszpFCPST is filled but no ST modality was given.
			dICMSBCSTTotal = 0;
		}

		aszDados[0] = pszDadosGrupo[0];
		aszDados[1] = "ICMSorig"	+ Utils.D_CERQUILHA +
				Utils.procurarTagPersistencia("pszOrig", pszDadosGrupo);
		aszDados[2] = "ICMSCST"	+ Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszCST", pszDadosGrupo);

		String szICMSvICMSDeson =  Utils.procurarTagPersistencia("pszvICMSDeson", pszDadosGrupo);
		String szICMSmotDesICMS =  Utils.procurarTagPersistencia("pszmotDesICMS", pszDadosGrupo);

		// Both desoneration tags are emitted only as a pair; if either is empty both go out blank.
		if(!Utils.fnTaVazio(szICMSvICMSDeson) && !Utils.fnTaVazio(szICMSmotDesICMS)){
			aszDados[14] =  "ICMSvICMSDeson" + Utils.D_CERQUILHA + szICMSvICMSDeson;
			aszDados[15] =  "ICMSmotDesICMS" + Utils.D_CERQUILHA + szICMSmotDesICMS;
		}else{
			aszDados[14] = "ICMSvICMSDeson" + Utils.D_CERQUILHA + "";
			aszDados[15] = "ICMSmotDesICMS" + Utils.D_CERQUILHA + "";
		}

		// VersaoNT must be stored as an integer string; parseInt throws otherwise. Below 400,
		// slots 16 to 21 stay null, so callers must tolerate nulls in the returned array.
		int iPos = Integer.parseInt(
				Utils.pesquisarValor(
						"CONFIGURACAO\\NT\\VersaoNT", 1, context));
		if(iPos >= 400) {
			String szFCP = Utils.procurarTagPersistencia("pszpFCP", pszDadosGrupo);
			if(!Utils.fnTaVazio(szFCP))	{
				double dFCPAliqPercent  	= Double.valueOf(szFCP);
				// FCP uses the ICMS base after reduction, so it is 0 when pszModBC is empty.
				double dFCPValor  	= (dFCPAliqPercent  / 100) * dBCValorTotal;

				dFCPValor = Utils.arredondarTruncar(dFCPValor, 2, context);

				aszDados[16] = NumberTagFormatter.format(dBCValorTotal, this, "%.2f", new StringBuilder("ICMSvBCFCP").append(Utils.D_CERQUILHA));
				aszDados[17] = NumberTagFormatter.format(dFCPAliqPercent, this, "%.2f", new StringBuilder("ICMSpFCP").append(Utils.D_CERQUILHA));
				aszDados[18] = NumberTagFormatter.format(dFCPValor, this, "%.2f", new StringBuilder("ICMSvFCP").append(Utils.D_CERQUILHA));
			}
			else {
				aszDados[16] = "ICMSvBCFCP" 		+ Utils.D_CERQUILHA + "";
				aszDados[17] = "ICMSpFCP" 	+ Utils.D_CERQUILHA + "";
				aszDados[18] = "ICMSvFCP" 			+ Utils.D_CERQUILHA + "";
			}

			String szFCPST = Utils.procurarTagPersistencia("pszpFCPST", pszDadosGrupo);
			if(!Utils.fnTaVazio(szFCPST))	{

				double dFCPSTAliqPercent  	= Double.valueOf(szFCPST);
				// FCP ST uses the ST base, which already includes MVA or ST reduction.
				double dFCPSTValor 			= (dFCPSTAliqPercent  / 100) * dICMSBCSTTotal;

				dFCPSTValor = Utils.arredondarTruncar(dFCPSTValor, 2, context);

				aszDados[19] = NumberTagFormatter.format(dICMSBCSTTotal, this, "%.2f", new StringBuilder("ICMSvBCFCPST").append(Utils.D_CERQUILHA));
				aszDados[20] = NumberTagFormatter.format(dFCPSTAliqPercent, this, "%.2f", new StringBuilder("ICMSpFCPST").append(Utils.D_CERQUILHA));
				aszDados[21] = NumberTagFormatter.format(dFCPSTValor, this, "%.2f", new StringBuilder("ICMSvFCPST").append(Utils.D_CERQUILHA));
			}
			else {
				aszDados[19] = "ICMSvBCFCPST" 	+ Utils.D_CERQUILHA + "";
				aszDados[20] = "ICMSpFCPST" 	+ Utils.D_CERQUILHA + "";
				aszDados[21] = "ICMSvFCPST" 		+ Utils.D_CERQUILHA + "";
			}
		}

		return aszDados;
	}

	//ICMS Part
	private String[] fnTratarICMSPart(String[] pszDadosGrupo, String[] pszItemTotal)
	{
		// Slots hold tag#value pairs; only the numeric ones are computed, the rest are copied from
		// the group data as they stand.
		String[] aszDados 	= new String[16];

		double dPrecoUn		= Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", pszItemTotal));
		double dQtd			= Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", pszItemTotal));
		double dDesc		= Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", pszItemTotal));
		double dOutr		= Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", pszItemTotal));

		double dValorTotal	= Utils.arredondarTruncar(ItemTotalCalculator.calculate(dPrecoUn, dQtd, dOutr, dDesc), 2, context);

		double dICMSValorTotal 		 = 0;
		double dICMSAliqTotalPercent = 0;
		double dICMSValorSTTotal 	 = 0;
		double dICMSAliqSTPercent 	 = 0;

		// Both rates are parsed unconditionally, so pszpICMS and pszpICMSST must both be present
		// for this group.
		dICMSAliqTotalPercent    = Double.valueOf(Utils.procurarTagPersistencia("pszpICMS", pszDadosGrupo));
		dICMSAliqSTPercent 		= Double.valueOf(Utils.procurarTagPersistencia("pszpICMSST", pszDadosGrupo));

		// The rate is rounded to 2 decimals as a fraction before multiplying, so 18.5% becomes
		// 0.19 when rounding or 0.18 when truncating. Example: 0.18 * 100.00 gives 18.00.
		dICMSValorTotal 	 = Utils.arredondarTruncar(Utils.arredondarTruncar(dICMSAliqTotalPercent / 100, 2, context)  * dValorTotal, 2, context);

		// ST here is the rate on the full item total, without MVA, reduction or subtraction of own
		// ICMS, and is not based on the pszvBCST value written to slot 11.
		dICMSValorSTTotal  	 = Utils.arredondarTruncar(Utils.arredondarTruncar(dICMSAliqSTPercent  / 100, 2, context)   * dValorTotal, 2, context);

		aszDados[0] = pszDadosGrupo[0];
		aszDados[1] = "ICMSorig" 	+ Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszOrig", pszDadosGrupo);
		aszDados[2] = "ICMSCST"    	+ Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszCST", pszDadosGrupo);
		aszDados[3] = "ICMSModBC"   		+ Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszModBC", pszDadosGrupo);
		aszDados[4] = NumberTagFormatter.format(dValorTotal, this, "%.2f", new StringBuilder("ICMSvBC").append(Utils.D_CERQUILHA));
		aszDados[5] = "ICMSpRedBC" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszpRedBC", pszDadosGrupo);
		aszDados[6] = NumberTagFormatter.format(dICMSAliqTotalPercent, this, "%.2f", new StringBuilder("ICMSpICMS").append(Utils.D_CERQUILHA));
		aszDados[7] = NumberTagFormatter.format(dICMSValorTotal, this, "%.2f", new StringBuilder("ICMSvICMS").append(Utils.D_CERQUILHA));
		aszDados[8] = "ICMSModBCST"    		+ Utils.D_CERQUILHA +
				Utils.procurarTagPersistencia("pszModBCST", pszDadosGrupo);
		aszDados[9] = "ICMSpMVAST"   	+ Utils.D_CERQUILHA +
				Utils.procurarTagPersistencia("pszpMVAST", pszDadosGrupo);
		aszDados[10] = "ICMSpRedBCST" 	+ Utils.D_CERQUILHA +
				Utils.procurarTagPersistencia("pszpRedBCST", pszDadosGrupo);
		aszDados[11] = "ICMSvBCST"   + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszvBCST", pszDadosGrupo);
		aszDados[12] = NumberTagFormatter.format(dICMSAliqSTPercent, this, "%.2f", new StringBuilder("ICMSpICMSST").append(Utils.D_CERQUILHA));
		aszDados[13] = NumberTagFormatter.format(dICMSValorSTTotal, this, "%.2f", new StringBuilder("ICMSvICMSST").append(Utils.D_CERQUILHA));
		aszDados[14] = "ICMSpBCOp"    + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszpBCOp", pszDadosGrupo);
		// The ICMSUFST tag is filled from the pszmotDesICMS field.
		aszDados[15] = "ICMSUFST"  		+ Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszmotDesICMS", pszDadosGrupo);

		return aszDados;
	}

	//Tributação pelo ICMS Simples Nacional – código 101 - ICMSSN101
	private String[] fnTratarICMSSN101(String[] pszDadosGrupo, String[] pszItemTotal)
	{
		String[] szDados  	= new String[5];
		// pszpCredSN must be numeric; the credit value in slot 4 is copied as given and not
		// computed from this rate.
		double dAliqCredPercent	= Double.valueOf(Utils.procurarTagPersistencia("pszpCredSN", pszDadosGrupo));

		szDados[0] = pszDadosGrupo[0];
		szDados[1] = "ICMSorig"	 + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszOrig", pszDadosGrupo);
		szDados[2] = "ICMSCSOSN"		 + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszCSOSN", pszDadosGrupo);
		szDados[3] = NumberTagFormatter.format(dAliqCredPercent, this, "%.2f", new StringBuilder("ICMSpCredSN").append(Utils.D_CERQUILHA));
		szDados[4] = "ICMSvCredICMSSN"				 + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszvCredICMSSN", pszDadosGrupo);

		return szDados;
	}

	//Tributação pelo ICMS Simples Nacional - ICMSSN102
	private String[] fnTratarICMSSN102(String[] pszDadosGrupo, String[] pszItemTotal)
	{
		// Only origin and CSOSN are sent for this group; the item totals are not read.
		String[] szDados  	= new String[3];

		szDados[0] = pszDadosGrupo[0];
		szDados[1] = "ICMSorig"		+ Utils.D_CERQUILHA
				+ Utils.procurarTagPersistencia("pszOrig", pszDadosGrupo);
		szDados[2] = "ICMSCSOSN"		+ Utils.D_CERQUILHA
				+ Utils.procurarTagPersistencia("pszCSOSN", pszDadosGrupo);

		return szDados;
	}

	/**
	 * Simples Nacional with ST: the ST base always starts from the item total plus MVA, with no
	 * reduction branch.
	 */
	private String[] fnTratarICMSSN201(String[] pszDadosGrupo, String[] pszItemTotal)
	{
		String[] szDados 	= new String[14];

		double dPrecoUn		= Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", pszItemTotal));
		double dQtd			= Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", pszItemTotal));
		double dDesc		= Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", pszItemTotal));
		double dOutr		= Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", pszItemTotal));

		double dValorTotal	= Utils.arredondarTruncar(ItemTotalCalculator.calculate(dPrecoUn, dQtd, dOutr, dDesc), 2, context);

		double dICMSValorSTTotal 	= 0;
		double dICMSBCSTTotal 		= 0;
		double dICMSAliqSTPercent 	= 0;
		double dTemp 				= 0;
		double dTemp2 				= 0;

	    // Calcular Base de Calculo.
	    // Caso exista MVAST, somar ao valor total a aplicacao percentual do MVAST
		String szMvaST = Utils.procurarTagPersistencia("pszpMVAST", pszDadosGrupo);
		// With no MVA dTemp stays 0, so the base equals the item total.
		if(!Utils.fnTaVazio(szMvaST))	{
			dTemp = Double.valueOf(szMvaST);
		}
		dTemp2 = dTemp / 100;
		dICMSBCSTTotal = dTemp2 * dValorTotal;
		dICMSBCSTTotal = dICMSBCSTTotal + dValorTotal;
		dICMSBCSTTotal = (Utils.arredondarTruncar(dICMSBCSTTotal, 2, context));

		// Calcular ICMS Total
		dICMSAliqSTPercent  = Double.valueOf(Utils.procurarTagPersistencia("pszpICMSST", pszDadosGrupo));
		// Unlike ICMS 90, no own ICMS is subtracted here. Example: base 140.00 at 18% gives 25.20.
		dICMSValorSTTotal = (dICMSAliqSTPercent  / 100) * dICMSBCSTTotal;
		dICMSValorSTTotal = Utils.arredondarTruncar(dICMSValorSTTotal, 2, context);

		szDados[0] = pszDadosGrupo[0];
		szDados[1] = "ICMSorig"		+ Utils.D_CERQUILHA +
				Utils.procurarTagPersistencia("pszOrig", pszDadosGrupo);
		szDados[2] = "ICMSCSOSN"		+ Utils.D_CERQUILHA
				+ Utils.procurarTagPersistencia("pszCSOSN", pszDadosGrupo);
		szDados[3] = "ICMSModBCST"    		+ Utils.D_CERQUILHA +
				Utils.procurarTagPersistencia("pszModBCST", pszDadosGrupo);
		szDados[4] = "ICMSpMVAST"   	+ Utils.D_CERQUILHA +
				Utils.procurarTagPersistencia("pszpMVAST", pszDadosGrupo);
		szDados[5] = "ICMSpRedBCST" 	+ Utils.D_CERQUILHA +
				Utils.procurarTagPersistencia("pszpRedBCST", pszDadosGrupo);
		szDados[6] = "ICMSvBCST" 	+ Utils.D_CERQUILHA +
				Utils.procurarTagPersistencia("pszvBCST", pszDadosGrupo);
		szDados[7] = NumberTagFormatter.format(dICMSAliqSTPercent, this, "%.2f", new StringBuilder("ICMSpICMSST").append(Utils.D_CERQUILHA));
		szDados[8] = NumberTagFormatter.format(dICMSValorSTTotal, this, "%.2f", new StringBuilder("ICMSvICMSST").append(Utils.D_CERQUILHA));

		// Below version 400, slots 9 to 13 are never set, so the credit tags are absent as well as
		// FCP ST.
		int iPos = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
		if(iPos >= 400)	{
			String szFCPST = Utils.procurarTagPersistencia("pszpFCPST", pszDadosGrupo);
			if(!Utils.fnTaVazio(szFCPST))	{

				double dFCPSTAliqPercent  	= Double.valueOf(szFCPST);
				double dFCPSTValor 			= (dFCPSTAliqPercent  / 100) * dICMSBCSTTotal;

				dFCPSTValor = Utils.arredondarTruncar(dFCPSTValor, 2, context);

				//Informar Crédito
				szDados[9] = "ICMSpCredSN"	+ Utils.D_CERQUILHA
						+ Utils.procurarTagPersistencia("pszpCredSN", pszDadosGrupo);
				szDados[10] = "ICMSvCredICMSSN"	+ Utils.D_CERQUILHA
						+ Utils.procurarTagPersistencia("pszvCredICMSSN", pszDadosGrupo);

				szDados[11] = NumberTagFormatter.format(dICMSBCSTTotal, this, "%.2f", new StringBuilder("ICMSvBCFCPST").append(Utils.D_CERQUILHA));
				szDados[12] = NumberTagFormatter.format(dFCPSTAliqPercent, this, "%.2f", new StringBuilder("ICMSpFCPST").append(Utils.D_CERQUILHA));
				szDados[13] = NumberTagFormatter.format(dFCPSTValor, this, "%.2f", new StringBuilder("ICMSvFCPST").append(Utils.D_CERQUILHA));
			}
			else {
				szDados[9] = "ICMSpCredSN" 	+ Utils.D_CERQUILHA + "";
				szDados[10] = "ICMSvCredICMSSN" 	+ Utils.D_CERQUILHA + "";
				szDados[11] = "ICMSvBCFCPST" 		+ Utils.D_CERQUILHA + "";
				szDados[12] = "ICMSpFCPST" 	+ Utils.D_CERQUILHA + "";
				szDados[13] = "ICMSvFCPST" 		+ Utils.D_CERQUILHA + "";
			}
		}

		return szDados;
	}

}
