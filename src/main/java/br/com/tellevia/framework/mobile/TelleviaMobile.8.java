package br.com.tellevia.framework.mobile;

import android.content.Context;
import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.sat.SatNativo;
import java.util.Map;

/**
 * Facade over the NFC-e and SAT engines. Every NFC-e method lazily builds the NFCe object on first
 * use, and every SAT method calls construtorSatNativo before use. Errors follow the TRATAEXCECAO
 * setting: only the exact text "FALSE" makes a method return the error code, and any other value
 * rethrows.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {
	
	
	private Context context;
	private Map<String, String> mpConstFramework;
	private NFCe nf;
	/**
	 * Static, so every instance of this class shares the same SAT engine.
	 */
	public static SatNativo satNativo;
	
	/**
	 * Guards construtorNFCe so the NFCe object is built only on the first NFC-e call that finds
	 * this flag false.
	 */
	private boolean iniciadoNFCe = false;
	
	
	
	
	/**
	 * The seven caller values are passed in declared order, with pFCPST appended from
	 * configuration as the eighth slot. The engine reads them by position, so the order must not
	 * change.
	 */
	public int aCFConfICMSSN202_NFCe(String aliquota, String aliq_cfop, String sit_trib, String aliquota_icms, 
			String pFCP, String pICMSSubstituto, String vICMSSubstituto) 
	{
		// Level 1 marks method entry and level 16 marks the result. Each method logs its own name
		// at both points.
		log(1, 
			"aCFConfICMSSN202_NFCe("+
			aliquota+", "+
			aliq_cfop+", "+
			sit_trib+", "+
			aliquota_icms+", "+
			pFCP+", "+
			pICMSSubstituto+", "+
			vICMSSubstituto+")");	
	
		int iRetorno = 1;
		try 
		{
			if( iniciadoNFCe == false)
				construtorNFCe();
			
			// The auxiliary XML is regenerated before every configuration call, so each call works
			// on the current state.
			nf.GerarXmlAuxiliar();
			
			String pFCPST = "";
			// The FCP-ST rate is read only when the configured NT version is 400 or higher. Below
			// that, the slot stays an empty string. A non-numeric VersaoNT raises
			// NumberFormatException, which the TelleviaException handler below does not catch.
			if( Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context)) >= 400 )
				pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pFCPST", 1, this.context);
			
			String params[] = {aliquota, aliq_cfop, sit_trib, aliquota_icms, pFCP, pICMSSubstituto, vICMSSubstituto, pFCPST};
			
			iRetorno = nf.fnConfigIcmsSN202(params);
			
			// This flag is set only when fnConfigIcmsSN202 returns without throwing. A failed call
			// leaves it as it was.
			Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
			
			log(16, "aCFConfICMSSN202_NFCe("+iRetorno+")");	
	
		} 
		
		catch (TelleviaException e1) 
		{
			// With TRATAEXCECAO set to FALSE the error code is returned instead of thrown
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, 
						"aCFConfICMSSN202_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");
				iRetorno = e1.getCode();
			}
			else
			{
				log(16, 
						"aCFConfICMSSN202_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");				
				throw e1;
			}			
		}
		
		return iRetorno;
	}
	
	public int aCFConfICMSSN500_NFCe(String aliquota_icms, String aliq_cfop, String sit_trib,
			String aliquota_ST)
	{
		log(1,
				"aCFConfICMSSN500_NFCe("+
				aliquota_icms+", "+
				aliq_cfop+", "+
				sit_trib+", "+
				aliquota_ST+")");
		
		int iRetorno = 1;
		try
		{
			if(iniciadoNFCe == false)
				construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			
			String pFCPST = "", vICMSSubstituto = "";
			String pRedBCEfet = "", pFCPSTRet = "";
			String vBCEfet = "", pICMSEfet = "", vICMSEfet = "";
			// From NT version 400, seven extra ICMSSN500 fields come from configuration. Below it,
			// all seven are passed as empty strings.
			if( Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context)) >= 400 )
			{
				pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pST", 1, this.context);
				vICMSSubstituto = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSubstituto", 1, this.context);
				pFCPSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pFCPSTRet", 1, this.context);
				pRedBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pRedBCEfet", 1, this.context);
				vBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vBCEfet", 1, this.context);
				pICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pICMSEfet", 1, this.context);
				vICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSEfet", 1, this.context);
			}
			
			// The array order differs from both the method signature and the lookup order:
			// pFCPSTRet comes before pFCPST. fnConfigIcmsSN500 reads by position, so this order
			// must be kept.
			String params[] = {aliquota_icms, aliq_cfop, sit_trib, aliquota_ST, 
					pFCPSTRet, pFCPST, vICMSSubstituto, pRedBCEfet, vBCEfet, pICMSEfet, vICMSEfet};
			
			iRetorno = nf.fnConfigIcmsSN500(params);
			
			Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
			
			log(16, "aCFConfICMSSN500_NFCe("+iRetorno+")");
			
		}
		
		catch (TelleviaException e) 
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))	
			{
				iRetorno = e.getCode();
				log(16, 
						"aCFConfICMSSN500_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
			}
			else
			{	
				log(16,
						"aCFConfICMSSN500_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
				throw e;			
			}
		}
		
		return iRetorno;
	}
	
	public int aCFConfICMSSN900_NFCe(String pszAliquotaICMS, 
			String pszVBC, String pszAliqCFOP, String pszSitTrib, 
			String pszGuardaValorpICMS, String pszAliquotaST, String pszvICMSRetidoST, 
			String pszvBCST, String pszpST, String pszpRedBC, 
			String pszpICMSST, String pszvICMSST)
	{
		log(1,
				"aCFConfICMSSN900_NFCe("+
					pszAliquotaICMS+", "+ 
					pszVBC+", "+ 
					pszAliqCFOP+", "+ 
					pszSitTrib+", "+ 
					pszGuardaValorpICMS+", "+ 
					pszAliquotaST+", "+ 
					pszvICMSRetidoST+", "+ 
					pszvBCST+", "+ 
					pszpST+", "+ 
					pszpRedBC+", "+ 
					pszpICMSST+", "+ 
					pszvICMSST +")");
		
		int iRetorno = 1;
		try
		{
			if(iniciadoNFCe == false)
				construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			
			String pFCPST = "";
			if( Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context)) >= 400 )
				pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pFCPST", 1, this.context);
			
			// The twelve caller values come first and pFCPST from configuration is the thirteenth
			// slot.
			String params[] = {pszAliquotaICMS, 
					pszVBC, pszAliqCFOP, pszSitTrib, 
					pszGuardaValorpICMS, pszAliquotaST, pszvICMSRetidoST, 
					pszvBCST, pszpST, pszpRedBC, 
					pszpICMSST, pszvICMSST,
					pFCPST};
			
			iRetorno = nf.fnConfigIcmsSN900(params);
			
			// pszGuardaValorpICMS is stored globally only after a successful call. It stays until
			// the next successful SN900 call overwrites it.
			Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
			Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
			
			log(16, "aCFConfICMSSN900_NFCe("+iRetorno+")");
			
		}
		
		catch (TelleviaException e) 
		{
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				iRetorno = e.getCode();
				log(16, 
						"aCFConfICMSSN900_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
			}
			else
			{
				log(16, 
						"aCFConfICMSSN900_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");				
				throw e;
			}
		}
		
		return iRetorno;
	}
		
	
	public int aCFConfICMSST_NFCe(String aliquota, String aliq_cfop, String sit_trib, String aliquota_icms, String pREDBC, String cBenef) 
	{
		log(1, 
			"aCFConfICMSST_NFCe("+
					aliquota+", "+
					aliq_cfop+", "+
					sit_trib+", "+
					aliquota_icms+", "+
					pREDBC+", "+
					cBenef+")");
	
		int iRetorno = 1;
		try 
		{
			if( iniciadoNFCe == false)
				construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			
			String params[] = {aliquota, aliq_cfop, sit_trib, aliquota_icms, pREDBC, cBenef};
			
			iRetorno = nf.fnConfigIcmsST(params);
			
			Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
			
			log(16, "aCFConfICMSST_NFCe("+iRetorno+")");	
	
		} 
		
		catch (TelleviaException e1) 
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, 
						"aCFConfICMSST_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");
				iRetorno = e1.getCode();
			}
			else
			{
				log(16, 
						"aCFConfICMSST_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");				
				throw e1;
			}			
		}
		
		return iRetorno;
	}
	
	
	public int aCFConfImposto_NFCe(String pszAliquota, String pszAliqCFOP) {
		log(1,
				"aCFConfImposto_NFCe(" + pszAliquota + ", " + pszAliqCFOP + ")");
		
		// Starts at 0, unlike the other methods, which start at 1. It is always overwritten by
		// fnConfImposto or the method leaves via the catch block.
		int iResult = 0;
		try {
			if(iniciadoNFCe == false)
				construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			iResult = nf.fnConfImposto(pszAliquota, pszAliqCFOP);
			
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, 
						"aCFConfImposto_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");				
				// In this method the error code returns early. The result log after the try block
				// is reached only on success.
				return e.getCode();
			} else {
				log(16, 
						"aCFConfImposto_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");				
				throw e;
			}
		}
		
		log(16,
				"aCFConfImposto_NFCe(" + iResult + ")");
		return iResult;
	}
	
	
	/**
	 * SAT methods report success as a fixed 1, not as a value from the backend. Null arguments
	 * become empty strings before reaching the backend.
	 */
	public int aCFConfImposto_SAT(String pszAliquota, String pszAliqCFOP) {
		log(1,
				"aCFConfImposto_SAT(" + pszAliquota + ", " + pszAliqCFOP + ")");
		
		try {
			construtorSatNativo();
			satNativo.aCFConfImposto_SAT_Backend(
					pszAliquota == null ? "" : pszAliquota, 
					pszAliqCFOP == null ? "" : pszAliqCFOP);
			log(16, "aCFConfImposto_SAT(1)");
			return 1;
		} 
		catch (TelleviaCheckedException e) {
			log(16, "aCFConfImposto_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				// The checked backend exception is rethrown as the unchecked TelleviaException with
				// the same code and message. This keeps the signature free of throws clauses.
				throw new TelleviaException(e.getCode(), e.getMessage());
			}
			return e.getCode();
		}
	}
	
	
	
	
	

	public int aCFConfLeiImposto_NFCe(String pszOrig, String pszCST, String iTabelaIBPT,
 			   String pszLeiIBPT, String pszIdPrecoCons, String pszCEST, String pszVlPartilha){
		
		log(1,
				"aCFConfLeiImposto_NFCe("+pszOrig+", " +pszCST+", " +iTabelaIBPT+", "+pszLeiIBPT+", "+pszIdPrecoCons+", "+pszCEST+", "+pszVlPartilha+")");

		int iRetorno = 1;
		
		try {
			if(iniciadoNFCe == false){
				construtorNFCe();
			}
			
			nf.GerarXmlAuxiliar();
			// Passed as a positional array in declared order. iTabelaIBPT is a String despite its
			// prefix.
			String params[] = {pszOrig ,pszCST, iTabelaIBPT, pszLeiIBPT, pszIdPrecoCons, pszCEST, pszVlPartilha};
			iRetorno = nf.fnConfLeiImposto(params);
			
			log(16,
					"aCFConfLeiImposto_NFCe("+iRetorno + ")");

		} catch (TelleviaException e1) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				iRetorno = e1.getCode();

				log(16, "aCFConfLeiImposto_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");
			} else {
				log(16, "aCFConfLeiImposto_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");

				throw e1;
			}
		}
		return iRetorno;
	}    
		

	public int aCFConfPisAliq_NFCe(String strPISALQ, String strPISAliqCST) {
		log(1, 
			"aCFConfPisAliq_NFCe("+
					strPISALQ+", "+
					strPISAliqCST+")");
	
		int iRetorno = 1;
		try 
		{
			if( iniciadoNFCe == false)
				construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			
			String params[] = {strPISALQ, strPISAliqCST};
			
			iRetorno = nf.fnConfigPisAliq( params);
			
			// Marks that a specific PIS method has configured the item. It is set only on success,
			// like the ICMS flag.
			Utils.bConfiguradoImpostoMetodoEspecificoPIS = true;
			
			log(16, "aCFConfPisAliq_NFCe("+iRetorno+")");	
	
		} 
		
		catch (TelleviaException e1) 
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, 
						"aCFConfPisAliq_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");
				iRetorno = e1.getCode();
			}
			else
			{
				log(16, 
						"aCFConfPisAliq_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");				
				throw e1;
			}			
		}
		
		return iRetorno;
	}
	
	
	public int aCFConfPisNT_NFCe(String strPISCST) {
		log(1, 
			"aCFConfPisNT_NFCe("+
					strPISCST+")");
	
		int iRetorno = 1;
		try 
		{
			if( iniciadoNFCe == false)
				construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			
			String params[] = {strPISCST};
			
			iRetorno = nf.fnConfigPisNT( params);
			
			Utils.bConfiguradoImpostoMetodoEspecificoPIS = true;
			
			log(16, "aCFConfPisNT_NFCe("+iRetorno+")");	
	
		} 
		
		catch (TelleviaException e1) 
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, 
						"aCFConfPisNT_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");
				iRetorno = e1.getCode();
			}
			else
			{
				log(16, 
						"aCFConfPisNT_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");				
				throw e1;
			}			
		}
		
		return iRetorno;
	}
	public int aCFConfPisOutr_NFCe(String strPISALQ, String strPISQtd, String strPISCST) {
		log(1, 
			"aCFConfPisOutr_NFCe("+
					strPISALQ+", "+
					strPISQtd+", "+
					strPISCST+")");
	
		int iRetorno = 1;
		try 
		{
			if( iniciadoNFCe == false)
				construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			
			String params[] = {strPISALQ, strPISQtd, strPISCST};
			
			iRetorno = nf.fnConfigPisOutr(params);
			
			Utils.bConfiguradoImpostoMetodoEspecificoPIS = true;
			
			log(16, "aCFConfPisOutr_NFCe("+iRetorno+")");	
	
		} 
		
		catch (TelleviaException e1) 
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, 
						"aCFConfPisOutr_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");
				iRetorno = e1.getCode();
			}
			else
			{
				log(16, 
						"aCFConfPisOutr_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");				
				throw e1;
			}			
		}
		
		return iRetorno;
	}
	public int aCFConfPisQtde_NFCe(String strPISALQ, String strPISQtd) {
		log(1, 
			"aCFConfPisQtde_NFCe("+
					strPISALQ+", "+
					strPISQtd+")");
	
		int iRetorno = 1;
		try 
		{
			if( iniciadoNFCe == false)
				construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			
			String params[] = {strPISALQ, strPISQtd};
			
			iRetorno = nf.fnConfigPisQtde(params);
			
			Utils.bConfiguradoImpostoMetodoEspecificoPIS = true;
			
			log(16, "aCFConfPisQtde_NFCe("+iRetorno+")");	
	
		} 
		
		catch (TelleviaException e1) 
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, 
						"aCFConfPisQtde_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");
				iRetorno = e1.getCode();
			}
			else
			{
				log(16, 
						"aCFConfPisQtde_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");				
				throw e1;
			}			
		}
		
		return iRetorno;
	}	
	/**
	 * Despite the _SAT suffix, this goes through the NFCe object, not satNativo. Unlike the NFC-e
	 * methods, it does not regenerate the auxiliary XML first. Its log lines use the name
	 * aCFConfPISSN_SAT.
	 */
	public int aCFConfPisSn_SAT(String strPISCST) {
		log(1, 
			"aCFConfPisSn_SAT("+
					strPISCST+")");
	
		int iRetorno = 1;
		try 
		{
			if( iniciadoNFCe == false)
				construtorNFCe();
			
			String params[] = {strPISCST};
			
			iRetorno = nf.fnConfigPissn(params);
			
			log(16, "aCFConfPISSN_SAT("+iRetorno+")");	
	
		} 
		
		catch (TelleviaException e1) 
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, 
						"aCFConfPISSN_SAT(" + e1.getCode() + ": " + e1.getMessage() + ")");
				iRetorno = e1.getCode();
			}
			else
			{
				log(16, 
						"aCFConfPISSN_SAT(" + e1.getCode() + ": " + e1.getMessage() + ")");				
				throw e1;
			}			
		}
		
		return iRetorno;
	}
	
	
