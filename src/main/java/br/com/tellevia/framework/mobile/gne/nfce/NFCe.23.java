package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;

import d1.h_2;
import d1.l_2;
import d1.s_2;

import java.io.StringReader;
import java.util.AbstractList;
import java.util.HashMap;

public class NFCe extends Utils {

	private Context context;

	PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();

	private HashMap<String,String> parametrosAdicionais = new HashMap<String, String>();


	public int fnLancarDescAcresItemNFCePersistencia(String item, String tipoDesc,  String valorDesc) 
	{
		int ret = 1;
		double valorTruncado = 0.0D;
		double valorFinalItem = 0.0D;

		// Discount or surcharge on an item is only allowed while the note is in state 65. Any
		// other state throws with that state code as the error number.
		if (fnVerificarEstadoNota(65) != 1) {
			throw new TelleviaException(fnVerificarEstadoNota(65), "NFCe fora do estado necessario para lancar desconto/acrescimo nos itens");
		}

		try
		{
			// The value is normalised to a decimal separator that Double.valueOf can parse before
			// any arithmetic.
			valorDesc = fnTratarSeparadorDecimais(valorDesc);

			String valorItem = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item, "vProd");
			double db_ValorItem = 0.0D;
			
			if(!Utils.fnTaVazio(valorItem)){
				db_ValorItem = Double.valueOf(valorItem).doubleValue();
			}
			
			String valorItemDesconto = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item, "vDesc");			
			double db_ValorItemDesconto = 0.0D;
			if(!Utils.fnTaVazio(valorItemDesconto)){
				db_ValorItemDesconto = Double.valueOf(valorItemDesconto).doubleValue();
			}
			
