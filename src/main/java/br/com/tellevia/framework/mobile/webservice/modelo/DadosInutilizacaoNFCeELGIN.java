/*
 * Holds a discard request for a range of invoice numbers and turns it into the UTF-8 bytes of a
 * JSON object, with snake_case keys for the range.
 */
package br.com.tellevia.framework.mobile.webservice.modelo;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Corpo JSON do pedido de inutilizacao de uma faixa de numeros (POST /nfce/discard): ano com dois
 * digitos, justificativa, serie e numeros inicial e final.
 */
public class DadosInutilizacaoNFCeELGIN {

	private final String ano;
	private final String justificativa;
	private final int serie;
	private final int numeroInicial;
	private final int numeroFinal;

	/**
	 * Nothing here checks that numeroInicial is not above numeroFinal, or that ano has two digits.
	 * Values are sent as given.
	 */
	public DadosInutilizacaoNFCeELGIN(String ano, String justificativa, int serie, int numeroInicial, int numeroFinal) {
		this.ano = ano;
		this.justificativa = justificativa;
		this.serie = serie;
		this.numeroInicial = numeroInicial;
		this.numeroFinal = numeroFinal;
	}

	public byte[] toJsonByteArray() {
		Map<String, Object> campos = new LinkedHashMap<>();
		campos.put("ano", ano);
		campos.put("justificativa", justificativa);
		// serie and the range bounds are ints, so they come out as JSON numbers while ano stays a
		// string, as in {"ano":"AA","serie":1,"numero_inicial":10,"numero_final":12} plus the
		// justification.
		campos.put("serie", serie);
		campos.put("numero_inicial", numeroInicial);
		campos.put("numero_final", numeroFinal);
		return new JSONObject(campos).toString().getBytes(StandardCharsets.UTF_8);
	}
}
