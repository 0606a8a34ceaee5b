package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils {

	private Context context;
	
    /**
     * Builds the ICMS02 key/value list and hands it to setImpostoICMS. origem, CST and the
     * percentual field are required, vICMSMono is optional. Returns 1 on success; any invalid
     * field throws TelleviaException with code -99 and nothing is set.
     */
    private int fnConfImpostoICMS02(String origem, String CST, String percentualAliquotaCobrada,
		String aliquotaCombustivelEspecifica) {
    	
    	int retorno = 1;
    	// Unused slots stay null. Index order is kept fixed so each tag always sits at the same
    	// position.
    	String[] dados = new String[10];
    	
    	try{
    		// Consulta a versão da NT
    		Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
    		
			// Normaliza campos com valores decimais
			percentualAliquotaCobrada = Utils.fnNormalizarDecimais(percentualAliquotaCobrada);
			aliquotaCombustivelEspecifica = Utils.fnNormalizarDecimais(aliquotaCombustivelEspecifica);
			
			// Prepara parametros para enviar
			dados[0] = "ConfImposto"+D_CERQUILHA+"1";
			dados[1] = "ImpostoICMS"+D_CERQUILHA+"ICMS02";
			
			// Normalization runs before this check, so emptiness is judged on the normalized
			// values.
			if(Utils.fnTaVazio(origem) || Utils.fnTaVazio(CST) || Utils.fnTaVazio(percentualAliquotaCobrada)){
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS02 invalidos/nulos");
			}
			else{
				if(origem.matches("^[0-9]$"))
					dados[2] = "orig"+D_CERQUILHA+origem;
				else
					throw new TelleviaException(-99, "Erro encontrado: orig invalido");
				
				if(CST.matches("^[0-9]{2}$"))
					dados[3] = "CST"+D_CERQUILHA+CST;
				else
					throw new TelleviaException(-99, "Erro encontrado: CST invalido");				
				
				// Percentual fields take 1-3 integer digits and 2-4 decimals after normalization,
				// for example "18.00" or "4.1234"; "18" without a point is rejected.
				if(percentualAliquotaCobrada.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
					dados[4] = "adRemICMS"+D_CERQUILHA+percentualAliquotaCobrada;
				}else{
					throw new TelleviaException(-99, "Erro encontrado: adRemICMS invalido");
				}
				
				if(!Utils.fnTaVazio(aliquotaCombustivelEspecifica)) {   				
					// Value fields take up to 13 integer digits and exactly 2 decimals, for
					// example "1234.56".
					if(aliquotaCombustivelEspecifica.matches("^[0-9]{1,13}\\.[0-9]{2}$")){
						dados[5] = "vICMSMono"+D_CERQUILHA+aliquotaCombustivelEspecifica;
					}
					else
						throw new TelleviaException(-99, "Erro encontrado: vICMSMono invalido");
				}			
				
				setImpostoICMS(dados);
			}
		}
    	catch(TelleviaException ex){
			throw ex;
		}
    	
    	return retorno;
	}
	
    /**
     * Same as ICMS02 plus the retained pair. adRemICMSReten is required in practice, because a
     * null one throws NullPointerException and an empty one fails the pattern.
     */
    private int fnConfImpostoICMS15(String origem, String CST,
		String percentualAliquotaCobrada, String aliquotaCombustivelEspecifica,
		String percentualAliquotaCobradaRetido, String aliquotaCombustivelEspecificaRetido) {
    	
    	int retorno = 1;
    	String[] dados = new String[10];
    	
    	try{
    		// Consulta a versão da NT
    		Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
    		
			// Normaliza campos com valores decimais
			percentualAliquotaCobrada = Utils.fnNormalizarDecimais(percentualAliquotaCobrada);
			aliquotaCombustivelEspecifica = Utils.fnNormalizarDecimais(aliquotaCombustivelEspecifica);
			percentualAliquotaCobradaRetido = Utils.fnNormalizarDecimais(percentualAliquotaCobradaRetido);
			aliquotaCombustivelEspecificaRetido = Utils.fnNormalizarDecimais(aliquotaCombustivelEspecificaRetido);
			
			// Prepara parametros para enviar
			dados[0] = "ConfImposto"+D_CERQUILHA+"1";
			dados[1] = "ImpostoICMS"+D_CERQUILHA+"ICMS15";
			
			if(Utils.fnTaVazio(origem) || Utils.fnTaVazio(CST) || Utils.fnTaVazio(percentualAliquotaCobrada)){
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS15 invalidos/nulos");
			}
			else{
				if(origem.matches("^[0-9]$"))
					dados[2] = "orig"+D_CERQUILHA+origem;
				else
					throw new TelleviaException(-99, "Erro encontrado: orig invalido");
				
				if(CST.matches("^[0-9]{2}$"))
					dados[3] = "CST"+D_CERQUILHA+CST;
				else
					throw new TelleviaException(-99, "Erro encontrado: CST invalido");				
				
				if(percentualAliquotaCobrada.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
					dados[4] = "adRemICMS"+D_CERQUILHA+percentualAliquotaCobrada;
				}else{
					throw new TelleviaException(-99, "Erro encontrado: adRemICMS invalido");
				}
				
				if(!Utils.fnTaVazio(aliquotaCombustivelEspecifica)) {   				
					if(aliquotaCombustivelEspecifica.matches("^[0-9]{1,13}\\.[0-9]{2}$")){
						dados[5] = "vICMSMono"+D_CERQUILHA+aliquotaCombustivelEspecifica;
					}
					else
						throw new TelleviaException(-99, "Erro encontrado: vICMSMono invalido");
				}
				
				if(percentualAliquotaCobradaRetido.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")){
					dados[6] = "adRemICMSReten"+D_CERQUILHA+percentualAliquotaCobradaRetido;
				}else{
					throw new TelleviaException(-99, "Erro encontrado: adRemICMSReten invalido");
				}
				
				if(!Utils.fnTaVazio(aliquotaCombustivelEspecificaRetido)) {
					if(aliquotaCombustivelEspecificaRetido.matches("^[0-9]{1,13}\\.[0-9]{2}$")){
						dados[7] = "vICMSMonoReten"+D_CERQUILHA+aliquotaCombustivelEspecificaRetido;
					}
					else
						throw new TelleviaException(-99, "Erro encontrado: vICMSMonoReten invalido");
				}
				
				setImpostoICMS(dados);
			}
		}
    	catch(TelleviaException ex){
			throw ex;
		}
    	
    	return retorno;
	}
	
	/**
	 * ICMS20 needs origem, CST, modBC, pRedBC and pICMS. vBC, vICMS and the FCP fields are
	 * optional but validated when present. The NT version decides whether FCP is sent.
	 */
	private int fnConfImpostoICMS20(String origem, String CST, String modalidadeBase,
		String percentualReducaoBase, String valorBase, String percentualAliquotaICMS,
		String valorICMS, String valorBaseFundoCombatePobreza, String percentualAliquotaFundoCombatePobreza,
		String valorFundoCombatePobreza, String valorDesoneracao, String motivoDesoneracao) {
		
			int retorno = 1;
			String[] dados = new String[14];
			
			try{
				// Verifica qual é a versão da NT
				String versaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

				// Normaliza campos com valores decimais
				percentualReducaoBase = Utils.fnNormalizarDecimais(percentualReducaoBase);
				valorBase = Utils.fnNormalizarDecimais(valorBase);
				percentualAliquotaICMS = Utils.fnNormalizarDecimais(percentualAliquotaICMS);
				valorICMS = Utils.fnNormalizarDecimais(valorICMS);
				valorBaseFundoCombatePobreza = Utils.fnNormalizarDecimais(valorBaseFundoCombatePobreza);
				percentualAliquotaFundoCombatePobreza = Utils.fnNormalizarDecimais(percentualAliquotaFundoCombatePobreza);
				valorFundoCombatePobreza = Utils.fnNormalizarDecimais(valorFundoCombatePobreza);
				valorDesoneracao = Utils.fnNormalizarDecimais(valorDesoneracao);

				// Prepara parametros para enviar
				dados[0] = "ConfImposto"+D_CERQUILHA+"1";
				dados[1] = "ImpostoICMS"+D_CERQUILHA+"ICMS20";

				if(Utils.fnTaVazio(origem) || Utils.fnTaVazio(CST) || Utils.fnTaVazio(modalidadeBase) || Utils.fnTaVazio(percentualReducaoBase) || Utils.fnTaVazio(percentualAliquotaICMS)){
					throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS20 invalidos/nulos");
				}
				else{
					if(origem.matches("^[0-9]$"))
						dados[2] = "orig"+D_CERQUILHA+origem;
					else throw new TelleviaException(-99, "Erro encontrado: orig invalido");

					if(CST.matches("^[0-9]{2}$"))
						dados[3] = "CST"+D_CERQUILHA+CST;
					else throw new TelleviaException(-99, "Erro encontrado: CST invalido");

					// modBC is a single digit.
					if(modalidadeBase.matches("^[0-9]$"))
						dados[4] = "modBC"+D_CERQUILHA+modalidadeBase;
					else throw new TelleviaException(-99, "Erro encontrado: modBC invalido");

					if(percentualReducaoBase.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
						dados[5] = "pRedBC"+D_CERQUILHA+percentualReducaoBase;
					else throw new TelleviaException(-99, "Erro encontrado: pRedBC invalido");

					// Guarda o valor da base de calculo do ICMS
					setvBCICMS(valorBase);

					if(!Utils.fnTaVazio(valorBase)) {
						if(valorBase.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
							dados[6] = "vBC"+D_CERQUILHA+valorBase;
						else throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
					}

					if(percentualAliquotaICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
						dados[7] = "pICMS"+D_CERQUILHA+percentualAliquotaICMS;
					else throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");

					if(!Utils.fnTaVazio(valorICMS)) {
						if(valorICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
							dados[8] = "vICMS"+D_CERQUILHA+valorICMS;
						else throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
					}

					// Campos de FCP a partir da NT 400
					if(Integer.parseInt(versaoNT) >= 400){
						if(!Utils.fnTaVazio(valorBaseFundoCombatePobreza)){
							if(valorBaseFundoCombatePobreza.matches("^[0-9]{1,13}\\.[0-9]{2}$")){
								dados[9] = "vBCFCP"+D_CERQUILHA+valorBaseFundoCombatePobreza;
							}else{
								throw new TelleviaException(-99, "Erro encontrado: vBCFCP invalido");
							}
						}
						
						if(!Utils.fnTaVazio(percentualAliquotaFundoCombatePobreza)){
							if(percentualAliquotaFundoCombatePobreza.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")){
								dados[10] = "pFCP"+D_CERQUILHA+percentualAliquotaFundoCombatePobreza;
							}else{
								throw new TelleviaException(-99, "Erro encontrado: pFCP invalido");
							}
						}
						
						if(!Utils.fnTaVazio(valorFundoCombatePobreza)){
							if(valorFundoCombatePobreza.matches("^[0-9]{1,13}\\.[0-9]{2}$")){
								dados[11] = "vFCP"+D_CERQUILHA+valorFundoCombatePobreza;
							}else{
								throw new TelleviaException(-99, "Erro encontrado: vFCP invalido");
							}
						}
					}

					// Desoneration needs both value and reason; if either is empty, the other is
					// silently dropped, not rejected.
					if(!Utils.fnTaVazio(valorDesoneracao) && !Utils.fnTaVazio(motivoDesoneracao)) {
						if(valorDesoneracao.matches("^[0-9]{1,13}\\.[0-9]{2}$")){
							dados[12] = "vICMSDeson"+D_CERQUILHA+valorDesoneracao;
						}else{
							throw new TelleviaException(-99, "Erro encontrado: vICMSDeson invalido");
						}
						// The reason code is one or two digits, for example "9" or "12".
						if(motivoDesoneracao.matches("^[0-9]{1,2}$")){
							dados[13] = "motDesICMS"+D_CERQUILHA+motivoDesoneracao;
						}else{
							throw new TelleviaException(-99, "Erro encontrado: motDesICMS invalido");
						}
					}

					setImpostoICMS(dados);
				}
			}
			catch(TelleviaException ex){
				throw ex;
			}

			return retorno;
	}
	
	/**
	 * ICMS40 only checks origem and CST. The NT version is not read here.
	 */
	private int fnConfImpostoICMS40(String origem, String CST, String valorDesoneracao,
		String motivoDesoneracao) {
		
		int retorno = 1;
    	String[] dados = new String[6];
    	
    	try{
    		// Normaliza campos com valores decimais
			valorDesoneracao = Utils.fnNormalizarDecimais(valorDesoneracao);
			
			// Prepara parametros para enviar
			dados[0] = "ConfImposto"+D_CERQUILHA+"1";
			dados[1] = "ImpostoICMS"+D_CERQUILHA+"ICMS40";
			
			if(Utils.fnTaVazio(origem) || Utils.fnTaVazio(CST)){
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS40 invalidos/nulos");
			}
			else{
				if(origem.matches("^[0-9]$"))
					dados[2] = "orig"+D_CERQUILHA+origem;
				else
					throw new TelleviaException(-99, "Erro encontrado: orig invalido");
				
				if(CST.matches("^[0-9]{2}$"))
					dados[3] = "CST"+D_CERQUILHA+CST;
				else
					throw new TelleviaException(-99, "Erro encontrado: CST invalido");				
				
				// Desoneração só é informada com SAT desabilitado
				if(Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("0")
						&& !Utils.fnTaVazio(valorDesoneracao) && !Utils.fnTaVazio(motivoDesoneracao)) {
					if(valorDesoneracao.matches("^[0-9]{1,13}\\.[0-9]{2}$")){
						dados[4] = "vICMSDeson"+D_CERQUILHA+valorDesoneracao;
					}else{
						throw new TelleviaException(-99, "Erro encontrado: vICMSDeson invalido");
					}
					if(motivoDesoneracao.matches("^[0-9]{1,2}$")){
						dados[5] = "motDesICMS"+D_CERQUILHA+motivoDesoneracao;
					}else{
						throw new TelleviaException(-99, "Erro encontrado: motDesICMS invalido");
					}
				}				
				
				// ICMS40 has no base of calculation, so the stored vBC from an earlier ICMS20 is
				// cleared before the new tax is set.
				setvBCICMS("");
				setImpostoICMS(dados);
			}
		}
    	catch(TelleviaException ex){
			throw ex;
		}
    	
    	return retorno;
	}
	
	/**
	 * ICMS53 requires the deferred percentual; the deferred monophasic value is optional. The
	 * error text for a bad percentual reuses the adRemICMS name though the tag is adRemICMSDif.
	 */
	private int fnConfImpostoICMS53(String origem, String CST,
			String percentualAliquotaDiferido, String valorMonofasicoDiferido) {
			int retorno = 1;
			String[] dados = new String[10];

			try{
				// Consulta a versão da NT
				Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

				// Normaliza campos com valores decimais
				percentualAliquotaDiferido = Utils.fnNormalizarDecimais(percentualAliquotaDiferido);
				valorMonofasicoDiferido = Utils.fnNormalizarDecimais(valorMonofasicoDiferido);

				// Prepara parametros para enviar
				dados[0] = "ConfImposto"+D_CERQUILHA+"1";
				dados[1] = "ImpostoICMS"+D_CERQUILHA+"ICMS53";

				if(Utils.fnTaVazio(origem) || Utils.fnTaVazio(CST) || Utils.fnTaVazio(percentualAliquotaDiferido)){
					throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS53 invalidos/nulos");
				}
				else{
					
					if(origem.matches("^[0-9]$"))
						dados[2] = "orig"+D_CERQUILHA+origem;
					else throw new TelleviaException(-99, "Erro encontrado: orig invalido");
					
					if(CST.matches("^[0-9]{2}$"))
						dados[3] = "CST"+D_CERQUILHA+CST;
					else throw new TelleviaException(-99, "Erro encontrado: CST invalido");
					if(percentualAliquotaDiferido.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
						dados[4] = "adRemICMSDif"+D_CERQUILHA+percentualAliquotaDiferido;
					else throw new TelleviaException(-99, "Erro encontrado: adRemICMS invalido");
					if(!Utils.fnTaVazio(valorMonofasicoDiferido)) {
						if(valorMonofasicoDiferido.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
							dados[5] = "vICMSMonoDif"+D_CERQUILHA+valorMonofasicoDiferido;
						else	throw new TelleviaException(-99, "Erro encontrado: vICMSMonoDif invalido");
					}

					setImpostoICMS(dados);
				}
			}
			catch(TelleviaException ex){
				throw ex;
			}

			return retorno;
	}
	
	/**
	 * ICMS60 returns 1 when it configures and -1 when SAT is enabled. pST is only validated and
	 * sent from NT 400 onward, even when the ST group is filled.
	 */
	private int fnConfImpostoICMS60(String origem, String CST,
		String valorBaseSTRetido, String percentualAliquotaST,
		String valorICMSSTRetido, String valorBaseFCPSTRetido,
		String percentualFCPSTRetido, String valorFCPSTRetido,
		String percentualReducaoBaseEfetiva, String valorBaseEfetiva,
		String percentualAliquotaICMSEfetiva,
		String valorICMSEfetivo, String icmsSubstituto) {
		
			int retorno = 1;
			String[] dados = new String[15];

			try{
				// Verifica qual é a versão da NT
				String versaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

				// Normaliza campos com valores decimais - ST
				valorBaseSTRetido = Utils.fnNormalizarDecimais(valorBaseSTRetido);
				percentualAliquotaST = Utils.fnNormalizarDecimais(percentualAliquotaST);
				icmsSubstituto = Utils.fnNormalizarDecimais(icmsSubstituto);
				valorICMSSTRetido = Utils.fnNormalizarDecimais(valorICMSSTRetido);
				
				// Normaliza campos com valores decimais - FCP
				valorBaseFCPSTRetido = Utils.fnNormalizarDecimais(valorBaseFCPSTRetido);
				percentualFCPSTRetido = Utils.fnNormalizarDecimais(percentualFCPSTRetido);
				valorFCPSTRetido = Utils.fnNormalizarDecimais(valorFCPSTRetido);
				
				// Normaliza campos com valores decimais - STEfetivo
				percentualReducaoBaseEfetiva = Utils.fnNormalizarDecimais(percentualReducaoBaseEfetiva);
				valorBaseEfetiva = Utils.fnNormalizarDecimais(valorBaseEfetiva);
				percentualAliquotaICMSEfetiva = Utils.fnNormalizarDecimais(percentualAliquotaICMSEfetiva);
				valorICMSEfetivo = Utils.fnNormalizarDecimais(valorICMSEfetivo);

				// Prepara parametros para enviar
				dados[0] = "ConfImposto"+D_CERQUILHA+"1";
				dados[1] = "ImpostoICMS"+D_CERQUILHA+"ICMS60";

				if(Utils.fnTaVazio(origem) || Utils.fnTaVazio(CST)){
					throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS60 invalidos/nulos");
				}
				else{
					
					if(origem.matches("^[0-9]$"))
						dados[2] = "orig"+D_CERQUILHA+origem;
					else throw new TelleviaException(-99, "Erro encontrado: orig invalido");
					
					if(CST.matches("^[0-9]{2}$"))
						dados[3] = "CST"+D_CERQUILHA+CST;
					else throw new TelleviaException(-99, "Erro encontrado: CST invalido");

					// Any other HabilitarSAT value skips the whole block and returns -1 without
					// calling setImpostoICMS, so the previous ICMS configuration is left in place.
					if(Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("0")){

						// If any one of the four ST fields is filled, all of them are matched, and
						// an empty or null vBCSTRet or vICMSSTRet then fails or throws. Only
						// vICMSSubstituto may stay blank.
						if(!Utils.fnTaVazio(valorBaseSTRetido) || !Utils.fnTaVazio(percentualAliquotaST) 
							|| !Utils.fnTaVazio(icmsSubstituto) || !Utils.fnTaVazio(valorICMSSTRetido)){

							if(valorBaseSTRetido.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
								dados[4] = "vBCSTRet"+D_CERQUILHA+valorBaseSTRetido;
							else throw new TelleviaException(-99, "Erro encontrado: vBCSTRet invalido");

							// pST a partir da NT 400
							if(Integer.parseInt(versaoNT) >= 400){
								if(percentualAliquotaST.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
									dados[5] = "pST"+D_CERQUILHA+percentualAliquotaST;
								else throw new TelleviaException(-99, "Erro encontrado: pST invalido");
							}

							// vICMSSubstituto é opcional: só entra se estiver no formato
							if(icmsSubstituto.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
								dados[6] = "vICMSSubstituto"+D_CERQUILHA+icmsSubstituto;

							if(valorICMSSTRetido.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
								dados[7] = "vICMSSTRet"+D_CERQUILHA+valorICMSSTRetido;
							else throw new TelleviaException(-99, "Erro encontrado: vICMSSTRet invalido");
						}
						// Campos de FCP e ST efetivo a partir da NT 400
						if(Integer.parseInt(versaoNT) >= 400){
							// The FCP-ST and effective-ST groups are all-or-nothing: one non-empty
							// field in a group makes every field of that group mandatory and
							// format-checked.
							if(!Utils.fnTaVazio(valorBaseFCPSTRetido) || !Utils.fnTaVazio(percentualFCPSTRetido) 
								|| !Utils.fnTaVazio(valorFCPSTRetido) ){

								if(valorBaseFCPSTRetido.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
									dados[8] = "vBCFCPSTRet"+D_CERQUILHA+valorBaseFCPSTRetido;
								else throw new TelleviaException(-99, "Erro encontrado: vBCFCPSTRet invalido");

								if(percentualFCPSTRetido.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
									dados[9] = "pFCPSTRet"+D_CERQUILHA+percentualFCPSTRetido;
								else throw new TelleviaException(-99, "Erro encontrado: pFCPSTRet invalido");

								if(valorFCPSTRetido.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
									dados[10] = "vFCPSTRet"+D_CERQUILHA+valorFCPSTRetido;
								else throw new TelleviaException(-99, "Erro encontrado: vFCPSTRet invalido");
							}

							if(!Utils.fnTaVazio(percentualReducaoBaseEfetiva) || !Utils.fnTaVazio(valorBaseEfetiva) 
								|| !Utils.fnTaVazio(percentualAliquotaICMSEfetiva) || !Utils.fnTaVazio(valorICMSEfetivo) ){

								if(percentualReducaoBaseEfetiva.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
									dados[11] = "pRedBCEfet"+D_CERQUILHA+percentualReducaoBaseEfetiva;
								else throw new TelleviaException(-99, "Erro encontrado: pRedBCEfet invalido");

								if(valorBaseEfetiva.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
									dados[12] = "vBCEfet"+D_CERQUILHA+valorBaseEfetiva;
								else throw new TelleviaException(-99, "Erro encontrado: vBCEfet invalido");

								if(percentualAliquotaICMSEfetiva.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
									dados[13] = "pICMSEfet"+D_CERQUILHA+percentualAliquotaICMSEfetiva;
								else throw new TelleviaException(-99, "Erro encontrado: pICMSEfet invalido");

								if(valorICMSEfetivo.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
									dados[14] = "vICMSEfet"+D_CERQUILHA+valorICMSEfetivo;
								else throw new TelleviaException(-99, "Erro encontrado: vICMSEfet invalido");
							}
						}

						// ICMS60 sends no vBC either, so the stored base is cleared here as well.
						setvBCICMS("");
						setImpostoICMS(dados);
						retorno = 1;
					}
					else{
						retorno = -1;
					}	
				}
			}
			catch(TelleviaException ex){
				throw ex;
			}

			return retorno;
	}
	
	/**
	 * ICMS61 requires the retained percentual. qBCMonoRet is passed through without normalization
	 * or a format check.
	 */
	private int fnConfImpostoICMS61(String origem, String CST, String qtdMonofasicoRetido,
		String percentualAliquotaRetido, String valorMonofasicoRetido) {
		
			int retorno = 1;
			String[] dados = new String[10];

			try{
				// Consulta a versão da NT
				Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

				// Normaliza campos com valores decimais
				percentualAliquotaRetido = Utils.fnNormalizarDecimais(percentualAliquotaRetido);
				valorMonofasicoRetido = Utils.fnNormalizarDecimais(valorMonofasicoRetido);

				// Prepara parametros para enviar
				dados[0] = "ConfImposto"+D_CERQUILHA+"1";
				dados[1] = "ImpostoICMS"+D_CERQUILHA+"ICMS61";

				if(Utils.fnTaVazio(origem) || Utils.fnTaVazio(CST) || Utils.fnTaVazio(percentualAliquotaRetido)){
					throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS61 invalidos/nulos");
				}
				else{
					
					if(origem.matches("^[0-9]$"))
						dados[2] = "orig"+D_CERQUILHA+origem;
					else throw new TelleviaException(-99, "Erro encontrado: orig invalido");
					
					if(CST.matches("^[0-9]{2}$"))
						dados[3] = "CST"+D_CERQUILHA+CST;
					else throw new TelleviaException(-99, "Erro encontrado: CST invalido");
					
					// Any non-empty quantity is accepted as is, so its decimal format depends
					// entirely on the caller.
					if(!Utils.fnTaVazio(qtdMonofasicoRetido))
						dados[4] = "qBCMonoRet"+D_CERQUILHA+qtdMonofasicoRetido;
					
					if(percentualAliquotaRetido.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
						dados[5] = "adRemICMSRet"+D_CERQUILHA+percentualAliquotaRetido;
					else throw new TelleviaException(-99, "Erro encontrado: adRemICMS invalido");
					
					if(!Utils.fnTaVazio(valorMonofasicoRetido)) {
						if(valorMonofasicoRetido.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
							dados[6] = "vICMSMonoRet"+D_CERQUILHA+valorMonofasicoRetido;
						else throw new TelleviaException(-99, "Erro encontrado: vICMSMonoRet invalido");
					}

					setImpostoICMS(dados);
				}
		}
		catch(TelleviaException ex){
			throw ex;
		}

		return retorno;
	}
}