			String valorItemAcrescimo = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item, "vOutro");			
			double db_ValorItemAcrescimo = 0.0D;
			if(!Utils.fnTaVazio(valorItemAcrescimo)){
				db_ValorItemAcrescimo =  Double.valueOf(valorItemAcrescimo).doubleValue();
			}

			// tipoDesc combines a kind and a mode. "$" means an absolute amount and "%" means a
			// percentage of vProd. Example: "D%" with 10 on a vProd of 25.00 gives 2.50. If
			// neither symbol is present, the amount stays 0.0.
			if (tipoDesc.contains("$")) {
				valorTruncado = Double.valueOf(valorDesc).doubleValue();
			} else if (tipoDesc.contains("%")) {
				valorTruncado = Double.valueOf(valorDesc).doubleValue() / 100.0D * db_ValorItem;
			}
			
			// The amount must be strictly less than the item value, so a 100% discount or
			// surcharge is rejected with -35.
			if (valorTruncado >= db_ValorItem) {
				throw new TelleviaException(-35, "Desconto/Acrescimo nao pode ser maior que o valor do item");
			}

			// An item takes only one discount and one surcharge. A second one of the same kind is
			// refused with -20 instead of replacing the stored value.
			if (tipoDesc.contains("D")) {
				if (db_ValorItemDesconto > 0.0D) {
					throw new TelleviaException(-20, "Item ja possui desconto");
				}
				// The amount is rounded or truncated to 2 places before it is stored, so vDesc and
				// vOutro always hold two-decimal text.
				db_ValorItemDesconto = Utils.arredondarTruncar(valorTruncado, 2, this.context);
				valorDesc = fnFormatarValor("%.2f", db_ValorItemDesconto);
				ret = this.objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", item, "vDesc", valorDesc);
			} else if (tipoDesc.contains("A")) {
				if (db_ValorItemAcrescimo > 0.0D) {
					throw new TelleviaException(-20, "Item ja possui acrescimo");
				}
				db_ValorItemAcrescimo = Utils.arredondarTruncar(valorTruncado, 2, this.context);
				valorDesc = fnFormatarValor("%.2f", db_ValorItemAcrescimo);
				ret = this.objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", item, "vOutro", valorDesc);
			} else {
				// A tipoDesc with neither "D" nor "A" returns -1 and changes nothing.
				ret = -1;
			}

			if (ret == 1)
			{
				// The taxes are recomputed on the net value vProd + vOutro - vDesc, using both the
				// stored amount and the new one. Example: 25.00 + 0 - 2.50 = 22.50.
				valorFinalItem = db_ValorItem + db_ValorItemAcrescimo -  db_ValorItemDesconto;
				ret = fnAtualizarImpostos(item, valorFinalItem);
				
				if (ret == 1)
				{
					// Persistence is flushed only after both the item field and the tax update
					// succeed.
					ret = this.objPersistenciaAuxiliar.fnAtualizarPersistencia(context);
				}
			}
			
		} catch (TelleviaException e) {
			throw e;
		}

		return ret;
	}
	
	
	public int fnLerXmlVenda( String xmlItem )
	{
		int ret = -1;
		
		// Selling requires the note to be in state 2. Otherwise the state code is thrown as the
		// error.
		if (fnVerificarEstadoNota(2) != 1) {
			throw new TelleviaException(fnVerificarEstadoNota(2), "NFCe fora do estado necessario para vender");
		}
						
		try {		
			
			f1.b_2 xp = new f1.b_2();			
			
        	// The item XML is split at the first "<imposto>" tag: parts[0] holds the product data
        	// and parts[1] the tax group, re-prefixed so it parses as its own document. An item
        	// without "<imposto>" makes parts[1] throw, which the outer catch turns into a return
        	// of -1.
        	String[] parts = xmlItem.split("<imposto>");
        	
        	d1.k_2 document = xp.a( new StringReader( parts[0] ) );
			d1.k_2 document2 = xp.a( new StringReader( "<imposto>" + parts[1] ) );
			
			l_2 prod = document.c();
			l_2 imposto = document2.c();
			s_2 namespace = prod.j();
			
        	// By default the sale goes out with a zero absolute discount. When both vDesc and
        	// vOutro are present, vDesc wins and vOutro is ignored.
        	String tipoDesconto = "D$";
        	String valorDesconto = "0";
        	// aliquotaIPI holds the rate from the last tax group that sets it: pICMS, pCOFINS or
        	// vAliqProd, depending on the group. That last value is what is passed as the sale
        	// rate.
        	String aliquotaIPI = "0";
        	
        	if( prod.b( "vDesc" ) != null )
        	{
    			tipoDesconto = "D$";
    			valorDesconto = prod.c( "vDesc" );
        	}
        	else if( prod.b( "vOutro" ) != null )
        	{
        		tipoDesconto = "A$";
        		valorDesconto = prod.c( "vOutro" );
        	}
        	
			// Each child of the tax element is a tax group (ICMS, PIS, COFINS, ISSQN). Its first
			// child names the concrete variant, for example ICMS00 or PISAliq, and that name picks
			// the configuration call below.
			for( int i = 0; i < ((h_2) imposto.h()).size(); i++ )
			{
				try 
				{
					l_2 impostoFinal = (l_2) ((AbstractList) ((l_2) ((AbstractList) imposto.g()).get(i)).g()).get(0);
					
					String nome = String.valueOf(impostoFinal.i());
					
					if( nome.equals( "ICMS00" ) )
					{
						String CST = impostoFinal.c("CST");
						aliquotaIPI = impostoFinal.c( "pICMS" );
						// Optional FCP percentages default to an empty string when absent, so the
						// configuration receives "" rather than null.
						String picmsfcp = "";
						if (impostoFinal.c("pFCP") != null) 
						{
							picmsfcp = impostoFinal.c("pFCP");
						}
						ret = fnConfigIcms00(new String[] { impostoFinal.c("orig"), CST, impostoFinal.c("modBC"), aliquotaIPI, picmsfcp });
					}
					else if( nome.equals( "ICMS10" ))
					{
						String CST = impostoFinal.c("CST");
						aliquotaIPI = impostoFinal.c( "pICMS" );
					
						String picmsfcp = "";
						if (impostoFinal.c("pFCP") != null) 
						{
							picmsfcp = impostoFinal.c("pFCP");
						}
						String picmsfcpst = "";
						if (impostoFinal.c("pFCPST") != null) 
						{
							picmsfcpst = impostoFinal.c("pFCPST");
						}
						
						ret = fnConfigIcms10(new String[] { impostoFinal.c("orig"), CST, impostoFinal.c("modBC"), aliquotaIPI, 
								impostoFinal.c("modBCST"), impostoFinal.c("pMVAST"), impostoFinal.c("pRedBCST"), impostoFinal.c("vBCST"), impostoFinal.c("pICMSST"), picmsfcp, picmsfcpst });
					}
					else if( nome.equals( "ICMS20" ) )
					{
						String CST = impostoFinal.c("CST");
						aliquotaIPI = impostoFinal.c( "pICMS" );
						
						String picms = "";
						if (impostoFinal.c("pICMS") != null) 
						{
							picms = impostoFinal.c("pFCP");
						}			
						ret = fnConfigIcms20(new String[] { impostoFinal.c("orig"), CST, impostoFinal.c("modBC"), impostoFinal.c("pRedBC"), aliquotaIPI, impostoFinal.c("vICMSDeson"), impostoFinal.c("motDesICMS"), picms });
					}
					else if( nome.equals( "ICMS30" ) )
					{
						String CST = impostoFinal.c("CST");
						
						String picms = "";
						if (impostoFinal.c("pFCPST") != null)
						{
							picms = impostoFinal.c("pFCPST");
						}
						ret = fnConfigIcms30(new String[] { impostoFinal.c("orig"), CST,impostoFinal.c("modBCST"), impostoFinal.c("pMVAST"), impostoFinal.c("pRedBCST"), impostoFinal.c("vBCST"), 
								impostoFinal.c("pICMSST"), impostoFinal.c("vICMSDeson"), impostoFinal.c("motDesICMS"), picms });
					}
					else if( nome.equals( "ICMS40" ) )
					{
						String CST = impostoFinal.c("CST");
						ret = fnConfigIcms40(new String[] { impostoFinal.c("orig"), CST, impostoFinal.c("vICMSDeson"), impostoFinal.c("motDesICMS") });
					}
					else if( nome.equals( "ICMS51" ) )
					{
						String CST = impostoFinal.c("CST");
						aliquotaIPI = impostoFinal.c( "pICMS" );
						
						String picmsfcp = "";
						if (impostoFinal.c("pFCP") != null) 
						{
							picmsfcp = impostoFinal.c("pFCP");
						}
						ret = fnConfigIcms51(new String[] { impostoFinal.c("orig"), CST,impostoFinal.c("modBC"), impostoFinal.c("pRedBCST"),aliquotaIPI, impostoFinal.c("vICMSOp"), impostoFinal.c("pDif"), 
								impostoFinal.c("vICMSDif"), impostoFinal.c("motDesICMS"), picmsfcp });
					}
					else if( nome.equals( "ICMS60" ) )
					{
						String CST = impostoFinal.c("CST");
						
						String picmsfcp = "";
						if (impostoFinal.c("pFCPSTRet") != null) 
						{
							picmsfcp = impostoFinal.c("pFCPSTRet");
						}
						ret = fnConfigIcms60(new String[] { impostoFinal.c("orig"), CST, impostoFinal.c("vBCSTRet"), impostoFinal.c("vICMSSTRet"), picmsfcp });
					}
					else if( nome.equals( "ICMS70" ) )
					{
						String CST = impostoFinal.c("CST");
						aliquotaIPI = impostoFinal.c( "pICMS" );
						
						String picmsfcp = "";
						if (impostoFinal.c("pFCP") != null) 
						{
							picmsfcp = impostoFinal.c("pFCP");
						}
						String pIcmsStRet = "";
						if (impostoFinal.c("pFCPST") != null) 
						{
							pIcmsStRet = impostoFinal.c("pFCPST");
						}						
						
						ret = fnConfigIcms70(new String[] { impostoFinal.c("orig"), CST,impostoFinal.c("modBC"), impostoFinal.c("pRedBC"), 
								aliquotaIPI,impostoFinal.c("modBCST"), impostoFinal.c("pMVAST"), 
								impostoFinal.c("pRedBCST"), impostoFinal.c("vBCST"), 
								impostoFinal.c("pICMSST"), impostoFinal.c("vICMSDeson"),
								impostoFinal.c("pszmotDesICMS"), picmsfcp, 
								pIcmsStRet});
					}
					else if( nome.equals( "ICMS90" ) )
					{
						String CST = impostoFinal.c("CST");
						aliquotaIPI = impostoFinal.c( "pICMS" );
						
						String picmsfcp = "";
						if (impostoFinal.c("pFCP") != null)
						{
							picmsfcp = impostoFinal.c("pFCP");
						}
						
						String pIcmsStRet = "";
						if (impostoFinal.c("pFCPST") != null) 
						{
							pIcmsStRet = impostoFinal.c("pFCPST");
						}
						ret = fnConfigIcms90(new String[] { impostoFinal.c("orig"),CST,impostoFinal.c("modBC"), impostoFinal.c("pRedBC"), 
								aliquotaIPI,impostoFinal.c("modBCST"), impostoFinal.c("pMVAST"), 
								impostoFinal.c("pRedBCST"), impostoFinal.c("vBCST"), impostoFinal.c("pICMSST"), impostoFinal.c("vICMSDeson"),impostoFinal.c("motDesICMS"),
								picmsfcp,pIcmsStRet});						
					}
					else if( nome.equals( "ICMSPart" ) )
					{
						aliquotaIPI = impostoFinal.c( "pICMS" );
						ret = fnConfigIcmsPart(new String[] { impostoFinal.c("orig"), impostoFinal.c("CST"), impostoFinal.c("modBC"), impostoFinal.c("pRedBC"), 
								aliquotaIPI,impostoFinal.c("modBCST"), impostoFinal.c("pMVAST"), 
								impostoFinal.c("pRedBCST"), impostoFinal.c("vBCST"), impostoFinal.c("pICMSST"), impostoFinal.c("pBCOp"),impostoFinal.c("UFST") });						
					}
					else if( nome.equals( "ICMSST" ) )
					{
						ret = fnConfigIcmsST(new String[] { impostoFinal.c("orig"),  impostoFinal.c("CST"), impostoFinal.c("vBCSTRet"), impostoFinal.c("vBCSTRet"),
								impostoFinal.c("vICMSSTRet"), impostoFinal.c("vBCSTDest"), impostoFinal.c("vICMSSTDest") });						
					}
					else if( nome.equals( "ICMSSN101" ) )
					{
						ret = fnConfigIcmsSN101(new String[] { impostoFinal.c("orig"),  impostoFinal.c("CSOSN"), impostoFinal.c("pCredSN"), impostoFinal.c("vCredICMSSN") });
					}
					else if( nome.equals( "ICMSSN102" ) )
					{
						ret = fnConfigIcmsSN102(new String[] { impostoFinal.c("orig"),  impostoFinal.c("CSOSN") });
					}
					else if( nome.equals( "ICMSSN201" ) )
					{
						aliquotaIPI = impostoFinal.c( "pICMS" );
						
						String pIcmsStRet = "";
						if (impostoFinal.c("pFCPST") != null) 
						{
							pIcmsStRet = impostoFinal.c("pFCPST");
						}
						ret = fnConfigIcmsSN201(new String[] { impostoFinal.c("orig"), impostoFinal.c("CSOSN"), impostoFinal.c("modBCST"), impostoFinal.c("pMVAST"), 
								impostoFinal.c("pRedBCST"), impostoFinal.c("pICMSST"), impostoFinal.c("pCredSN"), impostoFinal.c("vCredICMSSN"), pIcmsStRet });						
					}
					else if( nome.equals( "ICMSSN202" ) )
					{
						aliquotaIPI = impostoFinal.c( "pICMS" );
						
						String pIcmsStRet = "";
						if (impostoFinal.c("pFCPST") != null) 
						{
							pIcmsStRet = impostoFinal.c("pFCPST");
						}
						ret = fnConfigIcmsSN202(new String[] { impostoFinal.c("orig"), impostoFinal.c("CSOSN"), impostoFinal.c("modBCST"),  impostoFinal.c("pMVAST"), 
								impostoFinal.c("pRedBCST"), impostoFinal.c("pICMSST"), pIcmsStRet });						
					}
					else if( nome.equals( "ICMSSN500" ) )
					{
						String pIcmsStRet = "";
						if (impostoFinal.c("pFCPSTRet") != null) 
						{
							pIcmsStRet = impostoFinal.c("pFCPSTRet");
						}
						String vlrIcmsStRet = "";
						if (impostoFinal.c("pST") != null) 
						{
							vlrIcmsStRet = impostoFinal.c("pST");
						}
						
						ret = fnConfigIcmsSN500(new String[] { impostoFinal.c("orig"),  impostoFinal.c("CSOSN"), impostoFinal.c("vBCSTRet"), impostoFinal.c("vICMSSTRet"), 
								pIcmsStRet, vlrIcmsStRet });						
					}
					else if( nome.equals( "ICMSSN900" ) )
					{
						aliquotaIPI = impostoFinal.c( "pICMS" );
						
						String pIcmsStRet = "";
						if (impostoFinal.c("pFCPST") != null) 
						{
							pIcmsStRet = impostoFinal.c("pFCPST");
						}
						ret = fnConfigIcmsSN900(new String[] { impostoFinal.c("orig"), impostoFinal.c("CST"), impostoFinal.c("modBC"), impostoFinal.c("pRedBC"), aliquotaIPI, 
								impostoFinal.c("modBCST"), impostoFinal.c("pMVAST"), impostoFinal.c("pRedBCST"), impostoFinal.c("vBCST"), impostoFinal.c("pICMSST"), 
								impostoFinal.c("pCredSN"), impostoFinal.c("vCredICMSSN"), pIcmsStRet });						
					}                   

					else if( nome.equals( "PISALIQ" ) )
					{
						ret = fnConfigPisAliq(new String[] { impostoFinal.c("CST"),  impostoFinal.c("vBC"), impostoFinal.c("pPIS"), impostoFinal.c("vPIS") });											
					}
					else if( nome.equals( "PISNT" ) )
					{
						fnConfigPisNT(new String[] { impostoFinal.c("CST") });											
					}
					else if( nome.equals( "PISOutr" ) )
					{
						aliquotaIPI = impostoFinal.c( "vAliqProd" );
						ret = fnConfigPisOutr(new String[] { impostoFinal.c("CST"), impostoFinal.c("vBC"), impostoFinal.c("pPIS"), 
								impostoFinal.c("qBCProd"),aliquotaIPI,impostoFinal.c("vPIS") });											
					}
					else if( nome.equals( "PISQtde" ) )
					{
						aliquotaIPI = impostoFinal.c( "vAliqProd" );
						ret = fnConfigPisQtde(new String[] { impostoFinal.c("CST"), impostoFinal.c("qBCProd"), aliquotaIPI, impostoFinal.c("vPIS") });											
					}
					else if( nome.equals( "PISST" ) )
					{
						aliquotaIPI = impostoFinal.c( "vAliqProd" );
						ret = fnConfigPisst(new String[] { impostoFinal.c("vBC"), impostoFinal.c("pPIS"), impostoFinal.c("qBCProd"), aliquotaIPI, impostoFinal.c("vPIS") });											
					}


					else if( nome.equals( "COFINSAliq" ) )
					{
						aliquotaIPI = impostoFinal.c( "pCOFINS" );
						ret = fnConfigCofinsAliq(new String[] { impostoFinal.c("CST"), impostoFinal.c("vBC"), aliquotaIPI, impostoFinal.c("vCOFINS") });											
					}
					else if( nome.equals( "COFINSNT" ) )
					{
						ret = fnConfigCofinsNT(new String[] { impostoFinal.c("CST") });											
					}
					else if( nome.equals( "COFINSOutr" ) )
					{
						aliquotaIPI = impostoFinal.c( "pCOFINS" );
						ret = fnConfigCofinsOutr(new String[] { impostoFinal.c("CST"), impostoFinal.c("vBC"), aliquotaIPI, impostoFinal.c("qBCProd"),impostoFinal.c("vAliqProd"),impostoFinal.c("vCOFINS"), });											
					}
					else if( nome.equals( "COFINSQtde" ) )
					{
						aliquotaIPI = impostoFinal.c( "vAliqProd" );
						ret = fnConfigCofinsQtde(new String[] { impostoFinal.c("CST"), impostoFinal.c("qBCProd"), aliquotaIPI, impostoFinal.c("vCOFINS") });											
					}
					else if( nome.equals( "COFINSST" ) )
					{
						aliquotaIPI = impostoFinal.c( "vAliqProd" );
						ret = fnConfigCofinsst(new String[] { impostoFinal.c("vBC"), impostoFinal.c("pPIS"), impostoFinal.c("qBCProd"), aliquotaIPI, impostoFinal.c("vPIS") });											
					}

					else if( nome.equals( "ISSQN" ) )
					{
						aliquotaIPI = impostoFinal.c( "vAliqProd" );
							
						ret = fnConfigIssqn(new String[] { impostoFinal.c("vBC"), aliquotaIPI, impostoFinal.c("vISSQN"), impostoFinal.c("cMunFG"), impostoFinal.c("cListServ"), impostoFinal.c("vDeducao"), 
								impostoFinal.c("vOutro"), impostoFinal.c("vDescIncond"), impostoFinal.c("vDescCond"), impostoFinal.c("vISSRet"), impostoFinal.c("indISS"), 
								impostoFinal.c("cServico"), impostoFinal.c("cMun"), impostoFinal.c("cPais"), impostoFinal.c("nProcesso"), impostoFinal.c("indIncentivo") });											
					}
					
				}
				catch( Exception ex )
				{
					// falha num imposto encerra a leitura sem registrar a venda
					return ret;
				}
			}
        	
			String paramAdicionais = "";
    		
    		// Optional product tags are collected as "name=value;" pairs. CEST must be exactly 7
    		// characters, cEAN and cEANTrib at most 14, and cBarra and cBarraTrib at most 30. Any
    		// violation throws -120. The outer catch, however, converts that into a plain return
    		// of ret.
    		if( prod.b( "CEST", namespace ) != null )
    		{
    			if( prod.b( "CEST", namespace ).length() == 7 )
    			{
    				paramAdicionais += "CEST=" + prod.b( "CEST", namespace ) + ";";
    			}
    			else
				{
					throw new TelleviaException(-120, "TAG invalida encontrada");
				}
    		}
    			
    		if( prod.b( "cEAN", namespace ) != null )
    		{
    			if( prod.b( "cEAN", namespace ).length() <= 14 )
    			{
    				paramAdicionais += "cEAN=" + prod.b( "cEAN", namespace ) + ";";
    			}
    			else
				{
					throw new TelleviaException(-120, "TAG invalida encontrada");
				}
    		}
    			
    		if( prod.b( "cBarra", namespace ) != null )
    		{
        		if( prod.b( "cBarra", namespace ).length() <= 30 )
        		{
        			paramAdicionais += "cBarra=" + prod.b( "cBarra", namespace ) + ";";
        		}
        		else
        		{
        			throw new TelleviaException(-120, "TAG invalida encontrada");
        		}
    		}
    			
    		if( prod.b( "cEANTrib", namespace ) != null )
    		{
				if( prod.b( "cEANTrib", namespace ).length() <= 14 )
        		{
        			paramAdicionais += "cEANTrib=" + prod.b( "cEANTrib", namespace ) + ";";
        		}
    			else
        		{
        			throw new TelleviaException(-120, "TAG invalida encontrada");
        		}
        	
        	}
    			
    		if( prod.b( "cBarraTrib", namespace ) != null )
    		{
    			if( prod.b( "cBarraTrib", namespace ).length() <= 30 )
        		{
        			paramAdicionais += "cBarraTrib=" + prod.b( "cBarraTrib", namespace ) + ";";
        		}
    			else
				{
					throw new TelleviaException(-120, "TAG invalida encontrada");
				}
    		}
    			
    		// The sale is stored only when the last tax configuration that assigned ret reported
    		// 1. An earlier group that failed without throwing is overwritten by later groups. The
    		// PISNT branch does not assign ret, so it leaves the previous value in place.
    		if( ret == 1 )
    		{				
    			ret = fnVenderCompletoNFCePersistencia(aliquotaIPI, prod.b( "qCom", namespace ), prod.b( "vUnCom", namespace ), tipoDesconto, valorDesconto, prod.b( "cProd", namespace ), prod.b( "NCM", namespace ), 
						prod.c( "CFOP" ), prod.b( "uCom", namespace ), prod.b( "xProd", namespace ), paramAdicionais );
    		}
		} 
		catch (Exception e) 
		{
			return ret;
		}
		
		return ret;
	}	


	public int fnMensagemPromocional(String msgAutoCont, String msgPromo)
	{
		try
		{
			// At least one message must be non-empty. The TelleviaException thrown here is rethrown
			// as -100 with the same text.
			if( (msgAutoCont.equals("")) && (msgPromo.equals("")) )
			{
				throw new TelleviaException(-99, "Pelo menos um parametro deve ser preenchido");
			}
			// A message is stored only when its length is between 1 and 5000. A longer one is
			// silently ignored, yet the method still returns 1.
			if( (!msgAutoCont.equals("")) && (msgAutoCont.length() >= 1 && msgAutoCont.length() <= 5000) )
			{
				this.parametrosAdicionais.put("MSGCONT", msgAutoCont);
			}
			if( (!msgPromo.equals("")) && (msgPromo.length() >= 1 && msgPromo.length() <= 5000) )
			{	
				this.parametrosAdicionais.put("MSGPROMO", msgPromo);
			}
			return 1;
		}
		catch(TelleviaException e)
		{
			throw new TelleviaException(-100, e.getMessage() );
		}
	}
}
