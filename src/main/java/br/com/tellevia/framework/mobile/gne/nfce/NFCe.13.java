package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils {
	private Context context;

	// Loads the first configured ICMS group and passes its values on; returns 1 when no group is set.
	private int fnCarregarICMS(String vBC) {
		// Stays 1 unless a group matches. Every matching branch returns its fnConfigIcms result
		// directly, so this value is only returned when no group has an orig.
		int iRetorno = 1;
		String[] params;
		String orig, CST, modBC, modBCST, pRedBC, pRedBCST, pMVAST, vBCST, pICMSST, pICMSDeson, vBCSTRet, vICMSSTRet, vBCSTDest, vICMSSTDest;
		String motDesICMS, vICMSDeson, UFST, pBCOp, CSOSN, pCredSN, vCredICMSSN;
		String pBCEfetRet, pICMSEfetRet, pDif, vICMSOp, vICMSDif;
		String vBCEfet, vICMSEfet, pST;
		String vICMSSubstituto, pFCPSTRet, pFCPST, pFCP;

		boolean isExist;

		// Read once before the search; only groups that have FCP or effective-base fields compare
		// this value against 400.
		String versaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

		try {
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\orig", 1, context);
			// A group counts as configured only when fnTaVazio reports its orig as non-empty. The
			// other fields of that group are read without being checked.
			isExist = !Utils.fnTaVazio(orig);

			// Groups are tried in a fixed order, and the first one with an orig wins. If several
			// groups are configured, the later ones are ignored, so changing this order changes
			// which group is emitted.
			if (isExist){
			    CST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\CST", 1, context);
			    modBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\modBC", 1, context);
			    // Starts as null so that below version 400 the array still has its full length,
			    // with a null in the FCP slot instead of a shorter array.
			    pFCP = null;

			    // versaoNT is parsed again in every group that reads FCP fields, so a non-numeric
			    // or absent VersaoNT fails here with NumberFormatException, which the
			    // TelleviaException catch below does not handle. Groups without a version check
			    // never parse it.
			    if(Integer.parseInt(versaoNT) >= 400){
			       pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\pFCP", 1, context);
			       // Percentages and amounts pass through fnNormalizarDecimais before use. Codes
			       // such as orig, CST, modBC and motDesICMS are passed as read.
			       pFCP = Utils.fnNormalizarDecimais(pFCP);
			    }

			    // setvBCICMS("") is called only in some branches (00, 20, 40, 60, 90, SN102,
			    // SN500, SN900). The others leave whatever value was set earlier, so adding or
			    // removing this call changes what they leave behind.
			    setvBCICMS("");
				// The position of each value in params is the contract with fnConfigIcms00. vBC
				// comes from the caller, not from the group, and pFCP is null when VersaoNT is
				// below 400.
				params = new String[] {orig, CST, modBC, vBC, pFCP};
				return fnConfigIcms00(params);
			}
			
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\CST", 1, context);
				modBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\modBC", 1, context);
				modBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\modBCST", 1, context);
				pMVAST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pMVAST", 1, context);
				pMVAST = Utils.fnNormalizarDecimais(pMVAST);
				pRedBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pRedBCST", 1, context);
				pRedBCST = Utils.fnNormalizarDecimais(pRedBCST);
				vBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\vBCST", 1, context);
				vBCST = Utils.fnNormalizarDecimais(vBCST);
				pICMSST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pICMSST", 1, context);
				pICMSST = Utils.fnNormalizarDecimais(pICMSST);
				// Both FCP slots are nulled first so the array keeps eleven entries whatever the
				// version is.
				pFCP = null;
				pFCPST = null;

				if(Integer.parseInt(versaoNT) >= 400)
				{
					pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCP", 1, context);
					pFCP = Utils.fnNormalizarDecimais(pFCP);
					pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCPST", 1, context);
					pFCPST = Utils.fnNormalizarDecimais(pFCPST);
				}

				// The ST fields vBCST and the others come from the group, while the own-operation
				// base vBC comes from the caller's argument.
				params = new String[] {orig, CST, modBC, vBC, modBCST, pMVAST, pRedBCST, vBCST, pICMSST, pFCP, pFCPST};
				return fnConfigIcms10(params);
			}
			
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\CST", 1, context);
				modBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\modBC", 1, context);
				pRedBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\pRedBC", 1, context);
				pRedBC = Utils.fnNormalizarDecimais(pRedBC);
				pICMSDeson = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\vICMSDeson", 1, context);
				pICMSDeson = Utils.fnNormalizarDecimais(pICMSDeson);
				motDesICMS = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\motDesICMS", 1, context);
				pFCP = null;

				if(Integer.parseInt(versaoNT) >= 400)
				{
					pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\pFCP", 1, context);
					pFCP = Utils.fnNormalizarDecimais(pFCP);
				}

				setvBCICMS("");
				// The slot after vBC is filled from the vICMSDeson key, even though the local
				// variable is called pICMSDeson.
				params = new String[] {orig, CST, modBC, pRedBC, vBC, pICMSDeson, motDesICMS, pFCP};		

				return fnConfigIcms20(params);
			}
			
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\CST", 1, context);
				modBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\modBCST", 1, context);
				pMVAST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pMVAST", 1, context);
				pMVAST = Utils.fnNormalizarDecimais(pMVAST);
				pRedBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pRedBCST", 1, context);
				pRedBCST = Utils.fnNormalizarDecimais(pRedBCST);
				vBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\vBCST", 1, context);
				vBCST = Utils.fnNormalizarDecimais(vBCST);
				pICMSST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pICMSST", 1, context);
				pICMSST = Utils.fnNormalizarDecimais(pICMSST);
				vICMSDeson = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\vICMSDeson", 1, context);
				vICMSDeson = Utils.fnNormalizarDecimais(vICMSDeson);
				motDesICMS = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\motDesICMS", 1, context);
				pFCPST = null;

				if(Integer.parseInt(versaoNT) >= 400)
				{
					pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pFCPST", 1, context);
					pFCPST = Utils.fnNormalizarDecimais(pFCPST);
				}

				// This group has no modBC or vBC slot. Its array starts with the ST fields, and
				// pFCPST is its only version-dependent entry.
				params = new String[] {orig, CST, modBCST, pMVAST, pRedBCST, vBCST, pICMSST, vICMSDeson, motDesICMS, pFCPST};

				return fnConfigIcms30(params);
			}
			
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\CST", 1, context);
				// pMVAST is used here to hold the value read from the vICMSDeson key. The array
				// below therefore carries that amount in its third slot.
				pMVAST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\vICMSDeson", 1, context);
				pMVAST = Utils.fnNormalizarDecimais(pMVAST);
				motDesICMS = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\motDesICMS", 1, context);

				setvBCICMS("");
				params = new String[] {orig, CST, pMVAST, motDesICMS};

				return fnConfigIcms40(params);
			}
			
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\CST", 1, context);
				modBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\modBC", 1, context);
				pRedBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pRedBC", 1, context);
				pRedBC = Utils.fnNormalizarDecimais(pRedBC);
				vICMSOp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\vICMSOp", 1, context);
				vICMSOp = Utils.fnNormalizarDecimais(vICMSOp);
				pDif = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pDif", 1, context);
				pDif = Utils.fnNormalizarDecimais(pDif);
				vICMSDif = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\vICMSDif", 1, context);
				vICMSDif = Utils.fnNormalizarDecimais(vICMSDif);
				pFCP = null;

				if(Integer.parseInt(versaoNT) >= 400)
				{
					pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pFCP", 1, context);
					pFCP = Utils.fnNormalizarDecimais(pFCP);
				}

				// pFCP is last, after the deferral fields pDif and vICMSDif. It is null when the
				// version is below 400.
				params = new String[] {orig, CST, modBC, pRedBC, vBC, vICMSOp, pDif, vICMSDif, pFCP};

				return fnConfigIcms51(params);
			}
			
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\CST", 1, context);
				vBCSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vBCSTRet", 1, context);
				vBCSTRet = Utils.fnNormalizarDecimais(vBCSTRet);
				vICMSSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSSTRet", 1, context);
				vICMSSTRet = Utils.fnNormalizarDecimais(vICMSSTRet);
				// Seven fields are nulled before the version check, so below 400 the array still
				// has eleven entries with nulls in the retained-FCP and effective-base slots.
				pFCPSTRet = null;
				pST = null;
				vICMSSubstituto = null;
				vBCEfet = null;
				pBCEfetRet = null;
				pICMSEfetRet = null;
				vICMSEfet = null;

				if(Integer.parseInt(versaoNT) >= 400)
				{
					pFCPSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pFCPSTRet", 1, context);
					pFCPSTRet = Utils.fnNormalizarDecimais(pFCPSTRet);
					pST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pST", 1, context);
					pST = Utils.fnNormalizarDecimais(pST);
					vICMSSubstituto = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSSubstituto", 1, context);
					vICMSSubstituto = Utils.fnNormalizarDecimais(vICMSSubstituto);
					// The pRedBCEfet key is stored in pBCEfetRet, and pICMSEfet in pICMSEfetRet.
					// The key names and the variable names differ.
					pBCEfetRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pRedBCEfet", 1, context);
					pBCEfetRet = Utils.fnNormalizarDecimais(pBCEfetRet);
					vBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vBCEfet", 1, context);
					vBCEfet = Utils.fnNormalizarDecimais(vBCEfet);
					pICMSEfetRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pICMSEfet", 1, context);
					pICMSEfetRet = Utils.fnNormalizarDecimais(pICMSEfetRet);
					vICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSEfet", 1, context);
					vICMSEfet = Utils.fnNormalizarDecimais(vICMSEfet);
				}

				setvBCICMS("");
				// The order is: retained ST base and value, then FCP and pST, then the substitute
				// value, and last the effective reduction, base, rate and value.
				params = new String[] {orig, CST, vBCSTRet, vICMSSTRet, pFCPSTRet, pST,
						vICMSSubstituto, pBCEfetRet, vBCEfet, pICMSEfetRet, vICMSEfet};

				return fnConfigIcms60(params);
			}
			
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\CST", 1, context);
				modBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\modBC", 1, context);
				pRedBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pRedBC", 1, context);
				pRedBC = Utils.fnNormalizarDecimais(pRedBC);
				modBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\modBCST", 1, context);
				pMVAST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pMVAST", 1, context);
				pMVAST = Utils.fnNormalizarDecimais(pMVAST);
				pRedBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pRedBCST", 1, context);
				pRedBCST = Utils.fnNormalizarDecimais(pRedBCST);
				vBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\vBCST", 1, context);
				vBCST = Utils.fnNormalizarDecimais(vBCST);
				pICMSST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pICMSST", 1, context);
				pICMSST = Utils.fnNormalizarDecimais(pICMSST);
				vICMSDeson = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\vICMSDeson", 1, context);
				vICMSDeson = Utils.fnNormalizarDecimais(vICMSDeson);
				motDesICMS = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\motDesICMS", 1, context);
				pFCP = null;
				pFCPST = null;

				if(Integer.parseInt(versaoNT) >= 400)
				{
					pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCP", 1, context);
					pFCP = Utils.fnNormalizarDecimais(pFCP);
					pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCPST", 1, context);
					pFCPST = Utils.fnNormalizarDecimais(pFCPST);
				}

				// The array layout is the same as for ICMS90, with fourteen entries. The only
				// difference is that this branch does not clear vBCICMS.
				params = new String[] {orig, CST, modBC, pRedBC, vBC, modBCST, pMVAST, pRedBCST, vBCST,
						pICMSST, vICMSDeson, motDesICMS, pFCP, pFCPST};

				return fnConfigIcms70(params);
			}
			
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\CST", 1, context);
				modBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\modBC", 1, context);
				pRedBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pRedBC", 1, context);
				pRedBC = Utils.fnNormalizarDecimais(pRedBC);
				modBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\modBCST", 1, context);
				pMVAST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pMVAST", 1, context);
				pMVAST = Utils.fnNormalizarDecimais(pMVAST);
				pRedBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pRedBCST", 1, context);
				pRedBCST = Utils.fnNormalizarDecimais(pRedBCST);
				vBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\vBCST", 1, context);
				vBCST = Utils.fnNormalizarDecimais(vBCST);
				pICMSST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pICMSST", 1, context);
				pICMSST = Utils.fnNormalizarDecimais(pICMSST);
				vICMSDeson = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\vICMSDeson", 1, context);
				vICMSDeson = Utils.fnNormalizarDecimais(vICMSDeson);
				motDesICMS = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\motDesICMS", 1, context);
				pFCP = null;
				pFCPST = null;

				if(Integer.parseInt(versaoNT) >= 400)
				{
					pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCP", 1, context);
					pFCP = Utils.fnNormalizarDecimais(pFCP);
					pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCPST", 1, context);
					pFCPST = Utils.fnNormalizarDecimais(pFCPST);
				}

				setvBCICMS("");
				params = new String[] {orig, CST, modBC, pRedBC, vBC, modBCST, pMVAST, pRedBCST, vBCST,
						pICMSST, vICMSDeson, motDesICMS, pFCP, pFCPST};

				return fnConfigIcms90(params);
			}
			
			// ICMSPart has no version-dependent fields, so versaoNT is never parsed on this path.
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\CST", 1, context);
				modBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\modBC", 1, context);
				pRedBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pRedBC", 1, context);
				pRedBC = Utils.fnNormalizarDecimais(pRedBC);
				modBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\modBCST", 1, context);
				pMVAST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pMVAST", 1, context);
				pMVAST = Utils.fnNormalizarDecimais(pMVAST);
				pRedBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pRedBCST", 1, context);
				pRedBCST = Utils.fnNormalizarDecimais(pRedBCST);
				vBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\vBCST", 1, context);
				vBCST = Utils.fnNormalizarDecimais(vBCST);
				pICMSST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pICMSST", 1, context);
				pICMSST = Utils.fnNormalizarDecimais(pICMSST);
				pBCOp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pBCOp", 1, context);
				pBCOp = Utils.fnNormalizarDecimais(pBCOp);
				UFST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\UFST", 1, context);

				// UFST is passed last and is not normalized, because it is read as a code rather
				// than a number.
				params = new String[] {orig, CST, modBC, pRedBC, vBC, modBCST, pMVAST, pRedBCST,
						vBCST, pICMSST, pBCOp, UFST};

				return fnConfigIcmsPart(params);
			}
			
			// ICMSST carries both retained and destination ST values, and none of them depend on
			// the version.
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\CST", 1, context);
				vBCSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vBCSTRet", 1, context);
				vBCSTRet = Utils.fnNormalizarDecimais(vBCSTRet);
				vICMSSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vICMSSTRet", 1, context);
				vICMSSTRet = Utils.fnNormalizarDecimais(vICMSSTRet);
				vBCSTDest = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vBCSTDest", 1, context);
				vBCSTDest = Utils.fnNormalizarDecimais(vBCSTDest);
				vICMSSTDest = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vICMSSTDest", 1, context);
				vICMSSTDest = Utils.fnNormalizarDecimais(vICMSSTDest);

				params = new String[] {orig, CST, vBCSTRet, vICMSSTRet, vBCSTDest, vICMSSTDest};

				return fnConfigIcmsST(params);
			}
			
			// The Simples Nacional groups read CSOSN in place of CST. It fills the second slot of
			// params in the same way CST does.
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CSOSN = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\CSOSN", 1, context);
				pCredSN = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\pCredSN", 1, context);
				pCredSN = Utils.fnNormalizarDecimais(pCredSN);
				vCredICMSSN = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\vCredICMSSN", 1, context);
				vCredICMSSN = Utils.fnNormalizarDecimais(vCredICMSSN);

				params = new String[] {orig, CSOSN, pCredSN, vCredICMSSN};

				return fnConfigIcmsSN101(params);
			}
			
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN102\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CSOSN = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN102\\CSOSN", 1, context);

				setvBCICMS("");
				// This is the shortest group, with only origin and CSOSN, and it clears vBCICMS
				// before returning.
				params = new String[] {orig, CSOSN};

				return fnConfigIcmsSN102(params);
			}
			
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CSOSN = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\CSOSN", 1, context);
				modBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\modBCST", 1, context);
				pMVAST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pMVAST", 1, context);
				pMVAST = Utils.fnNormalizarDecimais(pMVAST);
				pRedBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pRedBCST", 1, context);
				pRedBCST = Utils.fnNormalizarDecimais(pRedBCST);
				vBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\vBCST", 1, context);
				vBCST = Utils.fnNormalizarDecimais(vBCST);
				pICMSST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pICMSST", 1, context);
				pICMSST = Utils.fnNormalizarDecimais(pICMSST);
				pCredSN = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pCredSN", 1, context);
				pCredSN = Utils.fnNormalizarDecimais(pCredSN);
				vCredICMSSN = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\vCredICMSSN", 1, context);
				vCredICMSSN = Utils.fnNormalizarDecimais(vCredICMSSN);
				pFCPST = null;

				if(Integer.parseInt(versaoNT) >= 400)
				{
					pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pFCPST", 1, context);
					pFCPST = Utils.fnNormalizarDecimais(pFCPST);
				}

				// The credit fields pCredSN and vCredICMSSN follow the ST fields, and pFCPST comes
				// last.
				params = new String[] {orig, CSOSN, modBCST, pMVAST, pRedBCST, vBCST, pICMSST,
				pCredSN, vCredICMSSN, pFCPST};

				return fnConfigIcmsSN201(params);
			}							
			
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CSOSN = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\CSOSN", 1, context);
				modBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\modBCST", 1, context);
				pMVAST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pMVAST", 1, context);
				pMVAST = Utils.fnNormalizarDecimais(pMVAST);
				pRedBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pRedBCST", 1, context);
				pRedBCST = Utils.fnNormalizarDecimais(pRedBCST);
				vBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\vBCST", 1, context);
				vBCST = Utils.fnNormalizarDecimais(vBCST);
				pICMSST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pICMSST", 1, context);
				pICMSST = Utils.fnNormalizarDecimais(pICMSST);
				pFCPST = null;

				if(Integer.parseInt(versaoNT) >= 400)
				{
					pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pFCPST", 1, context);
					pFCPST = Utils.fnNormalizarDecimais(pFCPST);
				}					
				
				// This is the same as SN201 without the credit fields, giving eight entries.
				params = new String[] {orig, CSOSN, modBCST, pMVAST, pRedBCST, vBCST, pICMSST, pFCPST};
				
				return fnConfigIcmsSN202(params);
			}					
			
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CSOSN = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\CSOSN", 1, context);
				vBCSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vBCSTRet", 1, context);
				vBCSTRet = Utils.fnNormalizarDecimais(vBCSTRet);
				vICMSSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSTRet", 1, context);
				vICMSSTRet = Utils.fnNormalizarDecimais(vICMSSTRet);
				pFCPSTRet = null;
				pST = null;
				vICMSSubstituto = null;
				pBCEfetRet = null;
				vBCEfet = null;
				pICMSEfetRet = null;
				vICMSEfet = null;

				// This mirrors the ICMS60 block with the same key names and the same eleven-entry
				// layout. Below 400 the last seven entries are null.
				if(Integer.parseInt(versaoNT) >= 400)
				{
					pFCPSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pFCPSTRet", 1, context);
					pFCPSTRet = Utils.fnNormalizarDecimais(pFCPSTRet);
					pST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pST", 1, context);
					pST = Utils.fnNormalizarDecimais(pST);
					vICMSSubstituto = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSubstituto", 1, context);
					vICMSSubstituto = Utils.fnNormalizarDecimais(vICMSSubstituto);
					pBCEfetRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pRedBCEfet", 1, context);
					pBCEfetRet = Utils.fnNormalizarDecimais(pBCEfetRet);
					vBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vBCEfet", 1, context);
					vBCEfet = Utils.fnNormalizarDecimais(vBCEfet);
					pICMSEfetRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pICMSEfet", 1, context);
					pICMSEfetRet = Utils.fnNormalizarDecimais(pICMSEfetRet);
					vICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSEfet", 1, context);
					vICMSEfet = Utils.fnNormalizarDecimais(vICMSEfet);
				}

				setvBCICMS("");
				params = new String[] {orig, CSOSN, vBCSTRet, vICMSSTRet, pFCPSTRet, pST, vICMSSubstituto,
						pBCEfetRet, vBCEfet, pICMSEfetRet, vICMSEfet};
				
				return fnConfigIcmsSN500(params);
			}
										
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CSOSN = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\CSOSN", 1, context);
				modBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\modBC", 1, context);
				pRedBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pRedBC", 1, context);
				pRedBC = Utils.fnNormalizarDecimais(pRedBC);
				modBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\modBCST", 1, context);
				pMVAST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pMVAST", 1, context);
				pMVAST = Utils.fnNormalizarDecimais(pMVAST);
				pRedBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pRedBCST", 1, context);
				pRedBCST = Utils.fnNormalizarDecimais(pRedBCST);
				vBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\vBCST", 1, context);
				vBCST = Utils.fnNormalizarDecimais(vBCST);
				pICMSST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pICMSST", 1, context);
				pICMSST = Utils.fnNormalizarDecimais(pICMSST);
				pCredSN = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pCredSN", 1, context);
				pCredSN = Utils.fnNormalizarDecimais(pCredSN);
				vCredICMSSN = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\vCredICMSSN", 1, context);
				vCredICMSSN = Utils.fnNormalizarDecimais(vCredICMSSN);
				pFCPST = null;

				if(Integer.parseInt(versaoNT) >= 400)
				{
					pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pFCPST", 1, context);
					pFCPST = Utils.fnNormalizarDecimais(pFCPST);
				}

				setvBCICMS("");
				// This is the widest Simples layout, with thirteen entries: both the own-operation
				// and ST bases, then the credit, then pFCPST.
				params = new String[] {orig, CSOSN, modBC, pRedBC, vBC, modBCST, pMVAST, pRedBCST, vBCST, pICMSST,
						pCredSN, vCredICMSSN, pFCPST};
				
				return fnConfigIcmsSN900(params);
			}	
			
		} catch (TelleviaException e) {
			// TelleviaException from lookups or config calls is passed up unchanged. Runtime
			// exceptions are not caught.
			throw e;
		}

		return iRetorno;
	}
}
