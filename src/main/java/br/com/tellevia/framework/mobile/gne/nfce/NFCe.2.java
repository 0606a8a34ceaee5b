package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;
import br.com.tellevia.framework.mobile.StringBuilderConcat;
import br.com.tellevia.framework.mobile.TagJoiner;
import br.com.tellevia.framework.mobile.gne.TagBuilder;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils {

	private Context context;

	/**
	 * Builds the six COFINS ST tags for one item. Index 0 repeats the group header from objTags.
	 * Indexes 1 to 4 hold either the percentage fields or the per-unit fields, and the other pair
	 * is left with empty values so every tag is always present. Index 5 always carries the
	 * computed vCOFINS.
	 */
	private String[] fnTratarCOFINSST(String[] objTags, String[] aProd) {
        double objPCOFINSST;
        double objVCOFINSST;
        // Quantity is read in both branches. A missing or non-numeric value throws
        // NumberFormatException before anything is built.
        double objQBCProd = java.lang.Double.valueOf(procurarTagPersistencia("pszQuantidade", aProd));

        String[] objArrayTagFinalCOFINSST = new String[6];

        objArrayTagFinalCOFINSST[0] = objTags[0];

        if (!fnTaVazio(procurarTagPersistencia("pszpCOFINS", objTags))) {
            double objVprod = java.lang.Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", aProd));
            double objVDesconto = java.lang.Double.valueOf(procurarTagPersistencia("pszvDesc", aProd));
            double objVOutros = java.lang.Double.valueOf(procurarTagPersistencia("pszvOutr", aProd));
            objPCOFINSST = java.lang.Double.valueOf(procurarTagPersistencia("pszpCOFINS", objTags));

            // The base is the line total from price, quantity, other charges and discount. It is
            // rounded here so the tax below is computed on the same figure that is written to vBC.
            double objVCalculo = ItemTotalCalculator.calcularTotal(objVprod, objQBCProd, objVOutros, objVDesconto);

            objVCalculo = arredondarTruncar(objVCalculo, 2, context);

            double objVAliquota = (objPCOFINSST / 100.00);

            // aliquota >= 1 vem em percentual; abaixo disso ja e fracao
            double objVCOFINST = (objPCOFINSST >= 1) ? (objVAliquota * objVCalculo) : (objVCalculo * objPCOFINSST);

            objVCOFINST = arredondarTruncar(objVCOFINST, 2, context);

            // Percentage branch: the base and rate are filled, and the per-unit quantity and
            // amount tags go out empty.
            objArrayTagFinalCOFINSST[1] = NumberTagFormatter.format(objVCalculo, this, "%.2f", new StringBuilder("COFINSSTvBC").append(D_CERQUILHA));

            objArrayTagFinalCOFINSST[2] = NumberTagFormatter.format(objPCOFINSST, this, "%.2f", TagBuilder.build("COFINSSTpCOFINS", D_CERQUILHA));

            objArrayTagFinalCOFINSST[3] = TagJoiner.concat("COFINSSTqBCProd", D_CERQUILHA, "");

            objArrayTagFinalCOFINSST[4] = TagJoiner.concat("COFINSSTvAliqProd", D_CERQUILHA, "");

            objVCOFINSST = objVCOFINST;

        } else {

            // Without a percentage rate, the value comes from quantity times the per-unit amount.
            // For example, 3 units at 0.5000 gives 1.50.
            double objVAliquotaProd = java.lang.Double.valueOf(procurarTagPersistencia("pszvAliqProd", objTags));

            double objVCalculo = (objQBCProd * objVAliquotaProd);

            objVCalculo = arredondarTruncar(objVCalculo, 2, context);

            // Per-unit branch: the base and rate tags go out empty, and quantity and amount use
            // four decimals.
            objArrayTagFinalCOFINSST[1] = StringBuilderConcat.concat(new StringBuilder("COFINSSTvBC"), D_CERQUILHA, "");

            objArrayTagFinalCOFINSST[2] = TagJoiner.concat("COFINSSTpCOFINS", D_CERQUILHA, "");

            objArrayTagFinalCOFINSST[3] = NumberTagFormatter.format(objQBCProd, this, "%.4f", TagBuilder.build("COFINSSTqBCProd", D_CERQUILHA));

            objArrayTagFinalCOFINSST[4] = NumberTagFormatter.format(objVAliquotaProd, this, "%.4f", TagBuilder.build("COFINSSTvAliqProd", D_CERQUILHA));

            objVCOFINSST = objVCalculo;
        }

        objArrayTagFinalCOFINSST[5] = NumberTagFormatter.format(objVCOFINSST, this, "%.2f", new StringBuilder("COFINSSTvCOFINS").append(D_CERQUILHA));

        return objArrayTagFinalCOFINSST;
    }

	/**
	 * Builds the ICMS 00 tags for one item. The array has nine slots, but slots 7 and 8 (FCP) are
	 * set only when the configured NT version is 400 or higher. Otherwise they stay null, and
	 * callers must tolerate that.
	 */
	private String[] fnTratarICMS00(String[] objTags, String[] aProd)
			{
		String[] objArrayTagFinalICMS00 = new String[9];

		double objVprod = java.lang.Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", aProd));
		double objQBCProd = java.lang.Double.valueOf(procurarTagPersistencia("pszQuantidade", aProd));
		double objVDesconto = java.lang.Double.valueOf(procurarTagPersistencia("pszvDesc", aProd));
		double objVOutros = java.lang.Double.valueOf(procurarTagPersistencia("pszvOutr", aProd));

		double objVBC = ItemTotalCalculator.calcularTotal(objVprod, objQBCProd, objVOutros, objVDesconto);

		objVBC = arredondarTruncar(objVBC, 2, context);

		double objPICMS = java.lang.Double.valueOf(procurarTagPersistencia("pszpICMS", objTags));

		// The rate is rounded to four decimals before it is applied, so 18.005 percent becomes
		// 0.1800 (or 0.1801, depending on the rounding mode in the context) and only then
		// multiplies the base. Changing the order changes the result in the last cent.
		double objVICMSCalc = arredondarTruncar(arredondarTruncar((objPICMS / 100), 4, context) * objVBC, 2, context);

		objArrayTagFinalICMS00[0] = objTags[0];

		objArrayTagFinalICMS00[1] = new StringBuilder("ICMSorig").append(D_CERQUILHA)
				.append(procurarTagPersistencia("pszOrig", objTags)).toString();

		objArrayTagFinalICMS00[2] = TagBuilder.build("ICMSCST", D_CERQUILHA)
				.append(procurarTagPersistencia("pszCST", objTags)).toString();

		objArrayTagFinalICMS00[3] = TagBuilder.build("ICMSModBC", D_CERQUILHA)
				.append(procurarTagPersistencia("pszModBC", objTags)).toString();

		objArrayTagFinalICMS00[4] = NumberTagFormatter.format(objVBC, this, "%.2f", TagBuilder.build("ICMSvBC", D_CERQUILHA));

		objArrayTagFinalICMS00[5] = NumberTagFormatter.format(objPICMS, this, "%.2f", TagBuilder.build("ICMSpICMS", D_CERQUILHA));

		objArrayTagFinalICMS00[6] = NumberTagFormatter.format(objVICMSCalc, this, "%.2f", TagBuilder.build("ICMSvICMS", D_CERQUILHA));

		// A missing or non-numeric VersaoNT setting throws NumberFormatException here.
		if(Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
			String aux = procurarTagPersistencia("pszpFCP", objTags);
			// With FCP absent, both FCP tags are still emitted with empty values.
			if(!fnTaVazio(aux)) {
				double pFCP = java.lang.Double.valueOf(aux);
				double vFCP = arredondarTruncar(pFCP / 100 * objVBC, 2, context);
				objArrayTagFinalICMS00[7] = NumberTagFormatter.format(pFCP, this, "%.2f", TagBuilder.build("ICMSpFCP", D_CERQUILHA));
				objArrayTagFinalICMS00[8] = NumberTagFormatter.format(vFCP, this, "%.2f", TagBuilder.build("ICMSvFCP", D_CERQUILHA));
			} else {
				objArrayTagFinalICMS00[7] = TagJoiner.concat("ICMSpFCP", D_CERQUILHA, "");
				objArrayTagFinalICMS00[8] = TagJoiner.concat("ICMSvFCP", D_CERQUILHA, "");
			}
		}

		return objArrayTagFinalICMS00;
	}

	/**
	 * Builds the nineteen ICMS 10 tags. Slots 13 to 18 (FCP and FCP ST) stay null when the NT
	 * version is below 400.
	 */
	private String[] fnTratarICMS10(String[] objTags, String[] aProd)
			 {
		String[] objArrayTagFinalICMS10 = new String[19];

		double objVprod = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", aProd));
		double objQBCProd = java.lang.Double.valueOf(procurarTagPersistencia("pszQuantidade", aProd));
		double objVDesconto = java.lang.Double.valueOf(procurarTagPersistencia("pszvDesc", aProd));
		double objVOutros = java.lang.Double.valueOf(procurarTagPersistencia("pszvOutr", aProd));

		double objVBC = ItemTotalCalculator.calcularTotal(objVprod, objQBCProd, objVOutros, objVDesconto);

		objVBC = arredondarTruncar(objVBC, 2, context);

		double objPICMS = java.lang.Double.valueOf(procurarTagPersistencia("pszpICMS", objTags));

		// Own ICMS is computed on the plain base, without the MVA margin.
		double objVICMSCalc = arredondarTruncar(objPICMS / 100 * objVBC, 2, context);

		String aux = procurarTagPersistencia("pszpMVAST", objTags);
		double objPMVAST = fnTaVazio(aux) ? 0 : java.lang.Double.valueOf(aux);

		// The ST base is the item base plus the MVA margin. For example, a base of 100.00 with a
		// 40 percent MVA gives 140.00. An empty MVA counts as 0, so the ST base equals the base.
		double objVBCST = arredondarTruncar(objVBC + (objPMVAST / 100 * objVBC), 2, context);

		// pICMSST is required here. Unlike pMVAST, an empty value is not defaulted and parsing
		// fails.
		double objPICMSST = java.lang.Double.valueOf(procurarTagPersistencia("pszpICMSST", objTags));

		double objVICMSST = arredondarTruncar(objPICMSST / 100 * objVBCST - objVBC, 2, context);

		objArrayTagFinalICMS10[0] = objTags[0];

		objArrayTagFinalICMS10[1] = new StringBuilder("ICMSorig").append(D_CERQUILHA)
				.append(procurarTagPersistencia("pszOrig", objTags)).toString();

		objArrayTagFinalICMS10[2] = TagBuilder.build("ICMSCST", D_CERQUILHA)
				.append(procurarTagPersistencia("pszCST", objTags)).toString();

		objArrayTagFinalICMS10[3] = TagBuilder.build("ICMSModBC", D_CERQUILHA)
				.append(procurarTagPersistencia("pszModBC", objTags)).toString();

		objArrayTagFinalICMS10[4] = NumberTagFormatter.format(objVBC, this, "%.2f", TagBuilder.build("ICMSvBC", D_CERQUILHA));

		objArrayTagFinalICMS10[5] = NumberTagFormatter.format(objPICMS, this, "%.2f", TagBuilder.build("ICMSpICMS", D_CERQUILHA));

		objArrayTagFinalICMS10[6] = NumberTagFormatter.format(objVICMSCalc, this, "%.2f", TagBuilder.build("ICMSvICMS", D_CERQUILHA));

		objArrayTagFinalICMS10[7] = TagBuilder.build("ICMSModBCST", D_CERQUILHA)
				.append(procurarTagPersistencia("pszModBCST", objTags)).toString();

		// The MVA and ST reduction tags echo the stored text as is, even when the MVA was treated
		// as 0 above.
		objArrayTagFinalICMS10[8] = TagBuilder.build("ICMSpMVAST", D_CERQUILHA)
				.append(procurarTagPersistencia("pszpMVAST", objTags)).toString();

		objArrayTagFinalICMS10[9] = TagBuilder.build("ICMSpRedBCST", D_CERQUILHA)
				.append(procurarTagPersistencia("pszpRedBCST", objTags)).toString();

		objArrayTagFinalICMS10[10] = NumberTagFormatter.format(objVBCST, this, "%.2f", TagBuilder.build("ICMSvBCST", D_CERQUILHA));

		objArrayTagFinalICMS10[11] = NumberTagFormatter.format(objPICMSST, this, "%.2f", TagBuilder.build("ICMSpICMSST", D_CERQUILHA));

		objArrayTagFinalICMS10[12] = NumberTagFormatter.format(objVICMSST, this, "%.2f", TagBuilder.build("ICMSvICMSST", D_CERQUILHA));

		if(Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
			aux = procurarTagPersistencia("pszpFCP", objTags);
			if(!fnTaVazio(aux)) {
				double pFCP = java.lang.Double.valueOf(aux);
				double vFCP = arredondarTruncar(pFCP / 100 * objVBC, 2, context);
				// The FCP base is the plain ICMS base, while the FCP ST base below uses the ST
				// base.
				objArrayTagFinalICMS10[13] = NumberTagFormatter.format(objVBC, this, "%.2f", TagBuilder.build("ICMSvBCFCP", D_CERQUILHA));
				objArrayTagFinalICMS10[14] = NumberTagFormatter.format(pFCP, this, "%.2f", TagBuilder.build("ICMSpFCP", D_CERQUILHA));
				objArrayTagFinalICMS10[15] = NumberTagFormatter.format(vFCP, this, "%.2f", TagBuilder.build("ICMSvFCP", D_CERQUILHA));
			} else {
				objArrayTagFinalICMS10[13] = TagJoiner.concat("ICMSvBCFCP", D_CERQUILHA, "");
				objArrayTagFinalICMS10[14] = TagJoiner.concat("ICMSpFCP", D_CERQUILHA, "");
				objArrayTagFinalICMS10[15] = TagJoiner.concat("ICMSvFCP", D_CERQUILHA, "");
			}

			aux = procurarTagPersistencia("pszpFCPST", objTags);
			if(!fnTaVazio(aux)) {
				double pFCPST = java.lang.Double.valueOf(aux);
				double vFCPST = arredondarTruncar(pFCPST / 100 * objVBCST, 2, context);
				objArrayTagFinalICMS10[16] = NumberTagFormatter.format(objVBCST, this, "%.2f", TagBuilder.build("ICMSvBCFCPST", D_CERQUILHA));
				objArrayTagFinalICMS10[17] = NumberTagFormatter.format(pFCPST, this, "%.2f", TagBuilder.build("ICMSpFCPST", D_CERQUILHA));
				objArrayTagFinalICMS10[18] = NumberTagFormatter.format(vFCPST, this, "%.2f", TagBuilder.build("ICMSvFCPST", D_CERQUILHA));
			} else {
				objArrayTagFinalICMS10[16] = TagJoiner.concat("ICMSvBCFCPST", D_CERQUILHA, "");
				objArrayTagFinalICMS10[17] = TagJoiner.concat("ICMSpFCPST", D_CERQUILHA, "");
				objArrayTagFinalICMS10[18] = TagJoiner.concat("ICMSvFCPST", D_CERQUILHA, "");
			}
		}

		return objArrayTagFinalICMS10;
	}

	/**
	 * Builds the thirteen ICMS 20 tags. Slots 10 to 12 stay null when the NT version is below 400.
	 */
	private String[] fnTratarICMS20(String[] objTags, String[] aProd)
			{
		String[] objArrayTagFinalICMS20 = new String[13];

		double objVprod = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", aProd));
		double objQBCProd = java.lang.Double.valueOf(procurarTagPersistencia("pszQuantidade", aProd));
		double objVDesconto = java.lang.Double.valueOf(procurarTagPersistencia("pszvDesc", aProd));
		double objVOutros = java.lang.Double.valueOf(procurarTagPersistencia("pszvOutr", aProd));

		double objVBC = ItemTotalCalculator.calcularTotal(objVprod, objQBCProd, objVOutros, objVDesconto);

		objVBC = arredondarTruncar(objVBC, 2, context);

		// pRedBC is stored as a fraction from here on. The tag at index 4 still echoes the raw
		// stored text, not this value.
		double objPRedBC = java.lang.Double.valueOf(procurarTagPersistencia("pszpRedBC", objTags)) / 100;

		// The reduction amount is rounded on its own and subtracted from the already rounded base.
		// For example, a base of 100.00 with a 33.33 percent reduction gives 100.00 - 33.33 =
		// 66.67.
		double objVBCCal = objVBC - arredondarTruncar(objVBC * objPRedBC, 2, context);

		double objPICMS = java.lang.Double.valueOf(procurarTagPersistencia("pszpICMS", objTags));

		// A missing or non-numeric HabilitarSAT setting throws NumberFormatException.
		int habilitarSAT = Integer.parseInt(pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context));

		if (habilitarSAT != 1) {
			// Unless SAT is enabled, the rate is grossed up by the reduction so the reported pICMS
			// reflects the reduced base. For example, 12 percent with a 40 percent reduction
			// becomes 12 / 0.6 = 20.00. A reduction of 100 percent divides by zero here.
			objPICMS = arredondarTruncar(objPICMS / (1 - objPRedBC), 2, context);
		}

		double objVICMSCalc = arredondarTruncar(objPICMS / 100 * objVBCCal, 2, context);

		objArrayTagFinalICMS20[0] = objTags[0];

		objArrayTagFinalICMS20[1] = new StringBuilder("ICMSorig").append(D_CERQUILHA)
				.append(procurarTagPersistencia("pszOrig", objTags)).toString();

		objArrayTagFinalICMS20[2] = TagBuilder.build("ICMSCST", D_CERQUILHA)
				.append(procurarTagPersistencia("pszCST", objTags)).toString();

		objArrayTagFinalICMS20[3] = TagBuilder.build("ICMSModBC", D_CERQUILHA)
				.append(procurarTagPersistencia("pszModBC", objTags)).toString();

		objArrayTagFinalICMS20[4] = TagBuilder.build("ICMSpRedBC", D_CERQUILHA)
				.append(procurarTagPersistencia("pszpRedBC", objTags)).toString();

		// vBC is reported after the reduction, not the full line total.
		objArrayTagFinalICMS20[5] = NumberTagFormatter.format(objVBCCal, this, "%.2f", TagBuilder.build("ICMSvBC", D_CERQUILHA));

		objArrayTagFinalICMS20[6] = NumberTagFormatter.format(objPICMS, this, "%.2f", TagBuilder.build("ICMSpICMS", D_CERQUILHA));

		objArrayTagFinalICMS20[7] = NumberTagFormatter.format(objVICMSCalc, this, "%.2f", TagBuilder.build("ICMSvICMS", D_CERQUILHA));

		String objVICMSDeson = procurarTagPersistencia("pszvICMSDeson", objTags);

		String objMotDesICMS = procurarTagPersistencia("pszmotDesICMS", objTags);

		// The desoneration pair is emitted only when both the value and the reason are present. If
		// either is missing, both go out empty.
		if(!fnTaVazio(objVICMSDeson) && !fnTaVazio(objMotDesICMS)) {

			objArrayTagFinalICMS20[8] = TagJoiner.concat("ICMSvICMSDeson", D_CERQUILHA, objVICMSDeson);

			objArrayTagFinalICMS20[9] = TagBuilder.build("ICMSmotDesICMS", D_CERQUILHA)
					.append(procurarTagPersistencia("pszmotDesICMS", objTags)).toString();

		} else {

			objArrayTagFinalICMS20[8] = TagJoiner.concat("ICMSvICMSDeson", D_CERQUILHA, "");

			objArrayTagFinalICMS20[9] = TagJoiner.concat("ICMSmotDesICMS", D_CERQUILHA, "");

		}

		if(Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
			String aux = procurarTagPersistencia("pszpFCP", objTags);
			if(!fnTaVazio(aux)) {
				double pFCP = java.lang.Double.valueOf(aux);
				// FCP is applied to the reduced base.
				double vFCP = arredondarTruncar(pFCP / 100 * objVBCCal, 2, context);
				objArrayTagFinalICMS20[10] = NumberTagFormatter.format(objVBCCal, this, "%.2f", TagBuilder.build("ICMSvBCFCP", D_CERQUILHA));
				objArrayTagFinalICMS20[11] = NumberTagFormatter.format(pFCP, this, "%.2f", TagBuilder.build("ICMSpFCP", D_CERQUILHA));
				objArrayTagFinalICMS20[12] = NumberTagFormatter.format(vFCP, this, "%.2f", TagBuilder.build("ICMSvFCP", D_CERQUILHA));
			} else {
				objArrayTagFinalICMS20[10] = TagJoiner.concat("ICMSvBCFCP", D_CERQUILHA, "");
				objArrayTagFinalICMS20[11] = TagJoiner.concat("ICMSpFCP", D_CERQUILHA, "");
				objArrayTagFinalICMS20[12] = TagJoiner.concat("ICMSvFCP", D_CERQUILHA, "");
			}
		}

		return objArrayTagFinalICMS20;
	}

	/**
	 * Builds the fourteen ICMS 30 tags. Slots 11 to 13 stay null when the NT version is below 400.
	 * Only ST fields are produced, and the ST base is the plain line total with no MVA applied.
	 */
	private String[] fnTratarICMS30(String[] objTags, String[] aProd)
			{
		String[] objArrayTagFinalICMS30 = new String[14];

		double objVprod = java.lang.Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", aProd));
		double objQBCProd = java.lang.Double.valueOf(procurarTagPersistencia("pszQuantidade", aProd));
		double objVDesconto = java.lang.Double.valueOf(procurarTagPersistencia("pszvDesc", aProd));
		double objVOutros = java.lang.Double.valueOf(procurarTagPersistencia("pszvOutr", aProd));

		double objVBC = ItemTotalCalculator.calcularTotal(objVprod, objQBCProd, objVOutros, objVDesconto);

		objVBC = arredondarTruncar(objVBC, 2, context);

		double objPICMSST = java.lang.Double.valueOf(procurarTagPersistencia("pszpICMSST", objTags));

		double objVICMSCalc = arredondarTruncar(objPICMSST / 100 * objVBC, 2, context);

		objArrayTagFinalICMS30[0] = objTags[0];

		objArrayTagFinalICMS30[1] = new StringBuilder("ICMSorig").append(D_CERQUILHA)
				.append(procurarTagPersistencia("pszOrig", objTags)).toString();

		objArrayTagFinalICMS30[2] = TagBuilder.build("ICMSCST", D_CERQUILHA)
				.append(procurarTagPersistencia("pszCST", objTags)).toString();

		objArrayTagFinalICMS30[3] = TagBuilder.build("ICMSModBCST", D_CERQUILHA)
				.append(procurarTagPersistencia("pszModBCST", objTags)).toString();

		objArrayTagFinalICMS30[4] = TagBuilder.build("ICMSpMVAST", D_CERQUILHA)
				.append(procurarTagPersistencia("pszpMVAST", objTags)).toString();

		objArrayTagFinalICMS30[5] = TagBuilder.build("ICMSpRedBCST", D_CERQUILHA)
				.append(procurarTagPersistencia("pszpRedBCST", objTags)).toString();

		objArrayTagFinalICMS30[6] = NumberTagFormatter.format(objVBC, this, "%.2f", TagBuilder.build("ICMSvBCST", D_CERQUILHA));

		objArrayTagFinalICMS30[7] = NumberTagFormatter.format(objPICMSST, this, "%.2f", TagBuilder.build("ICMSpICMSST", D_CERQUILHA));

		objArrayTagFinalICMS30[8] = NumberTagFormatter.format(objVICMSCalc, this, "%.2f", TagBuilder.build("ICMSvICMSST", D_CERQUILHA));

		String objVICMSDeson = procurarTagPersistencia("pszvICMSDeson", objTags);

		// Here the reason is emitted whenever the value is present, even if the reason itself is
		// empty.
		if(!fnTaVazio(objVICMSDeson)) {

			objArrayTagFinalICMS30[9] = TagJoiner.concat("ICMSvICMSDeson", D_CERQUILHA, objVICMSDeson);

			objArrayTagFinalICMS30[10] = TagBuilder.build("ICMSmotDesICMS", D_CERQUILHA)
					.append(procurarTagPersistencia("pszmotDesICMS", objTags)).toString();

		}

		else {

			objArrayTagFinalICMS30[9] = TagJoiner.concat("ICMSvICMSDeson", D_CERQUILHA, "");

			objArrayTagFinalICMS30[10] = TagJoiner.concat("ICMSmotDesICMS", D_CERQUILHA, "");
		}

		if(Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
			String aux = procurarTagPersistencia("pszpFCPST", objTags);
			if(!fnTaVazio(aux)) {
				double pFCPST = java.lang.Double.valueOf(aux);
				double vFCPST = arredondarTruncar(pFCPST / 100 * objVBC, 2, context);
				objArrayTagFinalICMS30[11] = NumberTagFormatter.format(objVBC, this, "%.2f", TagBuilder.build("ICMSvBCFCPST", D_CERQUILHA));
				objArrayTagFinalICMS30[12] = NumberTagFormatter.format(pFCPST, this, "%.2f", TagBuilder.build("ICMSpFCPST", D_CERQUILHA));
				objArrayTagFinalICMS30[13] = NumberTagFormatter.format(vFCPST, this, "%.2f", TagBuilder.build("ICMSvFCPST", D_CERQUILHA));
			} else {
				objArrayTagFinalICMS30[11] = TagJoiner.concat("ICMSvBCFCPST", D_CERQUILHA, "");
				objArrayTagFinalICMS30[12] = TagJoiner.concat("ICMSpFCPST", D_CERQUILHA, "");
				objArrayTagFinalICMS30[13] = TagJoiner.concat("ICMSvFCPST", D_CERQUILHA, "");
			}
		}

		return objArrayTagFinalICMS30;
	}

	/**
	 * Builds the five ICMS 40 tags. The desoneration value is reformatted to two decimals and must
	 * parse as a number when present. The reason is always echoed as stored.
	 */
	private String[] fnTratarICMS40(String[] objTags, String[] aProd)
			{
		String[] objArrayTagFinalICMS40 = new String[5];

		objArrayTagFinalICMS40[0] = objTags[0];

		objArrayTagFinalICMS40[1] = new StringBuilder("ICMSorig").append(D_CERQUILHA)
				.append(procurarTagPersistencia("pszOrig", objTags)).toString();

		objArrayTagFinalICMS40[2] = TagBuilder.build("ICMSCST", D_CERQUILHA)
				.append(procurarTagPersistencia("pszCST", objTags)).toString();

		String objVICMSDeson = procurarTagPersistencia("pszvICMSDeson", objTags);

		if(!fnTaVazio(objVICMSDeson)) {
			objArrayTagFinalICMS40[3] = NumberTagFormatter.format(java.lang.Double.valueOf(objVICMSDeson), this, "%.2f", TagBuilder.build("ICMSvICMSDeson", D_CERQUILHA));
		} else {
			objArrayTagFinalICMS40[3] = TagJoiner.concat("ICMSvICMSDeson", D_CERQUILHA, "");
		}

		// Unlike the value, the reason is written without an emptiness check, so an empty stored
		// reason yields an empty tag.
		objArrayTagFinalICMS40[4] = TagBuilder.build("ICMSmotDesICMS", D_CERQUILHA)
				.append(procurarTagPersistencia("pszmotDesICMS", objTags)).toString();

		return objArrayTagFinalICMS40;
	}

}
