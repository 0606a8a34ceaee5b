package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Builds the tax entries for an NFC-e item from configuration read through the shared Context;
 * each builder returns either a status code or an array of "tag" + D_CERQUILHA + "value" entries.
 */
public class NFCe extends Utils {
	private Context context;

	/**
	 * Monta as entradas do imposto ISSQN a partir das tags do item (pszItem)
	 * e do imposto (pszImposto). Quando vBC nao e informado, e calculado a
	 * partir do preco, quantidade, desconto e acrescimo do item.<br/>
	 *********** *********** *********** ************
	 * vBC			
	 * vAliq	
	 * vISSQN		
	 * cMunFG		
	 * cListServ	
	 * vDeducao		
	 * vOutro		
	 * vDescIncond	
	 * vDescCond	
	 * vISSRet		
	 * indISS		
	 * cServico		
	 * cMun			
	 * cPais			
	 * nProcesso	
	 * indIncentivo
	 */
	private String[] fnCalcularImpostoISSQN(String[] pszItem, String[] pszImposto)
			throws TelleviaException {
		double dvBC = 0;
		double dvAliq = 0;
		double dvISSQN = 0;

		try {
			// There are seventeen slots in the fixed order listed in the method comment; optional
			// tags left empty stay null in their slots, so callers must skip nulls rather than
			// expect a packed array.
			String[] pszTemp = new String[17];

			// The base is taken from pszvBC only when that tag is non-empty; otherwise it comes
			// from the item's price, quantity, discount and surcharge, rounded or truncated to two
			// places by the context's rule.
			if (Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvBC", pszImposto))) {
				// These four item tags are parsed without an emptiness check, so any of them
				// missing or non-numeric makes Double.valueOf throw when vBC is absent.
				double precoItem = Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", pszItem));
				double quantidade = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", pszItem));
				double descontoItem = Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", pszItem));
				double acrescimoItem = Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", pszItem));
				double dTotal = ItemTotalCalculator.calculate(precoItem, quantidade, acrescimoItem, descontoItem);

				dvBC = Utils.arredondarTruncar(dTotal, 2, context);
			} else {
				dvBC = Double.valueOf(Utils.procurarTagPersistencia("pszvBC", pszImposto));
			}

			// With no rate, both vAliq and vISSQN stay 0 and are still written, as 0.0000 and
			// 0.00.
			if (!Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvAliq", pszImposto))) {
				dvAliq = Double.valueOf(Utils.procurarTagPersistencia("pszvAliq", pszImposto));
				// The tax is rate percent of the base, rounded to two places; for example, rate 5
				// on a base of 200.00 gives 10.00.
				dvISSQN = Utils.arredondarTruncar((dvAliq / 100) * dvBC, 2, context);
			}

			pszTemp[0] = "pszImpostoISS" + Utils.D_CERQUILHA + "ISSQN";
			// The value text comes from fnFormatarValor with a format of two decimals for amounts
			// and four for the rate.
			pszTemp[1] = "ISSQNvBC" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", dvBC);
			pszTemp[2] = "ISSQNvAliq" + Utils.D_CERQUILHA + fnFormatarValor("%.4f", dvAliq);
			pszTemp[3] = "ISSQNvISSQN" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", dvISSQN);
			pszTemp[4] = "ISSQNcMunFG" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszcMunFG", pszImposto);
			pszTemp[5] = "ISSQNcListServ" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszcListServ", pszImposto);

			if (!Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvDeducao", pszImposto))) {
				pszTemp[6] = "ISSQNvDeducao" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(Utils.procurarTagPersistencia("pszvDeducao", pszImposto)));
			}

			if (!Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvOutro", pszImposto))) {
				pszTemp[7] = "ISSQNvOutro" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(Utils.procurarTagPersistencia("pszvOutro", pszImposto)));
			}

