package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlCanc;
import java.util.ArrayList;
import java.util.HashMap;

public class NFCe extends Utils {

	Layout objlay;
	
	PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();
	
	private HashMap<String, String> parametrosAdicionais = new HashMap<String, String>();

	private Context context;

	/**
	 * Validates and persists one sale item. Requires state 1 or 2; empty CFOP, NCM and product
	 * fields fall back to the stored PROD configuration before validation.
	 */
	public int fnVenderCompletoNFCePersistencia(String pszCargaTributaria, String pszQuantidade, String pszPrecoUnitario, String pszTipoDescAcresc, String pszValorDescAcresc, String pszCodigoItem, String pszNCM,
			String pszCFOP, String pszUnidadeMedida, String pszDescricaoItem, String metaparametros) {
		int iReturn = -1;
		double dValor = 0, dValorItemDesconto = 0, dValorItemAcrescimo = 0;
		int iEstado;

		iEstado = fnVerificarEstadoNota(2);
		if (iEstado != 1) {
			iEstado = fnVerificarEstadoNota(2);
			throw new TelleviaException(iEstado, "NFCe fora do estado necessario para vender");

		}

		try {

			iEstado = fnCarregarImpostos(pszCargaTributaria);
			if (iEstado != 1) {
				throw new TelleviaException(iEstado, "Erro encontrado: Erro ao verificar impostos configurados");
			}

			if (pszCargaTributaria.contains("S") || pszCargaTributaria.contains("T")) {
				// For an "S" or "T" code the digits after the letters and dots are removed are
				// read as hundredths, so "T1800" or "T18.00" becomes 18.00; the rate is rewritten
				// as a plain number before the array is built.
				dValor = Double.parseDouble(pszCargaTributaria.replace("S", "").replace("T", "").replace(".", ""));
				dValor = dValor / 100;
				pszCargaTributaria = fnFormatarValor("%.2f", dValor);
			}

			if (pszCargaTributaria.contains("I")) {
				pszCargaTributaria = "0.00";
			}

			if (pszCargaTributaria.contains("F")) {
				pszCargaTributaria = "0.00";
			}

			String mcEAN = fnRetornarMetaparametro(metaparametros, "cEAN");
			if (fnTaVazio(mcEAN))
				mcEAN = pesquisarValor("PROD\\cEAN", 1, context);

			String mcBarra = fnRetornarMetaparametro(metaparametros, "cBarra");
			if (fnTaVazio(mcBarra))
				mcBarra = pesquisarValor("PROD\\cBarra", 1, context);

			String mcEANTrib = fnRetornarMetaparametro(metaparametros, "cEANTrib");
			if (fnTaVazio(mcEANTrib))
				mcEANTrib = pesquisarValor("PROD\\cEANTrib", 1, context);

			String mcBarraTrib = fnRetornarMetaparametro(metaparametros, "cBarraTrib");
			if (fnTaVazio(mcBarraTrib))
				mcBarraTrib = pesquisarValor("PROD\\cBarraTrib", 1, context);

			String mxPed = fnRetornarMetaparametro(metaparametros, "xPed");

			String mnItemPed = fnRetornarMetaparametro(metaparametros, "nItemPed");

			String mcest = fnRetornarMetaparametro(metaparametros, "CEST");
			if (fnTaVazio(mcest))
				mcest = pesquisarValor("PROD\\CEST", 1, context);

			if (fnTaVazio(pszCFOP))
				pszCFOP = pesquisarValor("PROD\\CFOP", 1, context);

			if (fnTaVazio(pszNCM))
				pszNCM = pesquisarValor("PROD\\NCM", 1, context);

			String mvFrete = fnRetornarMetaparametro(metaparametros, "vFrete");

			String mindEscala = fnRetornarMetaparametro(metaparametros, "indEscala");
			if (fnTaVazio(mindEscala))
				mindEscala = pesquisarValor("PROD\\indEscala", 1, context);

			String mCNPJFab = fnRetornarMetaparametro(metaparametros, "CNPJFab");
			if (fnTaVazio(mCNPJFab))
				mCNPJFab = pesquisarValor("PROD\\CNPJFab", 1, context);

			String mcBenef = fnRetornarMetaparametro(metaparametros, "cBenef");
			if (fnTaVazio(mcBenef))
				mcBenef = pesquisarValor("PROD\\cBenef", 1, context);

			String muTrib = fnRetornarMetaparametro(metaparametros, "uTrib");

			String mqTrib = fnRetornarMetaparametro(metaparametros, "qTrib");

			String mvUnTrib = fnRetornarMetaparametro(metaparametros, "vUnTrib");

			//@formatter:off
	
			String[] szNomeParam = new String[] { "pszCargaTributaria", "pszQuantidade", "pszPrecoUnitario", 
					"pszTipoDescAcresc", "pszValorDescAcresc", "pszCodigoItem",	
					"pszNCM", "pszCFOP", "pszUnidadeMedida", 
					"pszDescricaoItem", "pszCEST", "" };
			String[] szNomeConteudoParam = new String[] { pszCargaTributaria, pszQuantidade, pszPrecoUnitario, pszTipoDescAcresc,
					pszValorDescAcresc,	pszCodigoItem, pszNCM, pszCFOP,	pszUnidadeMedida, 
					pszDescricaoItem, mcest, "" };
			
			// The three parallel arrays must keep the same length and order; index 11 is reserved
			// for vProd, filled in later.
			for (int i = 0; i < 12; i++) {
				szNomeConteudoParam[i] = fnTratarSeparadorDecimais(szNomeConteudoParam[i]);
			}
			
			// Lista deve estar com o mesmo nro de itens
			int[] iTamanhoConteudoParam = new int[] { 5, 15, 15, 
					2, 15, 60, 
					8, 4, 6, 
					120, 500, 0 };
			
			int[] iTipoDadoConteudoParam = new int[] { 1, 1, 1, 	
					2, 1, 1, 
					2, 4, 1, 
					1, 1, 0 };
			
			//@formatter:on

			// gerando erro nos itens vazios
			if (fnTaVazio(szNomeConteudoParam[0]) || fnTaVazio(szNomeConteudoParam[1]) || fnTaVazio(szNomeConteudoParam[2]) || fnTaVazio(szNomeConteudoParam[3]) || fnTaVazio(szNomeConteudoParam[4])
					|| fnTaVazio(szNomeConteudoParam[5]) || fnTaVazio(szNomeConteudoParam[6]) || fnTaVazio(szNomeConteudoParam[7]) || fnTaVazio(szNomeConteudoParam[8]) || fnTaVazio(szNomeConteudoParam[9])) {
				throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
			}

			// gerando erro se conteudo for menor que zero
			if (Double.valueOf(szNomeConteudoParam[0]) < 0 || Double.valueOf(szNomeConteudoParam[1]) < 0 || Double.valueOf(szNomeConteudoParam[2]) < 0 || Double.valueOf(szNomeConteudoParam[4]) < 0) {
				throw new TelleviaException(-99, "Parametro com valor negativo");
			}

			szNomeConteudoParam[9] = fnTratarCaracteresEspeciais(szNomeConteudoParam[9], 1);

			// valida parametros que serao enviados possuindo tipo variados
			iEstado = fnValidarParametro(szNomeParam, szNomeConteudoParam, iTipoDadoConteudoParam, iTamanhoConteudoParam);
			if (iEstado != 1) {
				iEstado = fnValidarParametro(szNomeParam, szNomeConteudoParam, iTipoDadoConteudoParam, iTamanhoConteudoParam);
				throw new TelleviaException(iEstado, "Erro ao validar parametros da venda");
			}

			// Enderecando valores
			dValor = Double.valueOf(szNomeConteudoParam[2]) * Double.valueOf(szNomeConteudoParam[1]);
			dValor = arredondarTruncar(dValor, 2, context);
			// The type code combines a unit ("$" for a fixed amount, "%" for a percentage of
			// vProd) with a direction ("D" discount, "A" surcharge); e.g. "D%" with 10 on a vProd
			// of 25.00 gives a discount of 2.50.
			if (szNomeConteudoParam[3].contains("$")) {
				// valor de acrescimo ou decrescimo
				dValorItemDesconto = Double.valueOf(szNomeConteudoParam[4]);

			} else if (szNomeConteudoParam[3].contains("%")) {
				// percentual de acrescimo ou decrescimo
				dValorItemDesconto = (Double.valueOf(szNomeConteudoParam[4]) / 100) * (dValor);

			}

			if (szNomeConteudoParam[3].contains("D")) {

				dValorItemDesconto = arredondarTruncar(dValorItemDesconto, 2, context);

			} else if (szNomeConteudoParam[3].contains("A")) {

				// For an "A" type the amount computed above in dValorItemDesconto is moved into
				// the surcharge and the discount is zeroed, so only one of vDesc and vOutr is ever
				// non-zero.
				dValorItemAcrescimo = arredondarTruncar(dValorItemDesconto, 2, context);
				dValorItemDesconto = 0;
			} else {
				// A type with neither "D" nor "A" drops any discount or surcharge entirely.
				dValorItemDesconto = 0;
			}
			// Slots 3 and 4 stop holding the type and raw amount and now hold vDesc and vOutr;
			// everything after this, including dValorTotalItem, reads them with that meaning.
			szNomeConteudoParam[3] = fnFormatarValor("%.2f", dValorItemDesconto);
			szNomeConteudoParam[4] = fnFormatarValor("%.2f", dValorItemAcrescimo);
			szNomeParam[3] = "pszvDesc";
			szNomeParam[4] = "pszvOutr";

			// acrescenta campo vProd
			szNomeConteudoParam[11] = fnFormatarValor("%.2f", dValor);
			szNomeParam[11] = "pszvProd";

			ArrayList<String> alist = new ArrayList<String>();
			// remontagem do array
			for (int i = 0; i < 12; i++) {
				alist.add(szNomeParam[i] + D_CERQUILHA + szNomeConteudoParam[i]);
			}

			// szTotal is taken before any tax fields are appended, so the tax builders see only
			// the twelve base fields.
			String[] szTotal = alist.toArray(new String[alist.size()]);

			// Pegando os impostos na base de dados
			String[] szImpostoLei = getLeiImposto();
			String[] szImpostoCombustivel = getCombustivel();
			String[] szImpostoICMS = getImpostoICMS();
			String[] szImpostoISS = getImpostoISS();
			String[] szImpostoPIS = getImpostoPIS();
			String[] szImpostoPISST = getImpostoPISST();
			String[] szImpostoCOFINS = getImpostoCOFINS();
			String[] szImpostoCOFINSST = getImpostoCOFINSST();
			String[] szRastro = getRastro();

			String strLfontec = pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1, context);

			// A configured law tax takes priority; otherwise the tax is derived from the NCM when
			// the LEIDOIMPOSTO mode is 1 to 4.
			if (szImpostoLei != null) {
				// pegando os dados do banco e enviando para a dall
				String[] dadosImpostoLei = fnTratarImpostoLei(szImpostoLei, szTotal);
				for (int i = 0; i < dadosImpostoLei.length; i++) {
					if (!fnTaVazio(dadosImpostoLei[i])) {
						alist.add(dadosImpostoLei[i]);
					}
				}
			} else if (strLfontec.equals("1") || strLfontec.equals("2") || strLfontec.equals("3") || strLfontec.equals("4")) {
				String[] dadosImpostoLei = fnTratarImpostoLei(fnTratarTagLeiImposto(pszNCM), szTotal);
				for (int i = 0; i < dadosImpostoLei.length; i++) {
					if (!fnTaVazio(dadosImpostoLei[i])) {
						alist.add(dadosImpostoLei[i]);
					}
				}
			}

			if (szImpostoCombustivel != null) {
				// pegando os dados do banco e enviando para a dall
				String[] dadosImpostoCombustivel = fnTratarImpostoCombustivel(szImpostoCombustivel, szTotal);
				for (int i = 0; i < dadosImpostoCombustivel.length; i++) {
					if (!fnTaVazio(dadosImpostoCombustivel[i])) {
						alist.add(dadosImpostoCombustivel[i]);
					}
				}
			}

			if (szRastro != null) {
				for (int i = 0; i < szRastro.length; i++) {
					if (!fnTaVazio(szRastro[i])) {
						alist.add(szRastro[i]);
					}
				}
			}

			// ICMS and ISSQN are exclusive, ICMS winning when both exist; a sale with neither is
			// rejected. A ConfImposto of "1" selects computed values instead of the stored ones.
			if (szImpostoICMS != null) {
				// fnCalcularImpostoIcms
				String[] dadosImpostoICMS;
				if (procurarTagPersistencia("ConfImposto", szImpostoICMS).equals("1")) {
					dadosImpostoICMS = fnCalcularImpostoICMS(szTotal, szImpostoICMS);
				} else {
					dadosImpostoICMS = fnTratarImpostoICMS(szImpostoICMS, szTotal);
				}
				for (int i = 0; i < dadosImpostoICMS.length; i++) {
					if (!fnTaVazio(dadosImpostoICMS[i])) {
						alist.add(dadosImpostoICMS[i]);
					}
				}

			} else if (szImpostoISS != null) {
				// pegando os dados do banco e enviando para a dall
				String[] dadosImpostoISS;
				if (procurarTagPersistencia("ConfImposto", szImpostoISS).equals("1")) {
					dadosImpostoISS = fnCalcularImpostoISSQN(szTotal, szImpostoISS);
				} else {
					dadosImpostoISS = fnTratarImpostoISS(szImpostoISS, szTotal);
				}
				for (int i = 0; i < dadosImpostoISS.length; i++) {
					if (!fnTaVazio(dadosImpostoISS[i])) {
						alist.add(dadosImpostoISS[i]);
					}
				}
			} else {
				throw new TelleviaException(-99, "Erro encontrado: ICMS/ISSQN nao configurado para venda");
			}

			if (szImpostoPIS != null) {
				// pegando os dados do banco e enviando para a dall
				String[] dadosImpostoPIS = fnTratarImpostoPIS(szImpostoPIS, szTotal);
				for (int i = 0; i < dadosImpostoPIS.length; i++) {
					if (!fnTaVazio(dadosImpostoPIS[i])) {
						alist.add(dadosImpostoPIS[i]);
					}
				}
			}

			if (szImpostoPISST != null) {
				// pegando os dados do banco e enviando para a dall
				String[] dadosImpostoPIS = fnTratarPISST(szImpostoPISST, szTotal);
				for (int i = 0; i < dadosImpostoPIS.length; i++) {
					if (!fnTaVazio(dadosImpostoPIS[i])) {
						alist.add(dadosImpostoPIS[i]);
					}
				}
			}

			if (szImpostoCOFINS != null) {
				// pegando os dados do banco e enviando para a dall
				String[] dadosImpostoCOFINS = fnTratarImpostoCOFINS(szImpostoCOFINS, szTotal);
				for (int i = 0; i < dadosImpostoCOFINS.length; i++) {
					if (!fnTaVazio(dadosImpostoCOFINS[i])) {
						alist.add(dadosImpostoCOFINS[i]);
					}
				}
			}

			if (szImpostoCOFINSST != null) {
				// pegando os dados do banco e enviando para a dall
				String[] dadosImpostoCOFINS = fnTratarCOFINSST(szImpostoCOFINSST, szTotal);
				for (int i = 0; i < dadosImpostoCOFINS.length; i++) {
					if (!fnTaVazio(dadosImpostoCOFINS[i])) {
						alist.add(dadosImpostoCOFINS[i]);
					}
				}
			}

			// Index 11 (vProd) is left out since it is a formatted number.
			for (int k = 0; k < 11; k++) {
				szNomeConteudoParam[k] = fnTratarCaracteresEspeciais(szNomeConteudoParam[k], 1);
			}

			// mcEAN
			if (!fnTaVazio(mcEAN)) {
				alist.add("pszcEAN" + D_CERQUILHA + mcEAN);
			}

			// mcBarra
			if (!fnTaVazio(mcBarra)) {
				alist.add("pszcBarra" + D_CERQUILHA + mcBarra);
			}

			// mcEANTrib
			if (!fnTaVazio(mcEANTrib)) {
				alist.add("pszcEANTrib" + D_CERQUILHA + mcEANTrib);
			}

			// mcBarraTrib
			if (!fnTaVazio(mcBarraTrib)) {
				alist.add("pszcBarraTrib" + D_CERQUILHA + mcBarraTrib);
			}

			// mxPed
			if (!fnTaVazio(mxPed)) {
				alist.add("pszxPed" + D_CERQUILHA + mxPed);
			}

			// mnItemPed
			if (!fnTaVazio(mnItemPed)) {
				alist.add("psznItemPed" + D_CERQUILHA + mnItemPed);
			}

			// mvFrete
			if (!fnTaVazio(mvFrete)) {
				alist.add("pszvFrete" + D_CERQUILHA + mvFrete);
			}

			// mindEscala
			if (!fnTaVazio(mindEscala)) {
				alist.add("pszindEscala" + D_CERQUILHA + mindEscala);
			}

			// mCNPJFab
			if (!fnTaVazio(mCNPJFab)) {
				alist.add("pszCNPJFab" + D_CERQUILHA + mCNPJFab);
			}

			// mcBenef
			if (!fnTaVazio(mcBenef)) {
				alist.add("pszcBenef" + D_CERQUILHA + mcBenef);
			}

			// muTrib
			if (!fnTaVazio(muTrib)) {
				alist.add("pszuTrib" + D_CERQUILHA + muTrib);
			}

			// mqTrib
			if (!fnTaVazio(mqTrib)) {
				alist.add("pszqTrib" + D_CERQUILHA + mqTrib);
			}

			// mvUnTrib
			if (!fnTaVazio(mvUnTrib)) {
				 alist.add("pszvUnTrib" + D_CERQUILHA + mvUnTrib);
			 }
			
			// Fields are persisted as name#value entries; only after this the sale properties are
			// cleared and the state moves to 2.
			iReturn = objPersistenciaAuxiliar.fnGerarPersistencia(alist.toArray(new String[alist.size()]), 2,
					context);

			fnLimparPropriedadesVenda();
		
			// Item total is vProd plus surcharge minus discount, e.g. 25.00 + 0.00 - 2.50 = 22.50.
			double dValorTotalItem = Double.valueOf(szNomeConteudoParam[11]) + Double.valueOf(szNomeConteudoParam[4]) - Double.valueOf(szNomeConteudoParam[3]);
			
			setInfoEstendida(1, getContadorItens2String());
			setInfoEstendida(2, pszTipoDescAcresc);
			setInfoEstendida(3, fnFormatarValor("%.2f", dValorTotalItem));
			
		} catch (TelleviaException e) {
			throw e;
		}

