package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import java.util.HashMap;

public class NFCe extends Utils {

	PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();
	
	private HashMap<String, String> parametrosAdicionais = new HashMap<String, String>();
	
	private Context context;

	public int fnTotalizarSATPersistencia(String[] sTotalizadores) {

		try {
			int iRet = -99;
			for (int i = 0; i < sTotalizadores.length; i++) {
				// Separators are normalized before any Double.valueOf below, including the amount
				// in index 1.
				sTotalizadores[i] = fnTratarSeparadorDecimais(sTotalizadores[i]);
			}
			
			int iQuantidadeItens = getContadorItens();

			String sTag = "";
			double dValor = 0;
			double dTotalizadorArredondado = 0;
			double dTotalNF = 0;
			double dDescAcresItem = 0;
			double dTotalTributo = 0;

			/* Arredonda os itens caso precisar */

			for (int i = 1; i <= iQuantidadeItens; i++) {

				sTag = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vProd");

				if (!Utils.fnTaVazio(sTag)) {
					dValor = Double.valueOf(sTag).doubleValue();
				} else {
					dValor = 0;
				}
				sTag = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vDesc");

				if (!Utils.fnTaVazio(sTag)) {
					dDescAcresItem = Double.valueOf(sTag).doubleValue();
				} else {
					dDescAcresItem = 0;
				}
				sTag = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vOutro");

				if (!Utils.fnTaVazio(sTag)) {
					dValor += Double.valueOf(sTag).doubleValue();
				}

				dValor -= dDescAcresItem;

				// Each item net is vProd + vOutro - vDesc, rounded to 2 places before summing.
				// This makes the total match the sum of rounded item values.
				dValor = Utils.arredondarTruncar(dValor, 2, context);

				dTotalizadorArredondado += dValor;
			}

			/* Remove os descontos zerados dos itens da NF */

			for (int i = 1; i <= iQuantidadeItens; i++) {

				sTag = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vDesc");

				if (!Utils.fnTaVazio(sTag)) {
					dDescAcresItem = Double.valueOf(sTag).doubleValue();
				} else {
					dDescAcresItem = 0;
				}
				if (dDescAcresItem == 0) {
					objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", "" + i, "vDesc");
				}
				sTag = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vOutro");

				if (!Utils.fnTaVazio(sTag)) {
					dDescAcresItem = Double.valueOf(sTag).doubleValue();
				} else {
					dDescAcresItem = 0;
				}
				if (dDescAcresItem == 0) {
					objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", "" + i, "vOutro");
				}
			}

			// Index 0 carries the type flags ("D" for discount, otherwise surcharge; "%" for
			// percentage), and index 1 carries the amount. Both were normalized at the top.
			dValor = Double.valueOf(sTotalizadores[1]).doubleValue();
			double dDESC = 0;
			double dACRESC = 0;
			// Valor sem "%" e convertido em percentual do total
			double dPorcentDesconto = sTotalizadores[0].contains("%") ? dValor : (dValor * 100) / dTotalizadorArredondado;

			// A zero or negative amount skips the discount/surcharge branch entirely. The note
			// total is then just the sum of the rounded item nets, and vDesc/vOutro totals stay
			// 0.00.
			if (dValor > 0) {
				// Only percentages above 100 are rejected here. For example, an amount of 60 on a
				// rounded total of 50.00 gives 120% and throws -35.
				if (dPorcentDesconto > 100) {
					throw new TelleviaException(-35, "Desconto/Acrescimo nao pode ser igual ou maior que o valor total");
				}
				if (sTotalizadores[0].contains("D")) {
					// The percentage is applied to the rounded items sum. Example: 10% of 50.00
					// gives dDESC 5.00 and dTotalNF 45.00.
					dDESC = Utils.arredondarTruncar(((dPorcentDesconto / 100) * dTotalizadorArredondado), 2, context);
					dTotalNF = dTotalizadorArredondado - dDESC;
				} else {
					dACRESC = Utils.arredondarTruncar(((dPorcentDesconto / 100) * dTotalizadorArredondado), 2, context);
					dTotalNF = dTotalizadorArredondado + dACRESC;
				}

				for (int i = 1; i <= iQuantidadeItens; i++) {
					double dTemp = 0;
					double dDESCITEM = 0;
					double dACRESCITEM = 0;
					sTag = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vProd");

					if (!Utils.fnTaVazio(sTag)) {
						dTemp = Double.valueOf(sTag).doubleValue();
					} else {
						dTemp = 0;
					}

					sTag = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vDesc");

					if (!Utils.fnTaVazio(sTag)) {
						dDescAcresItem = Double.valueOf(sTag).doubleValue();
					} else {
						dDescAcresItem = 0;
					}
					dTemp -= dDescAcresItem;

					sTag = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vOutro");

					if (!Utils.fnTaVazio(sTag)) {
						dDescAcresItem = Double.valueOf(sTag).doubleValue();
					} else {
						dDescAcresItem = 0;
					}
					dTemp += dDescAcresItem;

					dTemp = Utils.arredondarTruncar(dTemp, 2, context);

					if (sTotalizadores[0].contains("D")) {
						// Each item gets its own rounded share of the percentage. The sum of these
						// shares can differ by cents from dDESC, which was computed once on the
						// total.
						dDESCITEM = Utils.arredondarTruncar(((dPorcentDesconto / 100) * dTemp), 2, context);
						dTemp = dTemp - dDESCITEM;
					} else {
						dACRESCITEM = Utils.arredondarTruncar(((dPorcentDesconto / 100) * dTemp), 2, context);
						dTemp = dTemp + dACRESCITEM;
					}

					// O totalizador passa a guardar o valor ajustado do item atual
					dTotalizadorArredondado = dTemp;

					// Taxes must be recalculated from the adjusted item value before vTotTrib is
					// read below. Otherwise the tax total would reflect pre-discount values. Any
					// result other than 1 aborts with -133.
					if (fnAtualizarImpostos("" + i, dTemp) != 1) {
						throw new TelleviaException(-133, "Erro ao atualizar impostos do item " + i);
					}
					sTag = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vTotTrib");

					if (!Utils.fnTaVazio(sTag)) {
						dTotalTributo += Utils.arredondarTruncar(Double.valueOf(sTag), 2, context);
					}
				}

			} else {
				for (int i = 1; i <= iQuantidadeItens; i++) {

					sTag = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vProd");

					double dTemp;
					if (!Utils.fnTaVazio(sTag)) {
						dTemp = Double.valueOf(sTag).doubleValue();
					} else {
						dTemp = 0;
					}
					sTag = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vDesc");

					if (!Utils.fnTaVazio(sTag)) {
						dDescAcresItem = Double.valueOf(sTag).doubleValue();
					} else {
						dDescAcresItem = 0;
					}
					dTemp -= dDescAcresItem;

					sTag = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vOutro");

					if (!Utils.fnTaVazio(sTag)) {
						dDescAcresItem = Double.valueOf(sTag).doubleValue();
					} else {
						dDescAcresItem = 0;
					}
					dTemp += dDescAcresItem;

					dTemp = Utils.arredondarTruncar(dTemp, 2, context);

					sTag = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vTotTrib");

					if (!Utils.fnTaVazio(sTag)) {
						dTotalTributo += Utils.arredondarTruncar(Double.valueOf(sTag), 2, context);
					}

					dTotalNF += dTemp;
				}
			}

			// Item changes are saved before the totals group (3) is generated from them.
			objPersistenciaAuxiliar.fnAtualizarPersistencia(context);

			String[] totais = { 
					"ICMSTotvBC" + Utils.D_CERQUILHA + "0.00", 
					"ICMSTotvICMS" + Utils.D_CERQUILHA + "0.00", 
					"ICMSTotvICMSDeson" + Utils.D_CERQUILHA + "0.00", 
					"ICMSTotvBCST" + Utils.D_CERQUILHA + "0.00", 
					"ICMSTotvST" + Utils.D_CERQUILHA + "0.00", 
					"ICMSTotvProd" + Utils.D_CERQUILHA +"0.00", 
					"ICMSTotvFrete" + Utils.D_CERQUILHA + "0.00", 
					"ICMSTotvSeg" + Utils.D_CERQUILHA + "0.00", 
					"ICMSTotvDesc" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", dDESC),
					"ICMSTotvII" + Utils.D_CERQUILHA + "0.00",
					"ICMSTotvIPI" + Utils.D_CERQUILHA + "0.00", 
					"ICMSTotvPIS" + Utils.D_CERQUILHA + "0.00", 
					"ICMSTotvCOFINS" + Utils.D_CERQUILHA + "0.00", 
					"ICMSTotvOutro" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", dACRESC), 
					"ICMSTotvNF" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", dTotalNF), 
					"ICMSTotvTotTrib" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", dTotalTributo), 
					"ISSQNTotvServ" + Utils.D_CERQUILHA + "0.00", 
					"ISSQNTotvBC" + Utils.D_CERQUILHA + "0.00", 
					"ISSQNTotvISS" + Utils.D_CERQUILHA + "0.00", 
					"ISSQNTotvPIS" + Utils.D_CERQUILHA + "0.00", 
					"ISSQNTotvCOFINS" + Utils.D_CERQUILHA + "0.00", 
					"ISSQNTotdCompet" + Utils.D_CERQUILHA + "0.00", 
					"ISSQNTotvDeducao" + Utils.D_CERQUILHA + "0.00", 
					"ISSQNTotvOutro" + Utils.D_CERQUILHA + "0.00", 
					"ISSQNTotvDescIncond" + Utils.D_CERQUILHA + "0.00", 
					"ISSQNTotvDescCond" + Utils.D_CERQUILHA + "0.00", 
					"ISSQNTotvISSRet" + Utils.D_CERQUILHA + "0.00", 
					"ISSQNTotcRegTrib" + Utils.D_CERQUILHA + "0.00" };
			iRet = objPersistenciaAuxiliar.fnGerarPersistencia(totais, 3, context);

			setInfoEstendida(8, fnFormatarValor("%.2f", dTotalizadorArredondado) + ";0.00;0.00;0.00;");
			setInfoEstendida(1, fnFormatarValor("%.2f", dTotalizadorArredondado));
			setInfoEstendida(9, fnFormatarValor("%.2f", dTotalTributo));
			
			// The state is set only after totals were generated; any exception above leaves it
			// unchanged.
			Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "3", 1, context);

			return iRet;
		} catch (TelleviaException e) {
			throw e;
		}
	}
	
	public String[][] fnTratarTabelaNCM() 
	{
		try 
		{
			String sNomeArquivoNCM = null;

			// Le o arquivo
			sNomeArquivoNCM = fnLerArquivoIBPTAX(Utils.pesquisarValor("NFCE\\LEIDOIMPOSTO\\LocalArquivoNCM", 1, context), context);

			// Separa pelo \r\n que é a quebra de linha
			String[] sLinhasLidas = sNomeArquivoNCM.split("\r\n");

			// Tabela com 12 colunas por linha; a primeira linha (cabeçalho) não é preenchida
			String[][] sTabelaNCM = new String[sLinhasLidas.length][12];

			// An empty first line returns the table with every cell null.
			if (Utils.fnTaVazio(sLinhasLidas[0])) 
			{
				return sTabelaNCM;
			}

			int iNumeroLinhas = sLinhasLidas.length;
			int a = 0;
			int b = 0;
			int iPosicao = 0;
			// Row 0 is treated as a header and left null.
			for (a = 1; a < iNumeroLinhas; a++) {
				String sLinhaLida = sLinhasLidas[a];
				// Separa as 12 colunas da linha pelo ';'

				for (b = 0; b < 12; b++) 
				{
					// With no ';' left, indexOf gives -1 and iPosicao becomes 0. The cell is then
					// empty and the line stays unchanged, so all remaining columns of that row are
					// empty too.
					iPosicao = sLinhaLida.indexOf(";");

					if ((iPosicao + 1) <= sLinhaLida.length()) 
					{
						iPosicao++;
					}

					// The slice includes the ';' itself, which is stripped on the next line.
					sTabelaNCM[a][b] = sLinhaLida.substring(0, iPosicao);
					sTabelaNCM[a][b] = sTabelaNCM[a][b].replace(";", "");

					sLinhaLida = sLinhaLida.substring(iPosicao);
				}
			}
			return sTabelaNCM;
		} catch (TelleviaException e) {
			throw e;
		}
	}
	
	public int fnUrlQrCode(char[] sRetorno) {
		int retorno = -99;

		try {
			retorno = retornarValorTag("NFCE\\urlQRCode", sRetorno, 1, context);

			if (retorno != 1) {
				throw new TelleviaException(retorno, "Erro ao retornar URL do QRCODE");
			}
			return retorno;

		} catch (TelleviaException e) {
			throw e;
		}
	}
	
	public String fnValidarParamentrosImpressao(String contingencia,
			String sCaminhoXml, String sTxtLivre, int iTipoDocumentoAdicional,
			String sDocumentoAdicional, int iTipoNF,
			String sParametroAdicional) {

		// The digit-count checks reject three-digit values and negatives below -9. An empty
		// contingencia is refused.
		if (sTxtLivre.length() > 500 || sParametroAdicional.length() > 500 || String.valueOf(iTipoNF).length() > 2 
				|| String.valueOf(iTipoDocumentoAdicional).length() > 2 || contingencia.trim().equals("")) {
			throw new TelleviaException("Erro no preenchimento dos parametros.");
		}

		if (iTipoNF < 1  || iTipoNF > 5) {
			throw new TelleviaException("Valor iTipoNF apenas entre 1 e 5.");
		}

		if (!sParametroAdicional.trim().equals("")) {
			// Each part is matched by uppercase substring in this fixed order, and its value is
			// the text after the first '='. A matching part without '=' throws an
			// ArrayIndexOutOfBoundsException.
			String[] sParametroAdicionalConvertido = sParametroAdicional.split("\\;");

			for (String parametroFora : sParametroAdicionalConvertido) {
				if (parametroFora.toUpperCase().contains("VALORPGTO")) {
					parametrosAdicionais.put("VALORPGTO", parametroFora.split("\\=")[1]);
				} else if (parametroFora.toUpperCase().contains("TROCO")) {
					parametrosAdicionais.put("TROCO", parametroFora.split("\\=")[1]);
					// The change value is also stored in the registry for later reads, not just in
					// the map.
					Utils.RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", parametroFora.split("\\=")[1], 1, context);
				} else if (parametroFora.toUpperCase().contains("TXTLIVRE")) {
					parametrosAdicionais.put("TXTLIVRE", parametroFora.split("\\=")[1]);
				} else if (parametroFora.toUpperCase().contains("QTDLINHAS")) {
					parametrosAdicionais.put("QTDLINHAS", parametroFora.split("\\=")[1]);
				} else if (parametroFora.toUpperCase().contains("LEIIMP")) {
					parametrosAdicionais.put("LEIIMP", parametroFora.split("\\=")[1]);
				}
			}
		}
		
		// Inline XML (containing "><"), an empty value or "OFFLINE" is returned as given; anything
		// else is resolved as a file path.
		if (!sCaminhoXml.trim().contains("><") && !sCaminhoXml.trim().equals("") && !sCaminhoXml.trim().equals("OFFLINE")) {
			return Utils.fnVerificarPathArquivoXML(sCaminhoXml, 1, context);
		}
		
		return sCaminhoXml;
	}
	
	public int fnValidarParametro(String param[], String valor[], int qtdMinima[], int qtdMaxima[]) 
	{

		int erro = -99;
		String regex = "";

		for (int i = 0; i < param.length; i++) 
		{
			// Entries with an empty name are skipped and do not affect the result.
			if (!Utils.fnTaVazio(param[i])) 
			{
				// An empty value passes without a length check.
				if (!Utils.fnTaVazio(valor[i])) 
				{
					// The pattern bounds the length. For example, 1 and 14 accept 1 to 14
					// characters. '.' does not match line terminators, so multi-line values fail.
					regex = ".{" + qtdMinima[i] + "," + qtdMaxima[i] + "}";

					if (!valor[i].matches(regex)) 
					{
						throw new TelleviaException(-99, "Parametro fora da especificacao: " + param[i]);
					}
				}
				// The method returns 1 if at least one named parameter was checked, and -99 if
				// none were.
				erro = 1;
			}
		}
		return erro;
	}
	
}