			if (!Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvDescIncond", pszImposto))) {
				pszTemp[8] = "ISSQNvDescIncond" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(Utils.procurarTagPersistencia("pszvDescIncond", pszImposto)));
			}

			if (!Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvDescCond", pszImposto))) {
				pszTemp[9] = "ISSQNvDescCond" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(Utils.procurarTagPersistencia("pszvDescCond", pszImposto)));
			}

			if (!Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvISSRet", pszImposto))) {
				pszTemp[10] = "ISSQNvISSRet" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(Utils.procurarTagPersistencia("pszvISSRet", pszImposto)));
			}

			// indISS, cMunFG, cListServ and indIncentivo are always written, even when their tag
			// is empty.
			pszTemp[11] = "ISSQNindISS" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszindISS", pszImposto);

			if (!Utils.fnTaVazio(Utils.procurarTagPersistencia("pszcServico", pszImposto))) {
				pszTemp[12] = "ISSQNcServico" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszcServico", pszImposto);
			}

			if (!Utils.fnTaVazio(Utils.procurarTagPersistencia("pszcMun", pszImposto))) {
				pszTemp[13] = "ISSQNcMun" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszcMun", pszImposto);
			}

			if (!Utils.fnTaVazio(Utils.procurarTagPersistencia("pszcPais", pszImposto))) {
				pszTemp[14] = "ISSQNcPais" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszcPais", pszImposto);
			}

			if (!Utils.fnTaVazio(Utils.procurarTagPersistencia("psznProcesso", pszImposto))) {
				pszTemp[15] = "ISSQNnProcesso" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("psznProcesso", pszImposto);
			}

			pszTemp[16] = "ISSQNindIncentivo" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszindIncentivo", pszImposto);

			return pszTemp;
		} catch (TelleviaException dex) {
			throw dex;
		}
	}

	/**
	 * Carrega a configuracao de COFINS gravada (ALIQ, QTDE, NT ou OUTR).
	 * 
	 * @return retorno da configuracao aplicada, ou 0 se nenhuma estiver definida
	 */
	private int fnCarregarCOFINS() throws TelleviaException {
		try {
			String[] pszTemp = null;
			// The groups are tried in the fixed order ALIQ, QTDE, NT and OUTR, and only the first
			// one with a non-empty CST is applied, so a CST in an earlier group hides any later
			// one.
			String pszCST = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSALIQ\\CST", 1, context);
			if (!Utils.fnTaVazio(pszCST)) {
				String pCOFINS = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSALIQ\\pCOFINS", 1, context);
				pCOFINS = Utils.fnNormalizarDecimais(pCOFINS);
				pszTemp = new String[]{pszCST, pCOFINS};
				// The COFINS base is cleared before each configuration so a value from an earlier
				// item is not carried over.
				setvBCCOFINS("");
				return this.fnConfigCofinsAliq(pszTemp);
			}

			pszCST = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSQTDE\\CST", 1, context);
			if (!Utils.fnTaVazio(pszCST)) {
				String vAliqProd = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSQTDE\\vAliqProd", 1, context);
				pszTemp = new String[]{pszCST, vAliqProd};
				setvBCCOFINS("");
				return this.fnConfigCofinsQtde(pszTemp);
			}

			pszCST = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSNT\\CST", 1, context);
			if (!Utils.fnTaVazio(pszCST)) {
				pszTemp = new String[]{pszCST};
				setvBCCOFINS("");
				return this.fnConfigCofinsNT(pszTemp);
			}

			pszCST = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSOUTR\\CST", 1, context);
			if (!Utils.fnTaVazio(pszCST)) {
				String pCOFINS = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSOUTR\\pCOFINS", 1, context);
				pCOFINS = Utils.fnNormalizarDecimais(pCOFINS);

				String vAliqProd = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSOUTR\\vAliqProd", 1, context);
				pszTemp = new String[]{pszCST, pCOFINS, vAliqProd};
				setvBCCOFINS("");
				return this.fnConfigCofinsOutr(pszTemp);
			} else {
				// A return of 0 here means no COFINS group is configured; the ST loader below uses
				// 1 for the same case.
				return 0;
			}
		} catch (TelleviaException dex) {
			throw dex;
		}
	}

	/**
	 * Carrega a configuracao de COFINSST gravada (pCOFINS ou vAliqProd).
	 * 
	 * @return retorno da configuracao aplicada, ou 1 se nenhuma estiver definida
	 */
	private int fnCarregarCOFISST() throws TelleviaException {
		String[] pszTemp = new String[2];

		try {
			// pCOFINS takes precedence over vAliqProd; only one of the two slots is ever filled
			// and the other stays null.
			String pCOFINS = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSST\\pCOFINS", 1, context);
			if (!Utils.fnTaVazio(pCOFINS)) {
				pszTemp[0] = Utils.fnNormalizarDecimais(pCOFINS);
				return this.fnConfigCofinsst(pszTemp);
			}

			String vAliqProd = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSST\\vAliqProd", 1, context);
			if (!Utils.fnTaVazio(vAliqProd)) {
				pszTemp[1] = vAliqProd;
				return this.fnConfigCofinsst(pszTemp);
			}

			return 1;
		} catch (TelleviaException dex) {
			throw dex;
		}
	}
	
	/**
	 * Loads the stored fuel data for the item and returns 1 when no cProdANP is configured.
	 */
	private int fnCarregarCombustivel() throws TelleviaException {
		String[] pszTemp= new String[14];

		try {
			String cProdANP = Utils.pesquisarValor("PROD\\COMB\\cProdANP", 1, context);
			if(Utils.fnTaVazio(cProdANP))
				return 1;
			else 
			{
				pszTemp[0] = cProdANP;
				// Slot 1 and slots 8 to 12 are always passed as empty strings.
				pszTemp[1] = "";
				pszTemp[2] = Utils.pesquisarValor("PROD\\COMB\\CODIF", 1, context);
				pszTemp[3] = Utils.pesquisarValor("PROD\\COMB\\qTemp", 1, context);			
				pszTemp[4] = Utils.pesquisarValor("PROD\\COMB\\UFCons", 1, context);			
				pszTemp[5] = Utils.pesquisarValor("PROD\\CIDE\\qBCProd", 1, context);			
				pszTemp[6] = Utils.pesquisarValor("PROD\\CIDE\\vAliqProd", 1, context);			
				pszTemp[7] = Utils.pesquisarValor("PROD\\CIDE\\vCIDE", 1, context);	
				
				pszTemp[8] = "";
				pszTemp[9] = "";						
				pszTemp[10] = "";
				pszTemp[11] = "";				
				pszTemp[12] = "";
				pszTemp[13] = "";
						
				String aux = Utils.pesquisarValor("PROD\\COMB\\descANP", 1, context);
				// Slot 13 starts as "" so the appends below never operate on null, even when
				// descANP is empty.
				if(!Utils.fnTaVazio(aux)) pszTemp[13] = "descANP=" + aux + ";";
				
				aux = Utils.pesquisarValor("PROD\\COMB\\pGLP", 1, context);
				if(!Utils.fnTaVazio(aux)) pszTemp[13] += "pGLP=" + aux + ";";
				
			    aux = Utils.pesquisarValor("PROD\\COMB\\pGNn", 1, context);
				if(!Utils.fnTaVazio(aux)) pszTemp[13] += "pGNn=" + aux + ";";
				
				aux = Utils.pesquisarValor("PROD\\COMB\\pGNi", 1, context);
				if(!Utils.fnTaVazio(aux)) pszTemp[13] += "pGNi=" + aux + ";";
				
				aux = Utils.pesquisarValor("PROD\\COMB\\vPart", 1, context);
				if(!Utils.fnTaVazio(aux)) pszTemp[13] += "vPart=" + aux + ";";
					
				return this.fnConfCombustivel(pszTemp);	
			}

		} catch (TelleviaException dex) {
			throw dex;
		}
	}
}
