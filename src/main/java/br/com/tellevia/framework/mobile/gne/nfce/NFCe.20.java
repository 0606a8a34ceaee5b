package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils {

	/**
	 * Preencher ICMS40
	 * 
	 * Configura informacoes do ICMS deste documento, que será utilizado no
	 * lancamento dos proximos itens.
	 * 
	 * @param pszICMS
	 *            Parametros do imposto, nesta ordem:
	 *            pszOrig - Origem da mercadoria (Tabela A - ICMS) Nao Nulo.
	 *            pszCST - Tributação do ICMS (Tabela B - ICMS) Nao Nulo.
	 *            pszvICMSDeson - Valor do ICMS desonerado.
	 *            pszmotDesICMS - Motivo da desoneração do ICMS.
	 * 
	 */
	public int fnConfigIcms40(String[] pszICMS) {
		int iRet = 1;

		// fnVerificarEstadoNota(21) must return 1 before any tax is configured; on failure it is
		// called a second time so its result can become the exception code, so a state check with
		// side effects would run twice.
		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(
					fnVerificarEstadoNota(21),
					"NFCe fora do estado necessario para configurar imposto");

		try {
			/* Validar o preenchimento correto dos parametros. */
			if (!fnTaVazio(pszICMS[2]) && fnTaVazio(pszICMS[3]))
				throw new TelleviaException(
						-99,
						"Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");

			// pszICMS must hold at least four entries; a shorter array fails with
			// ArrayIndexOutOfBoundsException on the indexed reads above, not with a
			// TelleviaException.
			if (fnTaVazio(pszICMS[0]) || fnTaVazio(pszICMS[1]))
				throw new TelleviaException(-99,
						"Quantidade de parametros informados e invalido para ICMS40");

			// Rewrites the caller's array in place, so after this call the caller sees the
			// converted decimal separators in its own strings.
			for (int i = 0; i < pszICMS.length; i++)
				pszICMS[i] = fnTratarSeparadorDecimais(pszICMS[i]);

			/* Array com o nome dos parametros. */
			String pszParamName[] = { "pszOrig", "pszCST", "pszvICMSDeson",
					"pszmotDesICMS" };
			// iTamMax, iArgObrig and pszParamName are parallel arrays and must keep the same order
			// as the parameter list in the Javadoc; entry i of each describes pszICMS[i].
			int iTamMax[] = { 1, 2, 13, 2 };
			int iArgObrig[] = { 1, 2, 1, 1 };

			/* Validar o preenchimento correto dos parametros. */
			if (fnValidarParametro(pszParamName, pszICMS, iArgObrig, iTamMax) != 1)
				throw new TelleviaException(fnValidarParametro(pszParamName,
						pszICMS, iArgObrig, iTamMax),
						"Erro ao validar parametros de ICMS40");

			/* Array repassado a setImpostoICMS. */
			String[] pszICMS40 = new String[5];

			/* Preenche o array com o nome do imposto e seus parametros. */
			for (int i = 0; i < pszICMS40.length; i++)
				if (i == 0)
					pszICMS40[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS40";
				else
					pszICMS40[i] = pszParamName[i - 1] + D_CERQUILHA
							+ pszICMS[i - 1];

			// The first entry names the tax group, for example "pszImpostoICMS" + D_CERQUILHA +
			// "ICMS40"; each later entry is a name/value pair such as "pszCST" + D_CERQUILHA +
			// pszICMS[1]. The group takes effect for the items launched after this call.
			setImpostoICMS(pszICMS40);

		} catch (TelleviaException e) {
			// Only TelleviaException is caught and rethrown unchanged; other runtime exceptions,
			// such as an index error from a short array, pass through the same way.
			throw e;
		}

		// iRet is never changed, so the method returns 1 on success and reports every failure by
		// throwing.
		return iRet;
	}

	/**
	 * Preencher ICMS51
	 * 
	 * Configura informacoes do ICMS deste documento, que será utilizado no
	 * lancamento dos proximos itens.
	 * 
	 * @param pszICMS
	 *            Parametros do imposto, nesta ordem:
	 *            pszOrig - Origem da mercadoria (Tabela A - ICMS) Nao Nulo.
	 *            pszCST - Tributação do ICMS (Tabela B - ICMS) Nao Nulo.
	 *            pszModBC - Modalidade de determinação da BC do ICMS.
	 *            pszpRedBC - Percentual da Redução de BC.
	 *            pszpICMS - Alíquota do imposto.
	 *            pszvICMSOp - Valor do ICMS da Operação.
	 *            pszpDif - Percentual do diferimento.
	 *            pszvICMSDif - Valor do ICMS diferido.
	 *            pszpFCP - Percentual do Fundo de Combate à Pobreza (FCP).
	 */
	public int fnConfigIcms51(String[] pszICMS) {
		int iRet = 1;
		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(
					fnVerificarEstadoNota(21),
					"NFCe fora do estado necessario para configurar imposto");

		try {
			if (fnTaVazio(pszICMS[0]) || fnTaVazio(pszICMS[1]))
				throw new TelleviaException(-99,
						"Quantidade de parametros informados e invalido para ICMS51");

			for (int i = 0; i < pszICMS.length; i++)
				pszICMS[i] = fnTratarSeparadorDecimais(pszICMS[i]);

			/* Array com o nome dos parametros. */
			String pszParamName[] = { "pszOrig", "pszCST", "pszModBC",
					"pszpRedBC", "pszpICMS", "pszvICMSOp", "pszpDif",
					"pszvICMSDif", "pszpFCP" };
			// The output array has one more slot than pszParamName, for the group name at index 0;
			// a new parameter must be added to pszParamName, iTamMax, iArgObrig and the output
			// array size together.
			int iTamMax[] = { 1, 2, 1, 8, 8, 16, 8, 16, 8 };
			// The last value, 0, leaves pszpFCP optional, while the other entries are nonzero.
			int iArgObrig[] = { 1, 2, 1, 1, 1, 1, 1, 1, 0 };

			/* Validar o preenchimento correto dos parametros. */
			if (fnValidarParametro(pszParamName, pszICMS, iArgObrig, iTamMax) != 1)
				throw new TelleviaException(fnValidarParametro(pszParamName,
						pszICMS, iArgObrig, iTamMax),
						"Erro ao validar parametros de ICMS51");

			/* Array repassado a setImpostoICMS. */
			String[] pszICMS51 = new String[10];

			/* Preenche o array com o nome do imposto e seus parametros. */
			for (int i = 0; i < pszICMS51.length; i++)
				if (i == 0)
					pszICMS51[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS51";
				else
					pszICMS51[i] = pszParamName[i - 1] + D_CERQUILHA
							+ pszICMS[i - 1];

			setImpostoICMS(pszICMS51);

		} catch (TelleviaException e) {
			throw e;
		}

		return iRet;
	}

	/**
	 * Preencher ICMS60
	 * 
	 * Configura informacoes do ICMS deste documento, que será utilizado no
	 * lancamento dos proximos itens.
	 * 
	 * @param pszICMS
	 *            Parametros do imposto, nesta ordem:
	 *            pszOrig - Origem da mercadoria (Tabela A - ICMS) Nao Nulo.
	 *            pszCST - Tributação do ICMS (Tabela B - ICMS) Nao Nulo.
	 *            pszvBCSTRet - Valor da BC do ICMS ST retido.
	 *            pszvICMSSTRet - Valor do ICMS ST retido.
	 *            pszpFCPSTRet - pFCPST Retido.
	 *            pszpST - Aliquota com FECP retido.
	 *            pszvICMSSubstituto - Valor do ICMS do substituto.
	 *            pszpRedBCEfet - Percentual redução de BC efetiva.
	 *            pszvBCEfet - valor BC efetiva.
	 *            pszpICMSEfet - aliquota de ICMS efetiva.
	 *            pszvICMSEfet - valor de ICMS efetivo.
	 */
	public int fnConfigIcms60(String[] pszICMS) {
		int iRet = 1;

		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(
					fnVerificarEstadoNota(21),
					"NFCe fora do estado necessario para configurar imposto");

		try {
			if (fnTaVazio(pszICMS[0]) || fnTaVazio(pszICMS[1]))
				throw new TelleviaException(-99,
						"Quantidade de parametros informados e invalido para ICMS60");

			for (int i = 0; i < pszICMS.length; i++)
				pszICMS[i] = fnTratarSeparadorDecimais(pszICMS[i]);

			/* Array com o nome dos parametros. */
			String pszParamName[] = { "pszOrig", "pszCST", "pszvBCSTRet",
					"pszvICMSSTRet", "pszpFCPSTRet", "pszpST",
					"pszvICMSSubstituto", "pszpRedBCEfet", "pszvBCEfet",
					"pszpICMSEfet", "pszvICMSEfet" };
			int iTamMax[] = { 1, 2, 13, 13, 8, 8, 13, 8, 16, 8, 16 };
			// Only the entries for pszOrig, pszCST, vBCSTRet, vICMSSTRet and vICMSSubstituto are
			// nonzero; the remaining efetivo and FCP fields may be left empty.
			int iArgObrig[] = { 1, 2, 1, 1, 0, 0, 1, 0, 0, 0, 0 };

			/* Validar o preenchimento correto dos parametros. */
			if (fnValidarParametro(pszParamName, pszICMS, iArgObrig, iTamMax) != 1)
				throw new TelleviaException(fnValidarParametro(pszParamName,
						pszICMS, iArgObrig, iTamMax),
						"Erro ao validar parametros de ICMS60");

			/* Array repassado a setImpostoICMS. */
			String[] pszICMS60 = new String[12];

			/* Preenche o array com o nome do imposto e seus parametros. */
			for (int i = 0; i < pszICMS60.length; i++)
				if (i == 0)
					pszICMS60[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS60";
				else
					pszICMS60[i] = pszParamName[i - 1] + D_CERQUILHA
							+ pszICMS[i - 1];

			setImpostoICMS(pszICMS60);

		} catch (TelleviaException e) {
			throw e;
		}

		return iRet;
	}

	/**
	 * Preencher ICMS70
	 * 
	 * Configura informacoes do ICMS deste documento, que será utilizado no
	 * lancamento dos proximos itens.
	 * 
	 * @param pszICMS
	 *            Parametros do imposto, nesta ordem:
	 *            pszOrig - Origem da mercadoria (Tabela A - ICMS) Nao Nulo.
	 *            pszCST - Tributação do ICMS (Tabela B - ICMS) Nao Nulo.
	 *            pszModBC - Modalidade de determinação da BC do ICMS.
	 *            pszpRedBC - Percentual da Redução de BC.
	 *            pszpICMS - Alíquota do imposto.
	 *            pszModBCST - Modalidade de determinação da BC do ICMS ST.
	 *            pszpMVAST - Percentual da margem de valor Adicionado do ICMS ST.
	 *            pszpRedBCST - Percentual da Redução de BC do ICMS ST.
	 *            pszvBCST - Valor da BC do ICMS ST.
	 *            pszpICMSST - Alíquota do imposto do ICMS ST.
	 *            pszvICMSDeson - Valor do ICMS desonerado.
	 *            pszmotDesICMS - Motivo da desoneração do ICMS.
	 *            pszpFCP - Percentual do Fundo de Combate à Pobreza (FCP).
	 *            pszpFCPST - Percentual do FCP retido por Substituição Tributária.
	 */
	public int fnConfigIcms70(String[] pszICMS) {
		int iRet = 1;

		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(
					fnVerificarEstadoNota(21),
					"NFCe fora do estado necessario para configurar imposto");

		try {
			/* Validar o preenchimento correto dos parametros. */
			if (!fnTaVazio(pszICMS[10]) && fnTaVazio(pszICMS[11]))
				throw new TelleviaException(
						-99,
						"Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");

			// Indexes 0 to 5 and 9 (orig, CST, modBC, pRedBC, pICMS, modBCST, pICMSST) must be
			// non-empty before any conversion.
			if (fnTaVazio(pszICMS[0]) || fnTaVazio(pszICMS[1])
					|| fnTaVazio(pszICMS[2]) || fnTaVazio(pszICMS[3])
					|| fnTaVazio(pszICMS[4]) || fnTaVazio(pszICMS[5])
					|| fnTaVazio(pszICMS[9]))
				throw new TelleviaException(-99,
						"Quantidade de parametros informados e invalido para ICMS70");

			for (int i = 0; i < pszICMS.length; i++)
				pszICMS[i] = fnTratarSeparadorDecimais(pszICMS[i]);

			/* Array com o nome dos parametros. */
			String pszParamName[] = { "pszOrig", "pszCST", "pszModBC",
					"pszpRedBC", "pszpICMS", "pszModBCST", "pszpMVAST",
					"pszpRedBCST", "pszvBCST", "pszpICMSST", "pszvICMSDeson",
					"pszmotDesICMS", "pszpFCP", "pszpFCPST" };
			int iTamMax[] = { 1, 2, 1, 8, 8, 1, 8, 8, 16, 8, 16, 2, 8, 8 };
			int iArgObrig[] = { 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0 };

			/* Validar o preenchimento correto dos parametros. */
			if (fnValidarParametro(pszParamName, pszICMS, iArgObrig, iTamMax) != 1)
				throw new TelleviaException(fnValidarParametro(pszParamName,
						pszICMS, iArgObrig, iTamMax),
						"Erro ao validar parametros de ICMS70");

			/* Array repassado a setImpostoICMS. */
			String[] pszICMS70 = new String[15];

			/* Preenche o array com o nome do imposto e seus parametros. */
			for (int i = 0; i < pszICMS70.length; i++)
				if (i == 0)
					pszICMS70[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS70";
				else
					pszICMS70[i] = pszParamName[i - 1] + D_CERQUILHA
							+ pszICMS[i - 1];

			setImpostoICMS(pszICMS70);

		} catch (TelleviaException e) {
			throw e;
		}

		return iRet;
	}

	/**
	 * Preencher ICMS90
	 * 
	 * Configura informacoes do ICMS deste documento, que será utilizado no
	 * lancamento dos proximos itens.
	 * 
	 * @param pszICMS
	 *            Parametros do imposto, nesta ordem:
	 *            pszOrig - Origem da mercadoria (Tabela A - ICMS) Nao Nulo.
	 *            pszCST - Tributação do ICMS (Tabela B - ICMS) Nao Nulo.
	 *            pszModBC - Modalidade de determinação da BC do ICMS.
	 *            pszpRedBC - Percentual da Redução de BC.
	 *            pszpICMS - Alíquota do imposto.
	 *            pszModBCST - Modalidade de determinação da BC do ICMS ST.
	 *            pszpMVAST - Percentual da margem de valor Adicionado do ICMS ST.
	 *            pszpRedBCST - Percentual da Redução de BC do ICMS ST.
	 *            pszvBCST - Valor da BC do ICMS ST.
	 *            pszpICMSST - Alíquota do imposto do ICMS ST.
	 *            pszvICMSDeson - Valor do ICMS desonerado.
	 *            pszmotDesICMS - Motivo da desoneração do ICMS.
	 *            pszpFCP - Percentual do Fundo de Combate à Pobreza (FCP).
	 *            pszpFCPST - Percentual do FCP retido por Substituição Tributária.
	 */
	public int fnConfigIcms90(String[] pszICMS) {
		int iRet = 1;

		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(
					fnVerificarEstadoNota(21),
					"NFCe fora do estado necessario para configurar imposto");

		try {
			/* Validar o preenchimento correto dos parametros. */
			if (!fnTaVazio(pszICMS[2]) && fnTaVazio(pszICMS[4]))
				throw new TelleviaException(-99,
						"Se a tag modBC for preenchida, a tag pICMS tambem deve ser preenchida");

			// A modBCST value (index 5) requires both vBCST (index 8) and pICMSST (index 9).
			if (!fnTaVazio(pszICMS[5])
					&& (fnTaVazio(pszICMS[8]) || fnTaVazio(pszICMS[9])))
				throw new TelleviaException(-99,
						"Se a tag modBCST for preenchida, as tags vBCST e pICMSST tambem devem ser preenchidas");

			if (!fnTaVazio(pszICMS[10]) && fnTaVazio(pszICMS[11]))
				throw new TelleviaException(
						-99,
						"Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");

			// orig and CST are the only fields this method itself always requires; the remaining
			// requirements come from iArgObrig in fnValidarParametro.
			if (fnTaVazio(pszICMS[0]) || fnTaVazio(pszICMS[1]))
				throw new TelleviaException(-99,
						"Tag orig e CST sempre devem ser preenchidas.");

			for (int i = 0; i < pszICMS.length; i++)
				pszICMS[i] = fnTratarSeparadorDecimais(pszICMS[i]);

			/* Array com o nome dos parametros. */
			String pszParamName[] = { "pszOrig", "pszCST", "pszModBC",
					"pszpRedBC", "pszpICMS", "pszModBCST", "pszpMVAST",
					"pszpRedBCST", "pszvBCST", "pszpICMSST", "pszvICMSDeson",
					"pszmotDesICMS", "pszpFCP", "pszpFCPST" };
			int iTamMax[] = { 1, 2, 1, 8, 8, 1, 8, 8, 16, 8, 16, 2, 8, 8 };
			int iArgObrig[] = { 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0 };

			/* Validar o preenchimento correto dos parametros. */
			if (fnValidarParametro(pszParamName, pszICMS, iArgObrig, iTamMax) != 1)
				throw new TelleviaException(fnValidarParametro(pszParamName,
						pszICMS, iArgObrig, iTamMax),
						"Erro ao validar parametros de ICMS90");

			/* Array repassado a setImpostoICMS. */
			String[] pszICMS90 = new String[15];

			/* Preenche o array com o nome do imposto e seus parametros. */
			for (int i = 0; i < pszICMS90.length; i++)
				if (i == 0)
					pszICMS90[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS90";
				else
					pszICMS90[i] = pszParamName[i - 1] + D_CERQUILHA
							+ pszICMS[i - 1];

			setImpostoICMS(pszICMS90);

		} catch (TelleviaException e) {
			throw e;
		}

		return iRet;
	}

	/**
	 * Preencher ICMSPart
	 * 
	 * Configura informacoes do ICMS deste documento, que será utilizado no
	 * lancamento dos proximos itens.
	 * 
	 * @param pszICMS
	 *            Parametros do imposto, nesta ordem:
	 *            pszOrig - Origem da mercadoria (Tabela A - ICMS) Nao Nulo.
	 *            pszCST - Tributação do ICMS (Tabela B - ICMS) Nao Nulo.
	 *            pszModBC - Modalidade de determinação da BC do ICMS.
	 *            pszpRedBC - Percentual da Redução de BC.
	 *            pszpICMS - Alíquota do imposto.
	 *            pszModBCST - Modalidade de determinação da BC do ICMS ST.
	 *            pszpMVAST - Percentual da margem de valor Adicionado do ICMS ST.
	 *            pszpRedBCST - Percentual da Redução de BC do ICMS ST.
	 *            pszvBCST - Valor da BC do ICMS ST.
	 *            pszpICMSST - Alíquota do imposto do ICMS ST.
	 *            pszpBCOp - Percentual da BC operação própria.
	 *            pszUFST - Sigla da UF para qual é devido o ICMS ST.
	 */
	public int fnConfigIcmsPart(String[] pszICMS) {
		int iRet = 1;

		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(
					fnVerificarEstadoNota(21),
					"NFCe fora do estado necessario para configurar imposto");

		try {
			/* Validar o preenchimento correto dos parametros. */
			if (fnTaVazio(pszICMS[0]) || fnTaVazio(pszICMS[1])
					|| fnTaVazio(pszICMS[2]) || fnTaVazio(pszICMS[4])
					|| fnTaVazio(pszICMS[5]) || fnTaVazio(pszICMS[8])
					|| fnTaVazio(pszICMS[9]) || fnTaVazio(pszICMS[10])
					|| fnTaVazio(pszICMS[11]))
				throw new TelleviaException(-99,
						"Quantidade de parametros informados e invalido para ICMSPart");

			for (int i = 0; i < pszICMS.length; i++)
				pszICMS[i] = fnTratarSeparadorDecimais(pszICMS[i]);

			/* Array com o nome dos parametros. */
			String pszParamName[] = { "pszOrig", "pszCST", "pszModBC",
					"pszpRedBC", "pszpICMS", "pszModBCST", "pszpMVAST",
					"pszpRedBCST", "pszvBCST", "pszpICMSST", "pszpBCOp",
					"pszUFST" };

			int iTamMax[] = { 1, 2, 1, 8, 8, 1, 8, 8, 16, 8, 8, 2 };
			// The final entry, 2, corresponds to pszUFST, whose maximum length is also 2.
			int iArgObrig[] = { 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2 };

			/* Validar o preenchimento correto dos parametros. */
			if (fnValidarParametro(pszParamName, pszICMS, iArgObrig, iTamMax) != 1)
				throw new TelleviaException(fnValidarParametro(pszParamName,
						pszICMS, iArgObrig, iTamMax),
						"Erro ao validar parametros de ICMSPart");

			/* Array repassado a setImpostoICMS. */
			String[] pszICMSPart = new String[13];

			/* Preenche o array com o nome do imposto e seus parametros. */
			for (int i = 0; i < pszICMSPart.length; i++)
				if (i == 0)
					pszICMSPart[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMSPart";
				else
					pszICMSPart[i] = pszParamName[i - 1] + D_CERQUILHA
							+ pszICMS[i - 1];

			setImpostoICMS(pszICMSPart);

		} catch (TelleviaException e) {
			throw e;
		}

		return iRet;
	}

	/**
	 * Preencher ICMSSN101
	 * 
	 * Configura informacoes do ICMS deste documento, que será utilizado no
	 * lancamento dos proximos itens.
	 * 
	 * @param pszICMS
	 *            Parametros do imposto, nesta ordem:
	 *            pszOrig - Origem da mercadoria (Tabela A - ICMS) Nao Nulo.
	 *            pszCSOSN - Tributação do ICMS (Tabela B - Simples Nacional) Nao Nulo.
	 *            pszpCredSN - Percentual do crédito.
	 *            pszvCredICMSSN - Valor de crédito ICMS.
	 */
	public int fnConfigIcmsSN101(String[] pszICMS) {
		int iRet = 1;
		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(
					fnVerificarEstadoNota(21),
					"NFCe fora do estado necessario para configurar imposto");

		try {
			// All four ICMSSN101 fields must be non-empty before conversion.
			if (fnTaVazio(pszICMS[0]) || fnTaVazio(pszICMS[1])
					|| fnTaVazio(pszICMS[2]) || fnTaVazio(pszICMS[3]))
				throw new TelleviaException(-99,
						"Quantidade de parametros informados e invalido para ICMSSN101");

			for (int i = 0; i < pszICMS.length; i++)
				pszICMS[i] = fnTratarSeparadorDecimais(pszICMS[i]);

			/* Array com o nome dos parametros. */
			String pszParamName[] = { "pszOrig", "pszCSOSN", "pszpCredSN",
					"pszvCredICMSSN" };
			int iTamMax[] = { 1, 3, 8, 16 };
			// pszCSOSN has an iArgObrig entry of 3, matching its maximum length of 3, just as
			// pszCST uses 2 in the CST-based methods.
			int iArgObrig[] = { 1, 3, 1, 1 };

			/* Validar o preenchimento correto dos parametros. */
			if (fnValidarParametro(pszParamName, pszICMS, iArgObrig, iTamMax) != 1)
				throw new TelleviaException(fnValidarParametro(pszParamName,
						pszICMS, iArgObrig, iTamMax),
						"Erro ao validar parametros de ICMSSN101");

			/* Array repassado a setImpostoICMS. */
			String[] pszICMSSN101 = new String[5];

			/* Preenche o array com o nome do imposto e seus parametros. */
			for (int i = 0; i < pszICMSSN101.length; i++)
				if (i == 0)
					pszICMSSN101[i] = "pszImpostoICMS" + D_CERQUILHA
							+ "ICMSSN101";
				else
					pszICMSSN101[i] = pszParamName[i - 1] + D_CERQUILHA
							+ pszICMS[i - 1];

			setImpostoICMS(pszICMSSN101);

		} catch (TelleviaException e) {
			throw e;
		}

		return iRet;
	}

	/**
	 * Preencher ICMSSN102
	 * 
	 * Configura informacoes do ICMS deste documento, que será utilizado no
	 * lancamento dos proximos itens.
	 * 
	 * @param pszICMS
	 *            Parametros do imposto, nesta ordem:
	 *            pszOrig - Origem da mercadoria (Tabela A - ICMS) Nao Nulo.
	 *            pszCSOSN - Tributação do ICMS (Tabela B - Simples Nacional) Nao Nulo.
	 */
	public int fnConfigIcmsSN102(String[] pszICMS) {
		int iRet = 1;
		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(
					fnVerificarEstadoNota(21),
					"NFCe fora do estado necessario para configurar imposto");

		try {
			// Unlike the other ICMS methods, this one never passes the parameters through
			// fnTratarSeparadorDecimais, so pszOrig and pszCSOSN reach setImpostoICMS exactly as
			// supplied.
			if (fnTaVazio(pszICMS[0]) || fnTaVazio(pszICMS[1]))
				throw new TelleviaException(-99,
						"Quantidade de parametros informados e invalido para ICMSSN102");

			/* Array com o nome dos parametros. */
			String pszParamName[] = { "pszOrig", "pszCSOSN" };
			int iTamMax[] = { 1, 3 };
			int iArgObrig[] = { 1, 3 };

			/* Validar o preenchimento correto dos parametros. */
			if (fnValidarParametro(pszParamName, pszICMS, iArgObrig, iTamMax) != 1) {
				// The result of this second validation call is discarded; the exception thrown
				// next carries only the message, so the validation return code does not reach the
				// caller here, unlike the other ICMS methods.
				fnValidarParametro(pszParamName, pszICMS, iArgObrig, iTamMax);
				throw new TelleviaException("Erro ao validar parametros de ICMSSN102");
			}

			/* Array repassado a setImpostoICMS. */
			String[] pszICMSSN102 = new String[3];

			/* Preenche o array com o nome do imposto e seus parametros. */
			for (int i = 0; i < pszICMSSN102.length; i++)
				if (i == 0)
					pszICMSSN102[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN102";
				else
					pszICMSSN102[i] = pszParamName[i - 1] + D_CERQUILHA
							+ pszICMS[i - 1];

			setImpostoICMS(pszICMSSN102);

		} catch (TelleviaException e) {
			throw e;
		}

		return iRet;
	}

	/**
	 * Preencher ICMSSN201
	 * 
	 * Configura informacoes do ICMS deste documento, que será utilizado no
	 * lancamento dos proximos itens.
	 * 
	 * @param pszICMS
	 *            Parametros do imposto, nesta ordem:
	 *            pszOrig - Origem da mercadoria (Tabela A - ICMS) Nao Nulo.
	 *            pszCSOSN - Tributação do ICMS (Tabela B - Simples Nacional) Nao Nulo.
	 *            pszModBCST - Modalidade de determinação da BC do ICMS ST.
	 *            pszpMVAST - Percentual da margem de valor Adicionado do ICMS ST.
	 *            pszpRedBCST - Percentual da Redução de BC do ICMS ST.
	 *            pszpICMSST - Alíquota do imposto do ICMS ST.
	 *            pszpCredSN - Percentual de crédito ICMS Simples.
	 *            pszvCredICMSSN - Valor de crédito ICMS.
	 *            pszpFCPST - Percentual do FCP retido por Substituição Tributária.
	 */
	public int fnConfigIcmsSN201(String[] pszICMS) {
		int iRet = 1;
		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(
					fnVerificarEstadoNota(21),
					"NFCe fora do estado necessario para configurar imposto");

		try {
			// Indexes 0, 1, 2, 5 and 6 (orig, CSOSN, modBCST, pICMSST, pCredSN) must be non-empty
			// before conversion.
			if (fnTaVazio(pszICMS[0]) || fnTaVazio(pszICMS[1])
					|| fnTaVazio(pszICMS[2]) || fnTaVazio(pszICMS[5])
					|| fnTaVazio(pszICMS[6]))
				throw new TelleviaException(-99,
						"Quantidade de parametros informados e invalido para ICMSSN201");

			for (int i = 0; i < pszICMS.length; i++)
				pszICMS[i] = fnTratarSeparadorDecimais(pszICMS[i]);

			/* Array com o nome dos parametros. */
			String pszParamName[] = { "pszOrig", "pszCSOSN", "pszModBCST",
					"pszpMVAST", "pszpRedBCST", "pszpICMSST", "pszpCredSN",
					"pszvCredICMSSN", "pszpFCPST" };

			int iTamMax[] = { 1, 3, 1, 8, 8, 8, 8, 16, 8 };
			int iArgObrig[] = { 1, 3, 1, 1, 1, 1, 1, 1, 0 };

			/* Validar o preenchimento correto dos parametros. */
			if (fnValidarParametro(pszParamName, pszICMS, iArgObrig, iTamMax) != 1)
				throw new TelleviaException(fnValidarParametro(pszParamName,
						pszICMS, iArgObrig, iTamMax),
						"Erro ao validar parametros de ICMSSN201");

			/* Array repassado a setImpostoICMS. */
			String[] pszICMSSN201 = new String[10];

			/* Preenche o array com o nome do imposto e seus parametros. */
			for (int i = 0; i < pszICMSSN201.length; i++)
				if (i == 0)
					pszICMSSN201[i] = "pszImpostoICMS" + D_CERQUILHA
							+ "ICMSSN201";
				else
					pszICMSSN201[i] = pszParamName[i - 1] + D_CERQUILHA
							+ pszICMS[i - 1];

			setImpostoICMS(pszICMSSN201);

		} catch (TelleviaException e) {
			throw e;
		}

		return iRet;
	}

	/**
	 * Preencher ICMSSN202
	 * 
	 * Configura informacoes do ICMS deste documento, que será utilizado no
	 * lancamento dos proximos itens.
	 * 
	 * @param pszICMS
	 *            Parametros do imposto, nesta ordem:
	 *            pszOrig - Origem da mercadoria (Tabela A - ICMS) Nao Nulo.
	 *            pszCSOSN - Tributação do ICMS (Tabela B - Simples Nacional) Nao Nulo.
	 *            pszModBCST - Modalidade de determinação da BC do ICMS ST.
	 *            pszpMVAST - Percentual da margem de valor Adicionado do ICMS ST.
	 *            pszpRedBCST - Percentual da Redução de BC do ICMS ST.
	 *            pszvBCST - Valor da BC do ICMS ST.
	 *            pszpICMSST - Alíquota do imposto do ICMS ST.
	 *            pszpFCPST - Percentual do FCP retido por Substituição Tributária.
	 */
	public int fnConfigIcmsSN202(String[] pszICMS) {
		int iRet = 1;
		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(
					fnVerificarEstadoNota(21),
					"NFCe fora do estado necessario para configurar imposto");

		try {
			// For ICMSSN202, index 5 is vBCST and index 6 is pICMSST, so the same index list
			// covers different fields than in ICMSSN201.
			if (fnTaVazio(pszICMS[0]) || fnTaVazio(pszICMS[1])
					|| fnTaVazio(pszICMS[2]) || fnTaVazio(pszICMS[5])
					|| fnTaVazio(pszICMS[6]))
				throw new TelleviaException(-99,
						"Quantidade de parametros informados e invalido para ICMSSN202");

			for (int i = 0; i < pszICMS.length; i++)
				pszICMS[i] = fnTratarSeparadorDecimais(pszICMS[i]);

			/* Array com o nome dos parametros. */
			String pszParamName[] = { "pszOrig", "pszCSOSN", "pszModBCST",
					"pszpMVAST", "pszpRedBCST", "pszvBCST", "pszpICMSST",
					"pszpFCPST" };

			int iTamMax[] = { 1, 3, 1, 8, 8, 16, 8, 8 };
			int iArgObrig[] = { 1, 3, 1, 1, 1, 1, 1, 0 };

			/* Validar o preenchimento correto dos parametros. */
			if (fnValidarParametro(pszParamName, pszICMS, iArgObrig, iTamMax) != 1)
				throw new TelleviaException(fnValidarParametro(pszParamName,
						pszICMS, iArgObrig, iTamMax),
						"Erro ao validar parametros de ICMSSN202");

			/* Array repassado a setImpostoICMS. */
			String[] pszICMSSN202 = new String[9];

			/* Preenche o array com o nome do imposto e seus parametros. */
			for (int i = 0; i < pszICMSSN202.length; i++)
				if (i == 0)
					pszICMSSN202[i] = "pszImpostoICMS" + D_CERQUILHA
							+ "ICMSSN202";
				else
					pszICMSSN202[i] = pszParamName[i - 1] + D_CERQUILHA
							+ pszICMS[i - 1];

			setImpostoICMS(pszICMSSN202);

		} catch (TelleviaException e) {
			throw e;
		}

		return iRet;
	}

	/**
	 * Preencher ICMSSN500
	 * 
	 * Configura informacoes do ICMS deste documento, que será utilizado no
	 * lancamento dos proximos itens.
	 * 
	 * @param pszICMS
	 *            Parametros do imposto, nesta ordem:
	 *            pszOrig - Origem da mercadoria (Tabela A - ICMS) Nao Nulo.
	 *            pszCSOSN - Tributação do ICMS (Tabela B - Simples Nacional) Nao Nulo.
	 *            pszvBCSTRet - vBCST_Ret.
	 *            pszvICMSSTRet - vICMSST_Ret.
	 *            pszpFCPSTRet - pFCP_Ret.
	 *            pszpST - Percentual ICMSST.
	 *            pszvICMSSubstituto - Valor do ICMS do substituto.
	 *            pszpRedBCEfet - Percentual de redução da BC efetiva.
	 *            pszvBCEfet - Valor da BC efetiva.
	 *            pszpICMSEfet - Percentual ICMS efetivo.
	 *            pszvICMSEfet - Valor ICMS efetivo.
	 */
	public int fnConfigIcmsSN500(String[] pszICMS) {
		int iRet = 1;
		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(
					fnVerificarEstadoNota(21),
					"NFCe fora do estado necessario para configurar imposto");

		try {
			// Only orig and CSOSN are checked here; other required fields are left to
			// fnValidarParametro.
			if (fnTaVazio(pszICMS[0]) || fnTaVazio(pszICMS[1]))
				throw new TelleviaException(-99,
						"Quantidade de parametros informados e invalido para ICMSSN500");

			for (int i = 0; i < pszICMS.length; i++)
				pszICMS[i] = fnTratarSeparadorDecimais(pszICMS[i]);

			/* Array com o nome dos parametros. */
			String pszParamName[] = { "pszOrig", "pszCSOSN", "pszvBCSTRet",
					"pszvICMSSTRet", "pszpFCPSTRet", "pszpST",
					"pszvICMSSubstituto", "pszpRedBCEfet", "pszvBCEfet",
					"pszpICMSEfet", "pszvICMSEfet" };

			int iTamMax[] = { 1, 3, 13, 13, 8, 8, 13, 8, 16, 8, 16 };
			int iArgObrig[] = { 1, 3, 1, 1, 0, 0, 1, 0, 0, 0, 0 };

			/* Validar o preenchimento correto dos parametros. */
			if (fnValidarParametro(pszParamName, pszICMS, iArgObrig, iTamMax) != 1)
				throw new TelleviaException(fnValidarParametro(pszParamName,
						pszICMS, iArgObrig, iTamMax),
						"Erro ao validar parametros de ICMSSN500");

			/* Array repassado a setImpostoICMS. */
			String[] pszICMSSN500 = new String[12];

			/* Preenche o array com o nome do imposto e seus parametros. */
			for (int i = 0; i < pszICMSSN500.length; i++)
				if (i == 0)
					pszICMSSN500[i] = "pszImpostoICMS" + D_CERQUILHA
							+ "ICMSSN500";
				else
					pszICMSSN500[i] = pszParamName[i - 1] + D_CERQUILHA
							+ pszICMS[i - 1];

			setImpostoICMS(pszICMSSN500);

		} catch (TelleviaException e) {
			throw e;
		}

		return iRet;
	}

}
