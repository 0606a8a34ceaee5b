package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils
{
	private Context context;
	
	/**
	 * Recomputes the ICMS, ST, FCP and FCP-ST tags of an ICMS90 item XML for a new product value.
	 * Each group is only touched when its mode or rate tag is present in the item. A present but
	 * non-numeric rate tag makes Double.valueOf throw NumberFormatException.
	 */
	private String fnAtualizarICMS90(double pnValorProduto, String pszXMLItem)
	{
		String pszValor = "";
		double lnAliquotaICMS = 0;
		double lnBaseICMS = 0;
		double lnValorICMS = 0;
		double lnBaseST = 0;
		double lnValorST = 0;
		double lnValorFCP = 0;
		String pszXMLItemAux = pszXMLItem;
		// Stays empty when none of the tax groups below is updated
		String pszXMLRetorno = "";
		
		if(!fnTaVazio(fnRetornarValorTagXML(pszXMLItemAux, "modBC")))
		{
			String lszValorReducaoBC = fnRetornarValorTagXML(pszXMLItemAux, "pRedBC");
			
			if(!fnTaVazio(lszValorReducaoBC))
				lnBaseICMS = arredondarTruncar(pnValorProduto - (Double.valueOf(lszValorReducaoBC) / 100 * pnValorProduto), 2, context);
			else
				lnBaseICMS = pnValorProduto;
			
			// pICMS is required once modBC is present. An empty value makes Double.valueOf throw.
			lnAliquotaICMS = Double.valueOf(fnRetornarValorTagXML(pszXMLItemAux, "pICMS"));
			lnValorICMS = arredondarTruncar(lnAliquotaICMS / 100 * lnBaseICMS, 2, context);
			
			pszValor = fnFormatarValor("%.2f", lnBaseICMS);
			pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vBC", pszValor);
			
			pszValor = fnFormatarValor("%.2f", lnValorICMS);
			pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vICMS", pszValor);
			pszXMLRetorno = pszXMLItemAux;
		}
		
		if(!fnTaVazio(fnRetornarValorTagXML(pszXMLItemAux, "modBCST")))
		{
			String lszValorMargemST = fnRetornarValorTagXML(pszXMLItemAux, "pMVAST");
			String lszValorReducaoST = fnRetornarValorTagXML(pszXMLItemAux, "pRedBCST");
			
			// When both are filled, the MVA margin wins over the ST reduction and pRedBCST is
			// ignored. The margin raises the base and the reduction lowers it.
			if(!fnTaVazio(lszValorMargemST))
				lnBaseST = arredondarTruncar(pnValorProduto + (Double.valueOf(lszValorMargemST) / 100 * pnValorProduto), 2, context);
			else if(!fnTaVazio(lszValorReducaoST))
				lnBaseST = arredondarTruncar(pnValorProduto - (Double.valueOf(lszValorReducaoST) / 100 * pnValorProduto), 2, context);
			else
				lnBaseST = pnValorProduto;
			
			double lnAliquotaICMSST = Double.valueOf(fnRetornarValorTagXML(pszXMLItemAux, "pICMSST"));
			// The ST value is the ST rate on the ST base minus the ICMS already worked out above,
			// so this block must run after the ICMS block. Example: product 100.00, pRedBC 20 and
			// pICMS 18 give vBC 80.00 and vICMS 14.40. pMVAST 40 and pICMSST 18 give vBCST 140.00,
			// and vICMSST is 25.20 - 14.40 = 10.80. If modBC is absent, lnValorICMS stays 0 and
			// the full ST amount is written.
			lnValorST = arredondarTruncar((lnAliquotaICMSST / 100 * lnBaseST) - lnValorICMS, 2, context);
			
			pszValor = fnFormatarValor("%.2f", lnBaseST);
			pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vBCST", pszValor);
			
			pszValor = fnFormatarValor("%.2f", lnValorST);
			pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vICMSST", pszValor);
			pszXMLRetorno = pszXMLItemAux;
		}
		
		// The setting is read on every call. A non-numeric value makes parseInt throw
		// NumberFormatException, which no caller shown here catches.
		int lnVersaoXML = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
		
		// The FCP and FCP-ST tags are only updated for a note version of 400 or higher. Older
		// versions leave them as they are.
		if(lnVersaoXML >= 400)
		{
			// A base of 0 means the ICMS block did not run, so FCP falls back to the full product
			// value. A computed base that is truly 0 is also replaced by the product value.
			if(lnBaseICMS == 0)
				lnBaseICMS = pnValorProduto;
			
			String lszAliquotaFCP = fnRetornarValorTagXML(pszXMLItemAux, "pFCP");
			if(!fnTaVazio(lszAliquotaFCP))
			{
				lnValorFCP = arredondarTruncar(Double.valueOf(lszAliquotaFCP) / 100 * lnBaseICMS, 2, context);
				
				pszValor = fnFormatarValor("%.2f", lnBaseICMS);
				pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vBCFCP", pszValor);
				
				pszValor = fnFormatarValor("%.2f", lnValorFCP);
				pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vFCP", pszValor);
				pszXMLRetorno = pszXMLItemAux;
			}
			
			// As with the FCP base, a zero ST base means the ST block did not run, and FCP-ST is
			// then based on the full product value.
			if(lnBaseST == 0)
				lnBaseST = pnValorProduto;
			
			String lszAliquotaFCPST = fnRetornarValorTagXML(pszXMLItemAux, "pFCPST");
			if(!fnTaVazio(lszAliquotaFCPST))
			{
				// lnValorFCP is reused here, so after this line it holds the FCP-ST amount rather
				// than the FCP amount.
				lnValorFCP = arredondarTruncar(Double.valueOf(lszAliquotaFCPST) / 100 * lnBaseST, 2, context);
				
				pszValor = fnFormatarValor("%.2f", lnBaseST);
				pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vBCFCPST", pszValor);
				
				pszValor = fnFormatarValor("%.2f", lnValorFCP);
				pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vFCPST", pszValor);
				pszXMLRetorno = pszXMLItemAux;
			}
		}
		
		return pszXMLRetorno;
	}	
	
	/**
	 * Both rates are required here. Unlike ICMS90, the ST value is the rate on the product value
	 * with no margin, and nothing is subtracted.
	 */
	private String fnAtualizarICMSPart(double pnValorProduto, String pszXMLItem)
	{
		double lnAliquotaICMS = Double.valueOf(fnRetornarValorTagXML(pszXMLItem, "pICMS"));
		double lnAliquotaICMSST = Double.valueOf(fnRetornarValorTagXML(pszXMLItem, "pICMSST"));
		double lnValorICMS = arredondarTruncar((lnAliquotaICMS / 100) * pnValorProduto, 2, context);
		double lnValorICMSST = arredondarTruncar((lnAliquotaICMSST / 100) * pnValorProduto, 2, context);
		
		String pszValor = fnFormatarValor("%.2f", pnValorProduto);
		String pszXMLItemAux = fnAlterarValorTagXML(pszXMLItem, "vBC", pszValor);
		
		pszValor = fnFormatarValor("%.2f", lnValorICMS);
		pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vICMS", pszValor);
		
		pszValor = fnFormatarValor("%.2f", lnValorICMSST);
		pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vICMSST", pszValor);
		
		return pszXMLItemAux;
	}
	
	/**
	 * The MVA margin is optional and counts as 0 when absent. pICMSST is required. Example: value
	 * 50.00, pMVAST 30 and pICMSST 12 give vBCST 65.00 and vICMSST 7.80.
	 */
	private String fnAtualizarICMSSN201(double pnValorProduto, String pszXMLItem)
	{
		String lszAliquotaMVAST = fnRetornarValorTagXML(pszXMLItem, "pMVAST");
		double lnAliquotaMVAST = fnTaVazio(lszAliquotaMVAST) ? 0 : Double.valueOf(lszAliquotaMVAST);
		double lnAliquotaICMSST = Double.valueOf(fnRetornarValorTagXML(pszXMLItem, "pICMSST"));
		// This base is formatted as it is, with no rounding step like the other bases. Only the
		// "%.2f" formatting brings it to two decimals.
		double lnBaseICMSST =  pnValorProduto + (lnAliquotaMVAST / 100 * pnValorProduto);
		double lnValorICMSST = arredondarTruncar((lnAliquotaICMSST / 100) * lnBaseICMSST, 2, context);
		
		String pszValor = fnFormatarValor("%.2f", lnBaseICMSST);
		String pszXMLItemAux = fnAlterarValorTagXML(pszXMLItem, "vBCST", pszValor);
		
		pszValor = fnFormatarValor("%.2f", lnValorICMSST);
		pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vICMSST", pszValor);
		
		int lnVersaoXML = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
		
		if(lnVersaoXML >= 400)
		{
			// The rate is read from the original item XML. This is the same as the working copy,
			// because the changes above only touch vBCST and vICMSST.
			String lszAliquotaFCPST = fnRetornarValorTagXML(pszXMLItem, "pFCPST");
			if(!fnTaVazio(lszAliquotaFCPST))
			{
				double lnValorFCP = arredondarTruncar(Double.valueOf(lszAliquotaFCPST) / 100 * lnBaseICMSST, 2, context);
				
				pszValor = fnFormatarValor("%.2f", lnBaseICMSST);
				pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vBCFCPST", pszValor);
				
				pszValor = fnFormatarValor("%.2f", lnValorFCP);
				pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vFCPST", pszValor);
			}
		}
		
		return pszXMLItemAux;
	}
	
	/**
	 * Uses the same calculation as fnAtualizarICMSSN201, applied to a 202 item.
	 */
	private String fnAtualizarICMSSN202(double pnValorProduto, String pszXMLItem)
	{
		String lszAliquotaMVAST = fnRetornarValorTagXML(pszXMLItem, "pMVAST");
		double lnAliquotaMVAST = fnTaVazio(lszAliquotaMVAST) ? 0 : Double.valueOf(lszAliquotaMVAST);
		double lnAliquotaICMSST = Double.valueOf(fnRetornarValorTagXML(pszXMLItem, "pICMSST"));
		double lnBaseICMSST =  pnValorProduto + (lnAliquotaMVAST / 100 * pnValorProduto);
		double lnValorICMSST = arredondarTruncar((lnAliquotaICMSST / 100) * lnBaseICMSST, 2, context);
		
		String pszValor = fnFormatarValor("%.2f", lnBaseICMSST);
		String pszXMLItemAux = fnAlterarValorTagXML(pszXMLItem, "vBCST", pszValor);
		
		pszValor = fnFormatarValor("%.2f", lnValorICMSST);
		pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vICMSST", pszValor);
		
		int lnVersaoXML = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
		
		if(lnVersaoXML >= 400)
		{
			String lszAliquotaFCPST = fnRetornarValorTagXML(pszXMLItem, "pFCPST");
			if(!fnTaVazio(lszAliquotaFCPST))
			{
				double lnValorFCP = arredondarTruncar(Double.valueOf(lszAliquotaFCPST) / 100 * lnBaseICMSST, 2, context);
				
				pszValor = fnFormatarValor("%.2f", lnBaseICMSST);
				pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vBCFCPST", pszValor);
				
				pszValor = fnFormatarValor("%.2f", lnValorFCP);
				pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vFCPST", pszValor);
			}
		}
		
		return pszXMLItemAux;
	}
	
	/**
	 * The ICMS group honours pRedBC. The ST group always uses the full product value as its base,
	 * with no margin or reduction. FCP-ST is also based on the full product value.
	 */
	private String fnAtualizarICMSSN900(double pnValorProduto, String pszXMLItem)
	{
		String pszValor = "";
		double lnBaseICMS = 0;
		String pszXMLItemAux = pszXMLItem;
		// Stays empty when none of the tax groups below is updated
		String pszXMLRetorno = "";
		
		if(!fnTaVazio(fnRetornarValorTagXML(pszXMLItemAux, "modBC")))
		{
			String lszAliquotaReducaoICMS = fnRetornarValorTagXML(pszXMLItemAux, "pRedBC");
			if(!fnTaVazio(lszAliquotaReducaoICMS))
				lnBaseICMS = arredondarTruncar(pnValorProduto - (Double.valueOf(lszAliquotaReducaoICMS) / 100 * pnValorProduto), 2, context);
			else
				lnBaseICMS = pnValorProduto;
			
			double lnAliquotaICMS = Double.valueOf(fnRetornarValorTagXML(pszXMLItemAux, "pICMS"));
			double lnValorICMS = arredondarTruncar((lnAliquotaICMS / 100) * lnBaseICMS, 2, context);
			
			pszValor = fnFormatarValor("%.2f", lnBaseICMS);
			pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vBC", pszValor);
			
			pszValor = fnFormatarValor("%.2f", lnValorICMS);
			pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vICMS", pszValor);
			pszXMLRetorno = pszXMLItemAux;
		}
		
		if(!fnTaVazio(fnRetornarValorTagXML(pszXMLItemAux, "modBCST")))
		{
			double lnAliquotaICMS = Double.valueOf(fnRetornarValorTagXML(pszXMLItemAux, "pICMSST"));
			double lnValorICMS = arredondarTruncar((lnAliquotaICMS / 100) * pnValorProduto, 2, context);
			
			pszValor = fnFormatarValor("%.2f", pnValorProduto);
			pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vBCST", pszValor);
			
			pszValor = fnFormatarValor("%.2f", lnValorICMS);
			pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vICMSST", pszValor);
			pszXMLRetorno = pszXMLItemAux;
		}
		
		int lnVersaoXML = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
		
		if(lnVersaoXML >= 400)
		{
			String lszAliquotaFCPST = fnRetornarValorTagXML(pszXMLItemAux, "pFCPST");
			if(!fnTaVazio(lszAliquotaFCPST))
			{
				double lnValorFCP = arredondarTruncar(Double.valueOf(lszAliquotaFCPST) / 100 * pnValorProduto, 2, context);
				
				pszValor = fnFormatarValor("%.2f", pnValorProduto);
				pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vBCFCPST", pszValor);
				
				pszValor = fnFormatarValor("%.2f", lnValorFCP);
				pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vFCPST", pszValor);
				pszXMLRetorno = pszXMLItemAux;
			}
		}
		
		return pszXMLRetorno;
	}
	
	private String fnAtualizarISSQN(double pnValorProduto, String pszXMLItem)
	{
		// vAliq is required. Example: 5 on 80.00 gives vISSQN 4.00.
		double lnAliquotaISSQN = Double.valueOf(fnRetornarValorTagXML(pszXMLItem, "vAliq"));
		double lnValorISSQN = arredondarTruncar((lnAliquotaISSQN / 100) * pnValorProduto, 2, context);
		
		String pszValor = fnFormatarValor("%.2f", pnValorProduto);
		String pszXMLItemAux = fnAlterarValorTagXML(pszXMLItem, "vBC", pszValor);
		
		pszValor = fnFormatarValor("%.2f", lnValorISSQN);
		pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vISSQN", pszValor);
		
		return pszXMLItemAux;
	}
	
	private String fnAtualizarPISAliq(double pnValorProduto, String pszXMLItem)
	{
		double lnAliquotaPIS = Double.valueOf(fnRetornarValorTagXML(pszXMLItem, "pPIS"));
		// Rates above 1 are percentages, otherwise fractions
		double lnValorPIS = (lnAliquotaPIS > 1) ? arredondarTruncar((lnAliquotaPIS / 100) * pnValorProduto, 2, context) : arredondarTruncar(lnAliquotaPIS * pnValorProduto, 2, context);
		
		String pszValor = fnFormatarValor("%.2f", pnValorProduto);
		String pszXMLItemAux = fnAlterarValorTagXML(pszXMLItem, "vBC", pszValor);
		
		pszValor = fnFormatarValor("%.2f", lnValorPIS);
		pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vPIS", pszValor);
		
		return pszXMLItemAux;
	}
	
	private String fnAtualizarPISOutr(double pnValorProduto, String pszXMLItem)
	{
		String pszValor = "";
		// Stays empty when the item has no PIS rate
		String pszXMLItemAux = "";
		
		if(!fnTaVazio(fnRetornarValorTagXML(pszXMLItem, "pPIS")))
		{
			double lnAliquotaPIS = Double.valueOf(fnRetornarValorTagXML(pszXMLItem, "pPIS"));
			double lnValorPIS = (lnAliquotaPIS > 1) ? arredondarTruncar((lnAliquotaPIS / 100) * pnValorProduto, 2, context) : arredondarTruncar(lnAliquotaPIS * pnValorProduto, 2, context);
			
			pszValor = fnFormatarValor("%.2f", pnValorProduto);
			pszXMLItemAux = fnAlterarValorTagXML(pszXMLItem, "vBC", pszValor);
			
			pszValor = fnFormatarValor("%.2f", lnValorPIS);
			pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vPIS", pszValor);
		}
		
		return pszXMLItemAux;
	}
	
	private String fnAtualizarPISST(double pnValorProduto, String pszXMLItem)
	{
		String pszValor = "";
		// Stays empty when the item has no PIS rate
		String pszXMLItemAux = "";
		
		if(!fnTaVazio(fnRetornarValorTagXML(pszXMLItem, "pPIS")))
		{
			double lnAliquotaPIS = Double.valueOf(fnRetornarValorTagXML(pszXMLItem, "pPIS"));
			double lnValorPIS = (lnAliquotaPIS > 1) ? arredondarTruncar((lnAliquotaPIS / 100) * pnValorProduto, 2, context) : arredondarTruncar(lnAliquotaPIS * pnValorProduto, 2, context);
			
			pszValor = fnFormatarValor("%.2f", pnValorProduto);
			pszXMLItemAux = fnAlterarValorTagXML(pszXMLItem, "vBC", pszValor);
			
			pszValor = fnFormatarValor("%.2f", lnValorPIS);
			pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vPIS", pszValor);
		}
		
		return pszXMLItemAux;
	}
	
	/**
	 * Picks the calculator for the ICMS group named in the persisted tax data. Any group not
	 * listed, such as ICMS10 or ICMS30, raises TelleviaException -99.
	 */
	private String[] fnCalcularImpostoICMS(String[] arrPropriedades, String[] arrImposto)
	{
		String[] arrDados;
		
		try
		{
			String pszICMS = Utils.procurarTagPersistencia("ImpostoICMS", arrImposto);
			
			if(pszICMS.equals("ICMS00"))
				arrDados = fnCalcularImpostoICMS00(arrPropriedades, arrImposto);
			else if(pszICMS.equals("ICMS02"))
				arrDados = fnCalcularImpostoICMS02(arrPropriedades, arrImposto);
			else if(pszICMS.equals("ICMS15"))
				arrDados = fnCalcularImpostoICMS15(arrPropriedades, arrImposto);
			else if(pszICMS.equals("ICMS20"))
				arrDados = fnCalcularImpostoICMS20(arrPropriedades, arrImposto);
			else if(pszICMS.equals("ICMS40"))
				arrDados = fnCalcularImpostoICMS40(arrPropriedades, arrImposto);
			else if(pszICMS.equals("ICMS60"))
				arrDados = fnCalcularImpostoICMS60(arrPropriedades, arrImposto);
			else if(pszICMS.equals("ICMS61"))
				arrDados = fnCalcularImpostoICMS61(arrPropriedades, arrImposto);
			else if(pszICMS.equals("ICMS90"))
				arrDados = fnCalcularImpostoICMS90(arrPropriedades, arrImposto);
			else if(pszICMS.equals("ICMSSN102"))
				arrDados = fnCalcularImpostoICMSSN102(arrPropriedades, arrImposto);
			else if(pszICMS.equals("ICMSSN500"))
				arrDados = fnCalcularImpostoICMSSN500(arrPropriedades, arrImposto);
			else if(pszICMS.equals("ICMSSN900"))
				arrDados = fnCalcularImpostoICMSSN900(arrPropriedades, arrImposto);
			else
				throw new TelleviaException(-99, "Erro encontrado: ICMS informado nao encontrado");
		}
		catch(TelleviaException erro)
		{
			throw erro;
		}
		
		return arrDados;
	}
	
	/**
	 * Fills nine "name<D_CERQUILHA>value" entries. Values given in arrImposto (vBC, vICMS, vFCP)
	 * take priority over computed ones.
	 */
	private String[] fnCalcularImpostoICMS00(String[] arrPropriedades, String[] arrImposto)
	{
		String[] arrDados = new String[9];
		double aliquotaFCP = 0;
		double valorFCP = 0;
		double valorICMS = 0;
		
		try
		{
			double baseCalculoICMS;
			String pszAuxiliar = procurarTagPersistencia("vBC", arrImposto);
			if(!Utils.fnTaVazio(pszAuxiliar))
			{
				baseCalculoICMS = Double.valueOf(pszAuxiliar);
			}
			else
			{
				// Without vBC, the base is the item total built from the unit price, quantity,
				// other charges and discount. All four properties must be numeric, because an
				// empty value makes Double.valueOf throw.
				double valorUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", arrPropriedades));
				double quantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", arrPropriedades));
				double desconto = Double.valueOf(procurarTagPersistencia("pszvDesc", arrPropriedades));
				double outros = Double.valueOf(procurarTagPersistencia("pszvOutr", arrPropriedades));
				double totalItem = ItemTotalCalculator.calcularTotal(valorUnitario, quantidade, outros, desconto);
				baseCalculoICMS = Utils.arredondarTruncar(totalItem, 2, context);
			}

			double aliquotaICMS = Double.valueOf(procurarTagPersistencia("pICMS", arrImposto));

			pszAuxiliar = procurarTagPersistencia("vICMS", arrImposto);

			if(!Utils.fnTaVazio(pszAuxiliar))
				valorICMS = Double.valueOf(pszAuxiliar);
			else
				valorICMS = arredondarTruncar(aliquotaICMS / 100 * baseCalculoICMS, 2, context);
			
			pszAuxiliar = procurarTagPersistencia("pFCP", arrImposto);
			if(!Utils.fnTaVazio(pszAuxiliar))
			{
				aliquotaFCP = Double.valueOf(pszAuxiliar);

				pszAuxiliar = procurarTagPersistencia("vFCP", arrImposto);
				if(!Utils.fnTaVazio(pszAuxiliar))
				{
					valorFCP = Double.valueOf(pszAuxiliar);
				}
				else
				{
					valorFCP = arredondarTruncar(aliquotaFCP / 100 * baseCalculoICMS, 2, context);
				}
			}
			 
			String pszTag = Utils.D_CERQUILHA;
			arrDados[0] = "pszImpostoICMS" + pszTag + "ICMS00";
			arrDados[1] = "ICMSorig" + pszTag + procurarTagPersistencia("orig", arrImposto);
			arrDados[2] = "ICMSCST" + pszTag + procurarTagPersistencia("CST", arrImposto);
			arrDados[3] = "ICMSModBC" + pszTag + procurarTagPersistencia("modBC", arrImposto);
			arrDados[4] = "ICMSvBC" + pszTag + fnFormatarValor("%.2f", baseCalculoICMS);
			arrDados[5] = "ICMSpICMS" + pszTag + fnFormatarValor("%.2f", aliquotaICMS);
			arrDados[6] = "ICMSvICMS" + pszTag + fnFormatarValor("%.2f", valorICMS);
			
			// When pFCP is absent or 0, entries 7 and 8 are left null, so consumers must skip null
			// elements.
			if(aliquotaFCP != 0)
			{
				arrDados[7] = "ICMSpFCP" + pszTag + fnFormatarValor("%.2f", aliquotaFCP);
				arrDados[8] = "ICMSvFCP" + pszTag + fnFormatarValor("%.2f", valorFCP);
			}
		}
		catch(TelleviaException erro)
		{
			throw erro;
		}
		
		return arrDados;
	}
	
	/**
	 * The single-phase ICMS is the quantity times the ad rem rate unless vICMSMono is given.
	 * Example: 10 units at 1.50 give 15.00.
	 */
	private String[] fnCalcularImpostoICMS02(String[] arrPropriedades, String[] arrImposto)
	{
		String[] arrDados = new String[5];
		
		try
		{
			double quantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", arrPropriedades));
			double adRemICMS = Double.valueOf(procurarTagPersistencia("adRemICMS", arrImposto));
			
			double valorICMSMono = 0;
			String lszValor = procurarTagPersistencia("vICMSMono", arrImposto);
			if(!fnTaVazio(lszValor))
				valorICMSMono = Double.valueOf(lszValor);
			else
				valorICMSMono = arredondarTruncar(quantidade * adRemICMS, 2, context);
			
			String pszTag = Utils.D_CERQUILHA;
			arrDados[0] = "pszImpostoICMS" + pszTag + "ICMS02";
			arrDados[1] = "ICMSorig" + pszTag + procurarTagPersistencia("orig", arrImposto);
			arrDados[2] = "ICMSCST" + pszTag + procurarTagPersistencia("CST", arrImposto);
			// The rate is copied as the raw persisted text, not reformatted to two decimals like
			// the computed value.
			arrDados[3] = "ICMSadRemICMS" + pszTag + procurarTagPersistencia("adRemICMS", arrImposto);
			arrDados[4] = "ICMSvICMSMono" + pszTag + fnFormatarValor("%.2f", valorICMSMono);
		}
		catch(TelleviaException erro)
		{
			throw erro;
		}
		
		return arrDados;
	}
	
	/**
	 * Works like ICMS02, with a second retained amount computed the same way from adRemICMSReten.
	 * Both rates are required even when both values are given.
	 */
	private String[] fnCalcularImpostoICMS15(String[] arrPropriedades, String[] arrImposto)
	{
		String[] arrDados = new String[7];
		
		try
		{
			double quantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", arrPropriedades));
			double adRemICMS = Double.valueOf(procurarTagPersistencia("adRemICMS", arrImposto));
			double adRemICMSReten = Double.valueOf(procurarTagPersistencia("adRemICMSReten", arrImposto));
			
			double valorICMSMono = 0;
			String lszValor = procurarTagPersistencia("vICMSMono", arrImposto);
			if(!fnTaVazio(lszValor))
				valorICMSMono = Double.valueOf(lszValor);
			else
				valorICMSMono = arredondarTruncar(quantidade * adRemICMS, 2, context);
			
			double valorICMSMonoReten = 0;
			lszValor = procurarTagPersistencia("vICMSMonoReten", arrImposto);
			if(!fnTaVazio(lszValor))
				valorICMSMonoReten = Double.valueOf(lszValor);
			else
				valorICMSMonoReten = arredondarTruncar(quantidade * adRemICMSReten, 2, context);
			
			String pszTag = Utils.D_CERQUILHA;
			arrDados[0] = "pszImpostoICMS" + pszTag + "ICMS15";
			arrDados[1] = "ICMSorig" + pszTag + procurarTagPersistencia("orig", arrImposto);
			arrDados[2] = "ICMSCST" + pszTag + procurarTagPersistencia("CST", arrImposto);
			arrDados[3] = "ICMSadRemICMS" + pszTag + procurarTagPersistencia("adRemICMS", arrImposto);
			arrDados[4] = "ICMSvICMSMono" + pszTag + fnFormatarValor("%.2f", valorICMSMono);
			arrDados[5] = "ICMSadRemICMSReten" + pszTag + procurarTagPersistencia("adRemICMSReten", arrImposto);
			arrDados[6] = "ICMSvICMSMonoReten" + pszTag + fnFormatarValor("%.2f", valorICMSMonoReten);
		}
		catch(TelleviaException erro)
		{
			throw erro;
		}
		
		return arrDados;
	}
}