public int aCFConfRastro_NFCe(String strRastro){
		
		log(1,
				"aCFConfRastro_NFCe("+strRastro+")");

		int iRetorno = 1;
		
		try {
			if(iniciadoNFCe == false){
				construtorNFCe();
			}
			
			nf.GerarXmlAuxiliar();
			
			iRetorno = nf.fnConfRastro(strRastro);
			
			log(16,
					"aCFConfRastro_NFCe("+iRetorno + ")");

		} catch (TelleviaException e1) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				iRetorno = e1.getCode();

				log(16, "aCFConfRastro_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");
			} else {
				log(16,
						"aCFConfRastro_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");

				throw e1;
			}
		}
		return iRetorno;
	}
	
	
	
	/**
	 * Six values are forwarded to the card payment. pszDescricao is only logged.
	 */
	public int aCFEfetuarPagamentoCartao_NFCe(String pszFormaPag, String pszValor, 
			String pszRGCART, String pszBand, String p_prg, String p_RGCooAdq,
			String pszDescricao)
	{
		log(1, 
				"aCFEfetuarPagamentoCartao_NFCe("+ 
						pszFormaPag+", "+
						pszValor+", "+
						pszRGCART+", "+
						pszBand+", "+
						p_prg+", "+
						p_RGCooAdq+", "+
						pszDescricao+")");
			
		int iRetorno = 1;
		
		try 
		{if(iniciadoNFCe == false)
			construtorNFCe();	
		
		nf.GerarXmlAuxiliar();
		
		// The description is only logged, it is not passed on to the payment
		String params[] = {pszFormaPag, pszValor, pszRGCART, pszBand, p_prg, p_RGCooAdq};
		
		iRetorno = nf.fnPagarCartaoNFCePersistencia(params);
		
		log(16, "aCFEfetuarPagamentoCartao_NFCe("+iRetorno+")");
		
		}
		
		catch (TelleviaException e1) 
		{
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) 
			{
				log(16, 
						"aCFEfetuarPagamentoCartao_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");				
				iRetorno = e1.getCode();
			} 
			else 
			{
				log(16, 
						"aCFEfetuarPagamentoCartao_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");				
				throw e1;
			}
		}
		
		return iRetorno;
	}	

	
	public int aCFEfetuarPagamento_NFCe (String qtde_pagamento, String valor)
	{
		log(1,
				"aCFEfetuarPagamento_NFCe("+
				qtde_pagamento+", "+
				valor+")");
		
		int iRetorno = 1;
		
		try 
		{
			if(iniciadoNFCe == false)
				construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			
			String params[] = {qtde_pagamento, valor};
			
			// qtde_pagamento is the first slot and valor the second. fnPagarNFCePersistencia reads
			// them by position.
			iRetorno = nf.fnPagarNFCePersistencia(params);
			
			log(16, "aCFEfetuarPagamento_NFCe("+iRetorno+")");
			
			
		} 
		
		catch (TelleviaException e1) 
		{
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) 
			{
				log(16, 
						"aCFEfetuarPagamento_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");				
				iRetorno = e1.getCode();
			} 
			else 
			{
				log(16, 
						"aCFEfetuarPagamento_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");				
				throw e1;
			}
		}
		
		return iRetorno;
	}
	
	
	
	
	/**
	 * The valor parameter is only logged and is never sent to the backend. vlPgto is normalised
	 * with trataParametroContabil(2, ...) before it is sent. formas and desc_acresc pass through
	 * unchanged, apart from null becoming empty.
	 */
	public int aCFEfetuarPagamento_SAT(String formas, String vlPgto, String desc_acresc, String valor)
	{		
		log(1, 
				"aCFEfetuarPagamento_SAT("+
				formas+", "+
				vlPgto+", "+
				desc_acresc+", "+
				valor+")");
		
		try 
		{
			construtorSatNativo();
			satNativo.aCFEfetuarPagamento_SAT_Backend(
				formas == null ? "" : formas, 
				vlPgto == null ? "" : trataParametroContabil(2, vlPgto), 
				desc_acresc == null ? "" : desc_acresc);
			log(16, "aCFEfetuarPagamento_SAT(1)");
			return 1;
		} 
		catch (TelleviaCheckedException e) {
			log(16, "aCFEfetuarPagamento_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				throw new TelleviaException(e.getCode(), e.getMessage());
			}
			return e.getCode();
		}
	}
	
	
	
 public int aCFEstornarPagamento_NFCe(String pszOperador, String opcao, String pszValor)
	{			
		log(1,
				"aCFEstornarPagamento_NFCe("+
				pszOperador+", "+
				opcao+", "+
				pszValor+")");
		
		int iRetorno = 1;
		
		try 
		{
			if(iniciadoNFCe == false)
				construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			
			iRetorno = nf.fnEstornarPagamentoNFCePersistencia(pszOperador, opcao, pszValor);
			
			// The success log also records the operator whose payment was reversed.
			log(16, "aCFEstornarPagamento_NFCe(" + iRetorno + ", Estorno do pagamento: " + pszOperador + ")");
			
		} 
		
		catch (TelleviaException e1) 
		{
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) 
			{
				log(16, 
						"aCFEstornarPagamento_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");				
				iRetorno = e1.getCode();
			} 
			else 
			{
				log(16, 
						"aCFEstornarPagamento_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");				
				throw e1;
			}
		}
		
		return iRetorno;
	}
	
	
	/**
	 * Only valor is normalised with trataParametroContabil(2, ...). operador and formaPgto pass
	 * through unchanged, apart from null becoming empty.
	 */
	public int aCFEstornarPagamento_SAT(String operador, String formaPgto, String valor)
	{
		log(1, 
				"aCFEstornarPagamento_SAT("+
				operador+", "+
				formaPgto+", "+
				valor+")");
		
		try 
		{	
			construtorSatNativo();
			satNativo.aCFEstornarPagamento_SAT_Backend(
				operador == null ? "" : operador,
				formaPgto == null ? "" : formaPgto,
				valor != null ? trataParametroContabil(2, valor) : "");
			log(16, "aCFEstornarPagamento_SAT(1)");
			return 1;
		} 
		catch (TelleviaCheckedException e) {
			log(16, "aCFEstornarPagamento_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				throw new TelleviaException(e.getCode(), e.getMessage());
			}
			return e.getCode();
		}
	}
}
