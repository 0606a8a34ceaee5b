package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Collects the NFC-e tax, tax-law and traceability settings. Every public method first requires
 * the note to be in state 21 and otherwise throws TelleviaException. On success it returns 1.
 */
public class NFCe extends Utils {
	
	private Context context;
	
	/**
	 * Dispatches on the tax name by substring, so the order of the tests matters. For example,
	 * "COFINSST" contains no earlier key and reaches the COFINS branch, but any name containing
	 * "ICMS" always goes to ICMS first. Commas in pValores become dots before the value string is
	 * handed on.
	 */
	public int fnConfImposto(String pszImposto,String pValores) {
		
		try {
			
			if (fnVerificarEstadoNota(21) != 1) {
				throw new TelleviaException(-100, "Erro encontrado: NFC-e fora do estado de configuracao de impostos");
			}
						
			int nRetorno;
			
			// Every comma is replaced, not only the decimal separator, so a value like "1,5"
			// arrives downstream as "1.5".
			pValores = pValores.replaceAll(",", ".");			
			// Upper-casing lets callers pass "icms00" or "Icms00".
			pszImposto = pszImposto.toUpperCase();
			
			if (pszImposto.contains("ICMS")) {
				nRetorno = fnConfImpostoICMS(pszImposto, pValores);
			} else if (pszImposto.contains("ISSQN")) {
				nRetorno = fnConfImpostoISSQN(pValores);
			} else if (pszImposto.contains("PIS")) {
				nRetorno = fnConfImpostoPIS(pszImposto, pValores);
			} else if (pszImposto.contains("COFINS")) {
				nRetorno = fnConfImpostoCOFINS(pszImposto, pValores);
			} else {
				throw new TelleviaException(-99, "Erro encontrado: " + pszImposto + " invalido para configuracao de imposto");
			}
			
			return nRetorno;
			
		} catch (TelleviaException erro) {
			throw erro;
		}
	}
	
	/**
	 * Expects at least seven positions in the order NCM, Ex, Tipo, NacionalFed, ImportadoFed,
	 * Estadual, Mun. A shorter array throws ArrayIndexOutOfBoundsException, not TelleviaException.
	 */
	public int fnConfLeiImposto(String[] pValores) {
		
		// The state is queried a second time to get the code carried by the exception.
		if (fnVerificarEstadoNota(21)!= 1) {
			 throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar Lei do Imposto");
		}
		
		try {
			
			// Tipo must be exactly 0 or 1, and the three rates at positions 4 to 6 must lie within
			// 0..99. Double.valueOf throws NumberFormatException on empty or non-numeric text, so
			// these positions must always be filled.
			if ( (Double.valueOf(pValores[2]) != 0 && Double.valueOf(pValores[2]) != 1)
					|| (Double.valueOf(pValores[4]) > 99 || Double.valueOf(pValores[4]) < 0) 
					|| (Double.valueOf(pValores[5]) > 99 || Double.valueOf(pValores[5]) < 0) 
					|| (Double.valueOf(pValores[6]) > 99 || Double.valueOf(pValores[6]) < 0)) 
			{			  
				throw new TelleviaException(-99, "Valor invalido para Configuracao de Lei do Imposto");
			}
					
			// Position 1 (Ex) may be empty. It is range-checked only when present.
			if( !fnTaVazio(pValores[1]) ){
				
				if( (Double.valueOf(pValores[1]) > 99 || Double.valueOf(pValores[1])<0) ){				
					throw new TelleviaException(-99, "Valor invalido para Configuracao de Lei do Imposto");
				}				
				
			} 
			
			// Decimal separators are normalised after the numeric range checks, so those checks
			// already saw the raw text.
			for(int nCont=0; nCont < pValores.length; nCont++){
				pValores[nCont] = fnTratarSeparadorDecimais(pValores[nCont]);
			}
			
			String[] sopa = new String[]{"pszNCM", "pszEx", "pszTipo", "pszNacionalFed", "pszImportadoFed", "pszEstadual","pszMun"};
			// Lengths pair by index with sopa and minimos. Tipo must be exactly 1 character, and
			// the rate fields need 4 to 5, e.g. "12.50".
			int tamanhos[] = {8, 99, 1, 5, 5, 5, 5};
			int minimos []= {0 ,0, 1, 4, 4, 4, 4};
			
			// The validator runs again on failure only to obtain the error code for the exception.
			if( fnValidarParametro(sopa, pValores, minimos, tamanhos) != 1 ){
				int	nRetorno = fnValidarParametro(sopa, pValores, minimos, tamanhos);
				
				throw new TelleviaException(nRetorno, "Erro ao validar parametros de configuracao da Lei do Imposto");
			}
			
			// Slot 0 names the group and slots 1..7 hold "name#value" pairs. The array is one
			// longer than sopa, so every name gets used.
			String[] v = new String[8];
			for (int d =0; d < v.length; d++) {
				if( d == 0){
					v[d] = "pszImpostoLei" + Utils.D_CERQUILHA + "LeiImposto";
				} else {
					v[d] = sopa[d-1] + Utils.D_CERQUILHA + pValores[d-1];
				}
			}
			
			setLeiImposto(v);
			
		} catch (TelleviaException erro) {
			throw erro;
		}
		
		return 1;
	}
	