		// Reached only when nothing was thrown, so a failed item leaves the state unchanged.
		RegAlterarValor("CONFIGURACAO\\EstadoCFe", "2", 1, context);
		return (iReturn);

	}

	public int fnVerificarEstadoNota() {
		// The stored value must be numeric, otherwise parsing throws.
		return (Integer.valueOf(pesquisarValor("CONFIGURACAO\\EstadoCFe", 1, context)));
	}


	/**
	 * Checks the stored state against what operation iIdClasse needs; returns 1 when allowed,
	 * otherwise a negative code (0 for class 6). Unknown classes return -1.
	 */
	public int fnVerificarEstadoNota(int iIdClasse) {

		int iStatus = fnVerificarEstadoNota();

		switch (iIdClasse) {
		case 1:
			if (iStatus != 0 && iStatus != 5 && iStatus != 6)
				return (-130);
			break;
		case 6:
			if (iStatus < 1 || iStatus > 5)
				return (0);
			break;

		case 21:
			if(iStatus == 1 || iStatus == 2){
				return (1);
			}else{
				return (-100);
			}
		case 2:
			if (iStatus != 1 && iStatus != 2)
				return (-132);
			break;
		case 3:
			if (iStatus != 2)
				return (-133);
			break;
		case 4:
			if (iStatus != 3)
				return (-134);
			break;
		case 5:
			if (iStatus != 4)
				return (-135);
			break;
		case 62:
			if (iStatus != 2)
				return (-100);
			break;
		case 63:
			if (iStatus != 2)
				return (-100);
			break;
		case 64:
			if (iStatus != 2)
				return (-100);
			break;
		case 65:
			if (iStatus != 2)
				return (-100);
			break;
			

		default:
			return (-1);
		}

		return (1);

	
	}

	/**
	 * Only the listed return codes count as processed: the contingency file and its .ctgParam
	 * companion are then deleted. 105 and 150 map to 3, the rest to 1; any other code throws and
	 * the files stay.
	 */
	public int fnVerificarRetornoContingencia(String pszCFe, String pszRetorno, String path, int iTimeout) {
		int iRet = -1;

		try {
			iRet = verificaCodigo(iTimeout, pszRetorno);

			switch (iRet) {
			case 100:
			case 101:
			case 102:
			case 105:
			case 109:
			case 150:
				Utils.fnApagarLocalArquivo(path, context);
				Utils.fnApagarLocalArquivo(path.replace(".ctg", ".ctgParam"), context);
				iRet = (iRet == 105 || iRet == 150) ? 3 : 1;
				break;
			default:
				throw new TelleviaException(-1, "Erro encontrado: Erro ao executar o metodo");

			}

			return iRet;

		} catch (TelleviaException e) {
			throw e;
		}

	}

	/**
	 * "Serie" must lie outside the RangeCtg interval and any other type inside it, both bounds
	 * inclusive; e.g. with "900;999", 1 is a valid Serie and 950 a valid contingency series.
	 */
	public int fnVerificarSeries(String sSerieTipo, String pszSerie) {

		try {
			int nSerieNum;
			int nSerieInicial;
			int nSerieFinal;

			if (fnTaVazio(pszSerie)) {
				throw new TelleviaException(-99, "Erro encontrado: Numero serie/serie contingencia invalido/nulo");
			}

			String szRangeCtg = pesquisarValor("NFCE\\RangeCtg", 1, context);
			if (fnTaVazio(szRangeCtg) && !szRangeCtg.contains("\\;")) {
				throw new TelleviaException(-99, "Erro encontrado: Tag RangeCtg com valor " + szRangeCtg
						+ " invalido/nulo");
			}

			nSerieNum = Integer.valueOf(pszSerie);
			// RangeCtg is "start;end"; a non-numeric value or missing second part throws a runtime
			// exception rather than a TelleviaException.
			nSerieInicial = Integer.valueOf(szRangeCtg.split("\\;")[0]);
			nSerieFinal = Integer.valueOf(szRangeCtg.split("\\;")[1]);

			if (nSerieInicial > nSerieFinal) {
				throw new TelleviaException(-99,
						"Erro encontrado: RangeCtg com valor inicial [" + nSerieInicial + "] maior que valor final [" + nSerieFinal + "]");
			}

			if (sSerieTipo.equals("Serie")) {
				if (nSerieNum >= nSerieInicial && nSerieNum <= nSerieFinal) {
					throw new TelleviaException(-124, "Erro encontrado: Numero " + pszSerie
							+ " invalido para serie [Deve ser cofigurado fora do Range de " + nSerieInicial + " a " + nSerieFinal + "]");

				}
			} else {
				if (nSerieNum < nSerieInicial || nSerieNum > nSerieFinal) {
					throw new TelleviaException(-125, "Erro encontrado: Numero " + pszSerie
							+ " invalido para serie de contingencia [Range de " + nSerieInicial + " a " + nSerieFinal + "]");
				}
			}

			return 1;

		} catch (

		TelleviaException e) {
			throw e;
		}

	}

	/**
	 * Reads the stored cancellation XML, takes the protocol from nProt in the reply or from
	 * DocProtocolo when absent, and fills the access key from DocChaAcesso when the file has none.
	 */
	public int gerarArquivoFormatadoCancNFCe(String caminho, String retorno, StringBuffer bufferPDF, String versaoLayout, boolean bEPeson) {

		Op_XmlCanc objXmlCanc = new Op_XmlCanc();
		String cId = null;
		String mCupom = null;

		String[] dadosNfceCanc = objXmlCanc.separarInfo(objXmlCanc.fnLerXmlCanc(caminho, context));

		if (retorno != null) {

			retorno = retorno.replace("\r\n", "").trim();

			int inicioTagDocProtocolo = retorno.indexOf("<nProt>");
			int fimTagDocProtocolo = retorno.indexOf("</nProt>");
			if (inicioTagDocProtocolo != -1 && fimTagDocProtocolo != -1) {
				cId = retorno.substring(inicioTagDocProtocolo, fimTagDocProtocolo).replace("<nProt>", "");
			} else {
				cId = "0";
			}

			if (cId.equals("0")) {
				fnPreencherInfoEstendida();
				cId = fnRetornarValorTagXML(retorno, "DocProtocolo");
			}

		}

		if (dadosNfceCanc[3] == null && retorno != null) {
			dadosNfceCanc[3] = fnRetornarValorTagXML(retorno, "DocChaAcesso");
		}

		mCupom = bEPeson ? dadosNfceCanc[0] : dadosNfceCanc[0];
		String mChaveNNFCe = bEPeson ? dadosNfceCanc[1] : dadosNfceCanc[1];
		String mAssinaturaNFCe = bEPeson ? dadosNfceCanc[3] : dadosNfceCanc[3];
		// With bEPeson the protocol is sent empty.
		cId = bEPeson ? "" : cId;

		int iRet = cancelarNFCe(mCupom, mChaveNNFCe, mAssinaturaNFCe, cId, bufferPDF, versaoLayout, bEPeson);

		// The buffer filled by the cancellation is always written to ultimaDanfe.bin, whatever
		// iRet is.
		Utils.gerarArquivo(String.valueOf(bufferPDF), "ultimaDanfe.bin", context);
		return iRet;
	}

	/**
	 * Builds the receipt layout from the coil text; an empty result is reported as an error.
	 */
	public String gerarArquivoFormatadoPDF_Nfce(String bobina, String versaoLayout, StringBuffer bufferPDF) {

		try {

			objlay = new Layout();

			int iErro;
			String szPDF;

			iErro = objlay.inicializaProcesso("TELLEVIA", bobina, "", versaoLayout, context);

			szPDF = objlay.xmlVendaSemFormatacao(bufferPDF, 1, iErro, parametrosAdicionais, context);

			if (szPDF.isEmpty()) {
				throw new TelleviaException(-1, "Erro ao gerar PDF");
			}

			return szPDF;

		} catch (TelleviaException e) {
			throw e;
		}

	}


}
