package br.com.tellevia.framework.mobile;
import android.content.Context;
import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.nfse.NFSe;
import br.com.tellevia.framework.mobile.sat.SatNativo;
import java.util.Map;

public class TelleviaMobile implements PrinterManager.PrinterManagerListener {
	/**
	 * This map holds framework settings and is read for TRATAEXCECAO in every catch block. It
	 * stays null until something fills it, and while null any caught exception becomes a
	 * NullPointerException.
	 */
	private Map<String, String> mpConstFramework = null;
	private Context context;

	// NFC-E
	private NFCe nf;
	/**
	 * This flag guards lazy construction of nf. Every NFC-e method checks it before touching nf,
	 * so nf must not be used before the check runs.
	 */
	private boolean iniciadoNFCe = false;

	// NFS-E
	private NFSe ns;
	/**
	 * This flag plays the same role for ns that iniciadoNFCe plays for nf.
	 */
	private boolean iniciadoNFSe = false;
	
	//SAT
	public static SatNativo satNativo;
	
	public int aCFAbrirNumSerie_NFCe(String pszArquivoVenda,
			String pszCNPJemitente, String pszCNPJDestinatario,
			String pszNomeDestinatario, String pszTelefoneDestinatario,
			String pszEndereco, String pszNomeAmigavel, String pszModo,
			String pszNumOrcamento, String pszCodigoTerminal, String pszSubtotal) {

		int iRetorno = 0;

		log(1, "aCFAbrirNumSerie_NFCe(" + pszArquivoVenda
				+ ", " + pszCNPJemitente + ", " + pszCNPJDestinatario + ", "
				+ pszNomeDestinatario + ", " + pszTelefoneDestinatario + ", "
				+ pszEndereco + ", " + pszNomeAmigavel + ", " + pszModo + ", "
				+ pszNumOrcamento + ", " + pszCodigoTerminal + ", "
				+ pszSubtotal + ")");

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			// GerarXmlAuxiliar runs before each persistence call on nf. The NFC-e methods follow
			// the order construct if needed, then GerarXmlAuxiliar, then the operation.
			nf.GerarXmlAuxiliar();

			// The element order must match what fnAbrirNumSeriePersistencia expects, because the
			// values are passed by position, not by name.
			String[] nfSerieArgs = new String[] { pszArquivoVenda,
					pszCNPJemitente, pszCNPJDestinatario, pszNomeDestinatario,
					pszTelefoneDestinatario, pszEndereco, pszNomeAmigavel,
					pszModo, pszNumOrcamento, pszCodigoTerminal, pszSubtotal };

			iRetorno = nf.fnAbrirNumSeriePersistencia(nfSerieArgs);

			log(16, "aCFAbrirNumSerie_NFCe(" + iRetorno
					+ ", Nnf: " + pszArquivoVenda + " | Serie "
					+ pszCNPJemitente + ")");

		} catch (TelleviaException tellevia) {
			// When TRATAEXCECAO is anything other than "FALSE", the TelleviaException is logged and
			// rethrown to the caller. Only the exact value "FALSE" switches to returning
			// tellevia.getCode() as the result. If the key is absent, get returns null and this line
			// throws NullPointerException instead.
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFAbrirNumSerie_NFCe("), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFAbrirNumSerie_NFCe("), ")"));
				// When exceptions are suppressed, the exception's code becomes the return value,
				// so callers must tell it apart from a normal result.
				iRetorno = tellevia.getCode();
			}
		}

		return iRetorno;

	}

	public int aCFAbrir_NFCe(String pszCPF, String pszCPFNF, String nome,
			String sexo, String dataNascimento, String telefone,
			String endereco, String doc2, String msgPromo) {

		int iRetorno = 0;

		log(1, "aCFAbrir_NFCe(" + pszCPF + ", " + pszCPFNF
				+ ", " + nome + ", " + sexo + ", " + dataNascimento + ", "
				+ telefone + ", " + endereco + ", " + doc2 + ", " + msgPromo
				+ ")");

		Utils.pszValorImpostoMemoria = "";
		Utils.retWS = new String[10];

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			// The element order here is the position order that fnAbrirNFCePersistencia reads.
			String[] nfAbrirArgs = new String[] { pszCPF, pszCPFNF, nome, sexo,
					dataNascimento, telefone, endereco, doc2, msgPromo };

			iRetorno = nf.fnAbrirNFCePersistencia(nfAbrirArgs);

			log(16, "aCFAbrir_NFCe(" + iRetorno + ")");

		} catch (TelleviaException tellevia) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFAbrir_NFCe("), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFAbrir_NFCe("), ")"));
				iRetorno = tellevia.getCode();
			}
		}
		return iRetorno;
	}

	public int aCFAbrir_NFSe(String cnpj, String idCidade, String inscMunic,
			String telefone, String cpfCnpjTomador, String nomeRazSocial,
			String bairro, String cepTomador, String endereco, String dadosAdc,
			String codMun, String email) {

		int iRetorno = 0;

		log(1, "aCFAbrir_NFSe(" + cnpj + ", " + idCidade + ", "
				+ telefone + ", " + cpfCnpjTomador + ", " + nomeRazSocial
				+ ", " + bairro + ", " + cepTomador + ", " + endereco + ", "
				+ dadosAdc + ", " + codMun + ", " + email + ")");

		try {
			if (!iniciadoNFSe)
				construtorNFSe();

			ns.GerarXmlAuxiliar();

			// These 12 values are passed by position to abrirNFSePersistencia. Unlike the opening
			// log line before it, this array includes inscMunic.
			String[] nfAbrirArgs = new String[] { cnpj, idCidade, inscMunic,
					telefone, cpfCnpjTomador, nomeRazSocial, bairro,
					cepTomador, endereco, dadosAdc, codMun, email };

			iRetorno = ns.abrirNFSePersistencia(nfAbrirArgs);

			log(16, "aCFAbrir_NFSe(" + iRetorno + ")");

		} catch (TelleviaException tellevia) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFAbrir_NFSe("), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFAbrir_NFSe("), ")"));
				iRetorno = tellevia.getCode();
			}
		}

		return iRetorno;
	}
	
	
	public int aCFAbrir_SAT(String pszCNPJSoftwareHouse, String pszNumCaixa,
			String pszCPF, String pszCPFRetorno, String pszNome,
			String pszSobrenomeRazao, String pszEstado, String pszEndereco) {

		int iRetorno = 0;

		log(1, "aCFAbrir_SAT(" + pszCNPJSoftwareHouse + ", "
				+ pszNumCaixa + ", " + pszCPF + ", " + pszCPFRetorno + ", "
				+ pszNome + ", " + pszSobrenomeRazao + ", " + pszEstado + ", "
				+ pszEndereco + ")");

		try {
			// construtorSatNativo runs on every SAT call, with no initialisation flag like the
			// NFC-e path has. satNativo is static, so it is shared by every TelleviaMobile instance.
			construtorSatNativo();
			satNativo.aCFAbrir_SAT_Backend(
					pszCNPJSoftwareHouse == null ? "" : pszCNPJSoftwareHouse,
					pszNumCaixa == null ? "" : pszNumCaixa,
					pszCPF == null ? "" : pszCPF,
					pszCPFRetorno == null ? "" : pszCPFRetorno,
					pszNome == null ? "" : pszNome,
					pszSobrenomeRazao == null ? "" : pszSobrenomeRazao,
					pszEstado == null ? "" : pszEstado,
					pszEndereco == null ? "" : pszEndereco);
			// Success is always reported as 1, because the backend call returns nothing. Any
			// failure leaves through the catch block instead.
			iRetorno = 1;
			log(16, "aCFAbrir_SAT(" + iRetorno + ")");

		} catch (TelleviaCheckedException e) {
			log(16, "aCFAbrir_SAT(" + e.getCode() + ": "
					+ e.getMessage() + ")");
			// The SAT backend throws the checked TelleviaCheckedException, which is rewrapped as the
			// unchecked TelleviaException with the same code and message. This way callers see the
			// same exception type as on the NFC-e and NFS-e paths, and the public method needs no
			// throws clause.
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				throw new TelleviaException(e.getCode(), e.getMessage());
			} else {
				iRetorno = e.getCode();
			}
		}

		return iRetorno;
	}

	public int aCFCancelarAcrescimoItem_SAT(String pszItem) {
		int iRetorno = 0;

		log(1, "aCFCancelarAcrescimoItem_SAT(" + pszItem + ")");

		try {
			construtorSatNativo();
			satNativo.aCFCancelarAcrescimoItem_SAT_Backend(pszItem == null ? "" : pszItem);
			iRetorno = 1;
			log(16, "aCFCancelarAcrescimoItem_SAT(" + iRetorno
					+ ")");

		} catch (TelleviaCheckedException e) {
			log(16, "aCFCancelarAcrescimoItem_SAT("
					+ e.getCode() + ": " + e.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				throw new TelleviaException(e.getCode(), e.getMessage());
			} else {
				iRetorno = e.getCode();
			}
		}

		return iRetorno;
	}

	public int aCFCancelarAcrescimo_NFCe(String pszItem) {
		int iRetorno = 0;

		log(1, "aCFCancelarAcrescimo_NFCe(" + pszItem + ")");

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			// Cancelling a surcharge and cancelling a discount share one routine, which is
			// selected by the literal "ACRESCIMO" or "DESCONTO".
			iRetorno = nf.fnCancelarDescAcresItemPersistencia(pszItem,
					"ACRESCIMO");

			log(16, "aCFCancelarAcrescimo_NFCe(" + iRetorno
					+ ", Acrescimo cancelado no item " + pszItem + ")");

		} catch (TelleviaException tellevia) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFCancelarAcrescimo_NFCe("), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFCancelarAcrescimo_NFCe("), ")"));
				iRetorno = tellevia.getCode();
			}
		}

		return iRetorno;
	}

	public int aCFCancelarDescontoItem_NFCe(String pszItem) {
		int iRetorno = 0;

		log(1, "aCFCancelarDescontoItem_NFCe(" + pszItem + ")");

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			iRetorno = nf.fnCancelarDescAcresItemPersistencia(pszItem,
					"DESCONTO");

			log(16, "aCFCancelarDescontoItem_NFCe(" + iRetorno
					+ ", Desconto cancelado no item " + pszItem + ")");

		} catch (TelleviaException tellevia) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFCancelarDescontoItem_NFCe("), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFCancelarDescontoItem_NFCe("), ")"));
				iRetorno = tellevia.getCode();
			}
		}

		return iRetorno;
	}

	public int aCFCancelarDescontoItem_SAT(String pszItem) {
		int iRetorno = 0;

		log(1, "aCFCancelarDescontoItem_SAT(" + pszItem + ")");

		try {
			construtorSatNativo();
			satNativo.aCFCancelarDescontoItem_SAT_Backend(pszItem == null ? "" : pszItem);
			iRetorno = 1;
			log(16, "aCFCancelarDescontoItem_SAT(" + iRetorno
					+ ")");

		} catch (TelleviaCheckedException e) {
			log(16, "aCFCancelarDescontoItem_SAT("
					+ e.getCode() + ": " + e.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				throw new TelleviaException(e.getCode(), e.getMessage());
			} else {
				iRetorno = e.getCode();
			}
		}

		return iRetorno;
	}

	public int aCFCancelarItemParcial_NFCe(String pszItem, String pszTipo) {
		int iRetorno = 0;

		log(1, "aCFCancelarItemParcial_NFCe(" + pszItem + ", "
				+ pszTipo + ")");

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			iRetorno = nf.fnCancelarItemParcialNFCePersistencia(pszItem,
					pszTipo);

			log(16, "aCFCancelarItemParcial_NFCe(" + iRetorno
					+ ", Item cancelado parcialmente: " + pszItem + ")");

		} catch (TelleviaException tellevia) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFCancelarItemParcial_NFCe( "), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFCancelarItemParcial_NFCe("), ")"));
				iRetorno = tellevia.getCode();
			}
		}

		return iRetorno;
	}

	public int aCFCancelarItem_NFCe(String pszItem) {

		int iRetorno = 0;

		log(1, "aCFCancelarItem_NFCe(" + pszItem + ")");

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			iRetorno = nf.fnCancelarItemNFCePersistencia(pszItem);

			log(16, "aCFCancelarItem(" + iRetorno
					+ ", Item cancelado: " + pszItem + ")");

		} catch (TelleviaException tellevia) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFCancelarItem("), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFCancelarItem("), ")"));
				iRetorno = tellevia.getCode();
			}
		}
		return iRetorno;
	}
	
	public int aCFCancelarItem_SAT(String pszItem) {
		int iRetorno = 0;

		log(1, "aCFCancelarItem_SAT(" + pszItem + ")");

		try {
			construtorSatNativo();
			satNativo.aCFCancelarItem_SAT_Backend(pszItem == null ? "" : pszItem);
			iRetorno = 1;
			log(16, "aCFCancelarItem_SAT(" + iRetorno
					+ ")");

		} catch (TelleviaCheckedException e) {
			log(16, "aCFCancelarItem_SAT("
					+ e.getCode() + ": " + e.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				throw new TelleviaException(e.getCode(), e.getMessage());
			} else {
				iRetorno = e.getCode();
			}
		}

		return iRetorno;
	}

	public int aCFConfCofinsAliq_NFCe(String pszValorBC, String pszValorAliq) {
		int iRetorno = 0;

		log(1, "aCFConfCofinsAliq_NFCe(" + pszValorBC + ", "
				+ pszValorAliq + ")");

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			String[] aux = new String[] { pszValorBC, pszValorAliq };

			iRetorno = nf.fnConfigCofinsAliq(aux);

			// This flag is set only after fnConfigCofinsAliq returns without throwing. It stays
			// set until something else clears it. It is not reset when a sale opens, because
			// aCFAbrir_NFCe clears only pszValorImpostoMemoria and retWS.
			Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

			log(16, "aCFConfCofinsAliq_NFCe(" + iRetorno + ")");

		} catch (TelleviaException tellevia) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFConfCofinsAliq_NFCe("), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFConfCofinsAliq_NFCe("), ")"));
				iRetorno = tellevia.getCode();
			}
		}

		return iRetorno;
	}

	public int aCFConfCofinsNT_NFCe(String pszCST) {
		int iRetorno = 0;

		log(1, "aCFConfCofinsNT_NFCe(" + pszCST + ")");

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			String[] aux = new String[] { pszCST };

			iRetorno = nf.fnConfigCofinsNT(aux);

			Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

			log(16, "aCFConfCofinsNT_NFCe(" + iRetorno + ")");

		} catch (TelleviaException tellevia) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFConfCofinsNT_NFCe("), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFConfCofinsNT_NFCe("), ")"));
				iRetorno = tellevia.getCode();
			}
		}

		return iRetorno;
	}

	public int aCFConfCofinsOutr_NFCe(String pszCST, String pszValorBC,
			String pszValorAliq) {
		int iRetorno = 0;

		log(1, "aCFConfCofinsOutr_NFCe(" + pszCST + ", "
				+ pszValorBC + ", " + pszValorAliq + ")");

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			String[] aux = new String[] { pszCST, pszValorBC, pszValorAliq };

			iRetorno = nf.fnConfigCofinsOutr(aux);

			Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

			log(16, "aCFConfCofinsOutr_NFCe(" + iRetorno + ")");

		} catch (TelleviaException tellevia) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFConfCofinsOutr_NFCe("), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFConfCofinsOutr_NFCe("), ")"));
				iRetorno = tellevia.getCode();
			}
		}

		return iRetorno;
	}

	public int aCFConfCofinsQtde_NFCe(String pszValorAliq, String pszValorBC) {
		int iRetorno = 0;

		log(1, "aCFConfCofinsQtde_NFCe(" + pszValorAliq + ", "
				+ pszValorBC + ")");

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			String[] aux = new String[] { pszValorAliq, pszValorBC };

			iRetorno = nf.fnConfigCofinsQtde(aux);

			Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

			log(16, "aCFConfCofinQtde_NFCe(" + iRetorno + ")");

		} catch (TelleviaException tellevia) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFConfCofinQtde_NFCe("), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFConfCofinQtde_NFCe("), ")"));
				iRetorno = tellevia.getCode();
			}
		}

		return iRetorno;
	}

	public int aCFConfCofinsSn_SAT(String pszCST) {
		int iRetorno = 0;

		log(1, "aCFConfCofinsSn_SAT(" + pszCST + ")");

		try {
			// This method carries the SAT name but works on the NFC-e object. Unlike the other
			// NFC-e calls, it does not call GerarXmlAuxiliar first and does not set the COFINS
			// flag.
			if (!iniciadoNFCe)
				construtorNFCe();

			String[] aux = new String[] { pszCST };

			iRetorno = nf.fnConfigCofinssn(aux);

			log(16, "aCFConfCofinsSn_SAT(" + iRetorno + ")");

		} catch (TelleviaException tellevia) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFConfCofinsSn_SAT("), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFConfCofinsSn_SAT("), ")"));
				iRetorno = tellevia.getCode();
			}
		}

		return iRetorno;
	}

	public int aCFConfCombustivel_NFCe(String pszCodigo, String pszCEST, String pszCodigoAnp, String pszDescricao,
			String pszUF, String pszValorBC, String pszCofinsVal, String pszCofinsBC, String pszCofinsAliq, String pszPisVal,
			String pszPisAliq, String pszPisBC, String pszPercorigem, String pszValorPart) {
		int iRetorno=0;

		log(1, "aCFConfCombustivel_NFCe(" + pszCodigo + ", "
				 + pszCEST + ", "
				 + pszCodigoAnp + ", " + pszDescricao + ", " + pszUF + ", "
				 + pszValorBC + ", " + pszCofinsVal + ", " + pszCofinsBC + ", "
				 + pszCofinsAliq + ", " + pszPisVal + ", " + pszPisAliq + ", "
				 + pszPisBC + ", " + pszPercorigem + ", " + pszValorPart + ")");

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			// This array holds 14 values in the order of the parameters, and fnConfCombustivel
			// reads them by position.
			String dados[] = { pszCodigo, pszCEST, pszCodigoAnp, pszDescricao,
					pszUF, pszValorBC, pszCofinsVal, pszCofinsBC, pszCofinsAliq,
					pszPisVal, pszPisAliq, pszPisBC, pszPercorigem, pszValorPart };

			iRetorno = nf.fnConfCombustivel(dados);

			log(16, "aCFConfCombustivel_NFCe(" + iRetorno + ")");

		} catch (TelleviaException tellevia) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFConfCombustivel_NFCe("), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFConfCombustivel_NFCe("), ")"));
				iRetorno = tellevia.getCode();
			}
		}

		return iRetorno;
	}

	public int aCFConfICMS00_NFCe(String pszCodTrib, String pszBC,
			String pszAliquota, String pszGuardaValorpICMS) {
		int iRetorno = 0;

		log(1, "aCFConfICMS00_NFCe(" + pszCodTrib + ", "
				+ pszBC + ", " + pszAliquota + ", " + pszGuardaValorpICMS + ")");

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			String pszaFCP = "";
			// Integer.parseInt throws NumberFormatException if VersaoNT is empty or not numeric.
			// That exception is not a TelleviaException, so it escapes the catch below whatever
			// TRATAEXCECAO says.
			int versao = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));

			// pFCP is read only when the configured version is 400 or higher. Below that, the
			// fifth element stays "", so fnConfigIcms00 always receives five elements.
			if (versao >= 400) {
				pszaFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\pFCP", 1, context);
			}

			String[] aux = new String[] { pszCodTrib, pszBC, pszAliquota,
					pszGuardaValorpICMS, pszaFCP };

			iRetorno = nf.fnConfigIcms00(aux);

			// The pICMS value is kept in the static Utils field only after fnConfigIcms00 returns
			// without throwing. A failed configuration therefore leaves the previous value in
			// place.
			Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;

			// This flag is set only when configuration succeeds. An exception skips this line, so
			// the flag keeps whatever value it had before.
			Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

			log(16, "aCFConfICMS00_NFCe(" + iRetorno + ")");

		} catch (TelleviaException tellevia) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFConfICMS00_NFCe("), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFConfICMS00_NFCe("), ")"));
				iRetorno = tellevia.getCode();
			}
		}

		return iRetorno;
	}
}