	/**
	 * Takes a single ';'-separated string. Below NT version 400 it returns 1 at once, without
	 * checking the note state or the input.
	 */
	public int fnConfRastro(String pValores) {
				
		try {			
			
			// A missing or non-numeric stored version makes parseInt throw NumberFormatException,
			// which is not caught here.
			if(Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) < 400)
				return 1;		
								
			if (fnVerificarEstadoNota(21)!= 1) {
				 throw new TelleviaException(-100, "Erro encontrado: NFC-e fora do estado de configuracao de Rastro");
			}
			
			if(Utils.fnTaVazio(pValores) ){
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar Rastro invalidos/nulos");
			}
			
			pValores = pValores.replaceAll(",", ".");
			String[] parametros;
			
			// The limit of 6 keeps any text after the fifth ';' inside parametros[5], which is
			// never forwarded. Fewer than five fields throws ArrayIndexOutOfBoundsException.
			parametros = pValores.split(";", 6);
			
			return fnConfRastro(parametros[0], parametros[1], parametros[2], parametros[3], parametros[4]);
			
		} catch (TelleviaException erro) {
			throw erro;
		}
	}	
	
	/**
	 * Expects CST and pCOFINS, both required. CST must be exactly 2 characters.
	 */
	public int fnConfigCofinsAliq(String[] pszConfigImpostoCOFINS){
		
		if (fnVerificarEstadoNota(21)!= 1) {
			 throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
		}
		
		try {
				
			if( Utils.fnTaVazio(pszConfigImpostoCOFINS[0]) || Utils.fnTaVazio(pszConfigImpostoCOFINS[1]) ){			
				throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSAliq");
			}
			
			for(int nCont=0; nCont < pszConfigImpostoCOFINS.length; nCont++){
				pszConfigImpostoCOFINS[nCont] = fnTratarSeparadorDecimais(pszConfigImpostoCOFINS[nCont]);
			}
			
			String nomes[] = {"pszCST", "pszpCOFINS"};
			int tamanhos[] = {2, 8};
			int minimos []= {2, 1};
			
			if( fnValidarParametro(nomes, pszConfigImpostoCOFINS, minimos, tamanhos) != 1 ){
				int	nRetorno = fnValidarParametro(nomes, pszConfigImpostoCOFINS, minimos, tamanhos);
				throw new TelleviaException(nRetorno, "Erro ao validar parametros de COFINSAliq");
			}
			
			String[] v = new String[3];
			for (int d =0; d < v.length; d++) {
				if( d == 0){
					v[d] = "pszImpostoCOFINS" + Utils.D_CERQUILHA + "COFINSAliq";
				} else {
					v[d] = nomes[d-1] + Utils.D_CERQUILHA + pszConfigImpostoCOFINS[d-1];
				}
			}
			
			setImpostoCOFINS(v);
			
		} catch (TelleviaException erro) {
			throw erro;
		}
		
		return 1;
	}
	
	/**
	 * Takes only CST. Decimal normalisation is skipped because CST is a code, not a number.
	 */
	public int fnConfigCofinsNT(String[] pszConfigImpostoCOFINS) {
		
		if (fnVerificarEstadoNota(21)!= 1) {
			 throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
		}
		
		try {
			
			if( Utils.fnTaVazio(pszConfigImpostoCOFINS[0]) ){			
				throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSNT");
			}
			
			String nomes[] = {"pszCST"};
			int tamanhos[] = {2};
			int minimos []= {2};
			
			if( fnValidarParametro(nomes, pszConfigImpostoCOFINS, minimos, tamanhos) != 1 ){
				int	nRetorno = fnValidarParametro(nomes, pszConfigImpostoCOFINS, minimos, tamanhos);
				throw new TelleviaException(nRetorno, "Erro ao validar parametros de COFINSNT");
			}
			
			String[] v = new String[2];
			for (int d =0; d < v.length; d++) {
				if( d == 0){
					v[d] = "pszImpostoCOFINS" + Utils.D_CERQUILHA + "COFINSNT";
				} else {
					v[d] = nomes[d-1] + Utils.D_CERQUILHA + pszConfigImpostoCOFINS[d-1];
				}
			}
			
			setImpostoCOFINS(v);
			
		} catch (TelleviaException erro) {
			throw erro;
		}
		
		return 1;
	}
	
	/**
	 * CST is required, and at most one of pCOFINS or vAliqProd may be filled. Both are allowed to
	 * be empty, since their minimum length is 0.
	 */
	public int fnConfigCofinsOutr(String[] pszConfigImpostoCOFINS) {
		
		if (fnVerificarEstadoNota(21)!= 1) {
			 throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
		}
				
		try {
			
			if( (Utils.fnTaVazio(pszConfigImpostoCOFINS[0])) || (!Utils.fnTaVazio(pszConfigImpostoCOFINS[1]) && !Utils.fnTaVazio(pszConfigImpostoCOFINS[2])) ){			
				throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSOutr");
			}
			
			for(int nCont=0; nCont < pszConfigImpostoCOFINS.length; nCont++){
				pszConfigImpostoCOFINS[nCont] = fnTratarSeparadorDecimais(pszConfigImpostoCOFINS[nCont]);
			}
			
			String nomes[] = {"pszCST", "pszpCOFINS", "pszvAliqProd"};
			int tamanhos[] = {2, 6, 14};
			int minimos []= {2, 0, 0};
			
			if( fnValidarParametro(nomes, pszConfigImpostoCOFINS, minimos, tamanhos) != 1 ){
				int	nRetorno = fnValidarParametro(nomes, pszConfigImpostoCOFINS, minimos, tamanhos);
				throw new TelleviaException(nRetorno, "Erro ao validar parametros de COFINSOutr");
			}
			
			String[] v = new String[4];
			for (int d = 0; d < v.length; d++) {
				if( d == 0){
					v[d] = "pszImpostoCOFINS" + Utils.D_CERQUILHA + "COFINSOutr";
				} else {
					v[d] = nomes[d-1] + Utils.D_CERQUILHA + pszConfigImpostoCOFINS[d-1];
				}
			}
			
			setImpostoCOFINS(v);
			
		} catch (TelleviaException erro) {
			throw erro;
		}
		
		return 1;
	}
	
	/**
	 * Expects CST and vAliqProd, both required.
	 */
	public int fnConfigCofinsQtde(String[] pszConfigImpostoCOFINS) {
		
		if (fnVerificarEstadoNota(21)!= 1) {
			 throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
		}
				
		try {
			
			if( Utils.fnTaVazio(pszConfigImpostoCOFINS[0]) || Utils.fnTaVazio(pszConfigImpostoCOFINS[1]) ){			
				throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSQtde");
			}
			
			for(int nCont=0; nCont < pszConfigImpostoCOFINS.length; nCont++){
				pszConfigImpostoCOFINS[nCont] = fnTratarSeparadorDecimais(pszConfigImpostoCOFINS[nCont]);
			}
			
			String nomes[] = {"pszCST", "pszvAliqProd"};
			int tamanhos[] = {2, 14};
			int minimos []= {2, 1};
			
			if( fnValidarParametro(nomes, pszConfigImpostoCOFINS, minimos, tamanhos) != 1 ){
				int	nRetorno = fnValidarParametro(nomes, pszConfigImpostoCOFINS, minimos, tamanhos);
				throw new TelleviaException(nRetorno, "Erro ao validar parametros de COFINSQtde");
			}
			
			String[] v = new String[3];
			for (int d =0; d < v.length; d++) {
				if( d == 0){
					v[d] = "pszImpostoCOFINS" + Utils.D_CERQUILHA + "COFINSQtde";
				} else {
					v[d] = nomes[d-1] + Utils.D_CERQUILHA + pszConfigImpostoCOFINS[d-1];
				}
			}
			
			setImpostoCOFINS(v);
			
		} catch (TelleviaException erro) {
			throw erro;
		}
		
		return 1;
	}
	
	/**
	 * Takes only CST, like COFINSNT, but labels the group COFINSSN.
	 */
	public int fnConfigCofinssn(String[] pszConfigImpostoCOFINS) {
		
		if (fnVerificarEstadoNota(21)!= 1) {
			 throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
		}
		
		try {
			
			if( Utils.fnTaVazio(pszConfigImpostoCOFINS[0]) ){			
				throw new TelleviaException(-99, "Quantidade de parametros informados a invalido para COFINSSN");
			}
			
			String nomes[] = {"pszCST"};
			int tamanhos[] = {2};
			int minimos []= {2};
			
			if( fnValidarParametro(nomes, pszConfigImpostoCOFINS, minimos, tamanhos) != 1 ){
				int	nRetorno = fnValidarParametro(nomes, pszConfigImpostoCOFINS, minimos, tamanhos);
				throw new TelleviaException(nRetorno, "Erro ao validar parametros de COFINSSN");
			}
			
			String[] v = new String[2];
			for (int d =0; d < v.length; d++) {
				if( d == 0){
					v[d] = "pszImpostoCOFINS" + Utils.D_CERQUILHA + "COFINSSN";
				} else {
					v[d] = nomes[d-1] + Utils.D_CERQUILHA + pszConfigImpostoCOFINS[d-1];
				}
			}
			
			setImpostoCOFINS(v);
			
		} catch (TelleviaException erro) {
			throw erro;
		}
		
		return 1;
	}
	
	/**
	 * Fails only when both fields are empty, so one of pCOFINS or vAliqProd alone is enough.
	 */
	public int fnConfigCofinsst(String[] pszConfigImpostoCOFINSST) {

		if (fnVerificarEstadoNota(21)!= 1) {
			 throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
		}
		
		try {
			
			if( Utils.fnTaVazio(pszConfigImpostoCOFINSST[0]) && Utils.fnTaVazio(pszConfigImpostoCOFINSST[1])){			
				throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSST");
			}
			
			for(int nCont=0; nCont < pszConfigImpostoCOFINSST.length; nCont++){
				pszConfigImpostoCOFINSST[nCont] = fnTratarSeparadorDecimais(pszConfigImpostoCOFINSST[nCont]);
			}
			
			String nomes[] = {"pszpCOFINS","pszvAliqProd"};
			int tamanhos[] = {8,16};
			// A minimum of 1 for both looks stricter than the emptiness check above. The outcome
			// for an empty field depends on fnValidarParametro.
			int minimos []= {1,1};
			
			if( fnValidarParametro(nomes, pszConfigImpostoCOFINSST, minimos, tamanhos) != 1 ){
				int	nRetorno = fnValidarParametro(nomes, pszConfigImpostoCOFINSST, minimos, tamanhos);
				throw new TelleviaException(nRetorno, "Erro ao validar parametros de COFINSST");
			}
			
			String[] v = new String[3];
			for (int d =0; d < v.length; d++) {
				if( d == 0){
					// This goes to its own group, pszImpostoCOFINSST, through setImpostoCOFINSST
					// rather than setImpostoCOFINS.
					v[d] = "pszImpostoCOFINSST" + Utils.D_CERQUILHA + "COFINSST";
				} else {
					// Null entries are written as an empty value instead of the text "null".
					v[d] = nomes[d-1] + Utils.D_CERQUILHA + (pszConfigImpostoCOFINSST[d-1] == null ? "" : pszConfigImpostoCOFINSST[d-1]);
				}
			}
			
			setImpostoCOFINSST(v);
			
		} catch (TelleviaException erro) {
			throw erro;
		}
		
		return 1;
	}
	
	/**
	 * Orig, CST, ModBC and pICMS are required. pFCP is optional, with a minimum of 0, yet its
	 * index 4 must exist in the array.
	 */
	public int fnConfigIcms00(String[] pszConfigImpostoICMS) {			
		
		if (fnVerificarEstadoNota(21)!= 1) {
			 throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
		}
				
		try {
			
			if( Utils.fnTaVazio(pszConfigImpostoICMS[0]) || Utils.fnTaVazio(pszConfigImpostoICMS[1]) || Utils.fnTaVazio(pszConfigImpostoICMS[2]) || Utils.fnTaVazio(pszConfigImpostoICMS[3]) ){			
				throw new TelleviaException(-99, "Erro encontrado: Quantidade de parametros informados e invalido para ICMS00");
			}
			
			for(int nCont=0; nCont < pszConfigImpostoICMS.length; nCont++){
				pszConfigImpostoICMS[nCont] = fnTratarSeparadorDecimais(pszConfigImpostoICMS[nCont]);
			}
			
			String nomes[] = {"pszOrig", "pszCST", "pszModBC", "pszpICMS","pszpFCP"};
			int tamanhos[] = {1, 2, 1, 8,8};
			int minimos []= {1, 2, 1, 1,0};
			
			if( fnValidarParametro(nomes, pszConfigImpostoICMS, minimos, tamanhos) != 1 ){
				int	nRetorno = fnValidarParametro(nomes, pszConfigImpostoICMS, minimos, tamanhos);
				throw new TelleviaException(nRetorno, "Erro ao validar parametros de ICMS00");
			}
			
			String[] v = new String[6];
			for (int d =0; d < v.length; d++) {
				if( d == 0){
					v[d] = "pszImpostoICMS" + Utils.D_CERQUILHA + "ICMS00";
				} else {
					v[d] = nomes[d-1] + Utils.D_CERQUILHA + pszConfigImpostoICMS[d-1];
				}
			}
			
			setImpostoICMS(v);
			
		} catch (TelleviaException erro) {
			throw erro;
		}		
		
		return 1;
	}

	/**
	 * Requires indexes 0..4 plus vBCST (7) and pICMSST (8). pMVAST and pRedBCST may be empty
	 * before validation, and the last two FCP fields are optional.
	 */
	public int fnConfigIcms10(String[] pszConfigImpostoICMS) {		

		if (fnVerificarEstadoNota(21)!= 1) {
			 throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
		}
		
		try {
			
			if( Utils.fnTaVazio(pszConfigImpostoICMS[0]) || Utils.fnTaVazio(pszConfigImpostoICMS[1]) || Utils.fnTaVazio(pszConfigImpostoICMS[2]) || Utils.fnTaVazio(pszConfigImpostoICMS[3]) || Utils.fnTaVazio(pszConfigImpostoICMS[4]) ||
				 Utils.fnTaVazio(pszConfigImpostoICMS[7]) || Utils.fnTaVazio(pszConfigImpostoICMS[8]) ){			
				throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMS10");
			}	
			
			for(int nCont=0; nCont < pszConfigImpostoICMS.length; nCont++){
				pszConfigImpostoICMS[nCont] = fnTratarSeparadorDecimais(pszConfigImpostoICMS[nCont]);
			}
			
			String nomes[] = {"pszOrig", "pszCST", "pszModBC","pszpICMS", "pszModBCST", "pszpMVAST", "pszpRedBCST", "pszvBCST", "pszpICMSST","pszpFCP", "pszpFCPST"};
			int tamanhos[] = {1, 2, 1, 8, 1, 8, 8, 16, 8,8 ,8};
			int minimos []= {1, 2, 1, 1, 1, 1, 1, 1, 1, 0, 0};
			
			if( fnValidarParametro(nomes, pszConfigImpostoICMS, minimos, tamanhos) != 1 ){
				int	nRetorno = fnValidarParametro(nomes, pszConfigImpostoICMS, minimos, tamanhos);
				throw new TelleviaException(nRetorno, "Erro ao validar parametros de ICMS10");
			}
			
			// Eleven names plus the group header gives 12 slots, so the array must hold at least
			// 11 entries.
			String[] v = new String[12];
			for (int d =0; d < v.length; d++) {
				if( d == 0){
					v[d] = "pszImpostoICMS" + Utils.D_CERQUILHA + "ICMS10";
				} else {
					v[d] = nomes[d-1] + Utils.D_CERQUILHA + pszConfigImpostoICMS[d-1];
				}
			}
			
			setImpostoICMS(v);
			
		} catch (TelleviaException erro) {
			throw erro;
		}			
		
		return 1;
	}

	/**
	 * The array needs at least 8 entries, with pFCP last.
	 */
	public int fnConfigIcms20(String[] pszConfigImpostoICMS) {
		if (fnVerificarEstadoNota(21)!= 1) {
			 throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
		}
		
		try {
			
			// A desoneration value without its reason is rejected before any other check, so this
			// error takes priority over a missing required field.
			if( !Utils.fnTaVazio(pszConfigImpostoICMS[5]) && (Utils.fnTaVazio(pszConfigImpostoICMS[6])) ){			
				throw new TelleviaException(-99, "Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");
			}		
			
			if( Utils.fnTaVazio(pszConfigImpostoICMS[0]) || Utils.fnTaVazio(pszConfigImpostoICMS[1]) || Utils.fnTaVazio(pszConfigImpostoICMS[2]) || Utils.fnTaVazio(pszConfigImpostoICMS[3]) || Utils.fnTaVazio(pszConfigImpostoICMS[4])){			
				throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMS20");
			}			
			
			for(int nCont=0; nCont < pszConfigImpostoICMS.length; nCont++){
				pszConfigImpostoICMS[nCont] = fnTratarSeparadorDecimais(pszConfigImpostoICMS[nCont]);
			}
			
			String nomes[] = {"pszOrig", "pszCST", "pszModBC","pszpRedBC", "pszpICMS", "pszvICMSDeson", "pszmotDesICMS", "pszpFCP"};
			int tamanhos[] = {1, 2, 1, 8 ,8, 16, 2, 8};
			int minimos []= {1, 2, 1, 1, 1, 1, 1, 0};
			
			if( fnValidarParametro(nomes, pszConfigImpostoICMS, minimos, tamanhos) != 1 ){
				int	nRetorno = fnValidarParametro(nomes, pszConfigImpostoICMS, minimos, tamanhos);
				throw new TelleviaException(nRetorno, "Erro ao validar parametros de ICMS20");
			}
			
			String[] v = new String[9];
			for (int d =0; d < v.length; d++) {
				if( d == 0){
					v[d] = "pszImpostoICMS" + Utils.D_CERQUILHA + "ICMS20";
				} else {
					v[d] = nomes[d-1] + Utils.D_CERQUILHA + pszConfigImpostoICMS[d-1];
				}
			}
			
			setImpostoICMS(v);
			
		} catch (TelleviaException erro) {
			throw erro;
		}			
		
		return 1;
	}
	
	/**
	 * Required fields are Orig, CST, ModBCST and pICMSST (index 6). Indexes 7 and 8 pair
	 * vICMSDeson with motDesICMS in the same way as ICMS20.
	 */
	public int fnConfigIcms30(String[] pszConfigImpostoICMS) {
			
		if (fnVerificarEstadoNota(21)!= 1) {
			 throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
		}
		
		try {
			
			if( !Utils.fnTaVazio(pszConfigImpostoICMS[7]) && (Utils.fnTaVazio(pszConfigImpostoICMS[8])) ){			
				throw new TelleviaException(-99, "Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");
			}			
			
			if( Utils.fnTaVazio(pszConfigImpostoICMS[0]) || Utils.fnTaVazio(pszConfigImpostoICMS[1]) || Utils.fnTaVazio(pszConfigImpostoICMS[2]) || Utils.fnTaVazio(pszConfigImpostoICMS[6]) ){			
				throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMS30");
			}			
			
			for(int nCont=0; nCont < pszConfigImpostoICMS.length; nCont++){
				pszConfigImpostoICMS[nCont] = fnTratarSeparadorDecimais(pszConfigImpostoICMS[nCont]);
			}
			
			String nomes[] = {"pszOrig", "pszCST","pszModBCST", "pszpMVAST", "pszpRedBCST", "pszvBCST", "pszpICMSST", "pszvICMSDeson","pszmotDesICMS","pszpFCPST"};
			int tamanhos[] = {1, 2, 1, 8, 8, 16, 8, 16, 2,8};
			int minimos []= {1, 2, 1, 1, 1, 1, 1, 1, 1,0};
			
			if( fnValidarParametro(nomes, pszConfigImpostoICMS, minimos, tamanhos) != 1 ){
				int	nRetorno = fnValidarParametro(nomes, pszConfigImpostoICMS, minimos, tamanhos);
				throw new TelleviaException(nRetorno, "Erro ao validar parametros de ICMS30");
			}
			
			// Ten names plus the header, so the input must hold at least 10 entries.
			String[] v = new String[11];
			for (int d =0; d < v.length; d++) {
				if( d == 0){
					v[d] = "pszImpostoICMS" + Utils.D_CERQUILHA + "ICMS30";
				} else {
					v[d] = nomes[d-1] + Utils.D_CERQUILHA + pszConfigImpostoICMS[d-1];
				}
			}
			
			setImpostoICMS(v);
			
		} catch (TelleviaException erro) {
			throw erro;
		}			
		
		return 1;
	}
}
