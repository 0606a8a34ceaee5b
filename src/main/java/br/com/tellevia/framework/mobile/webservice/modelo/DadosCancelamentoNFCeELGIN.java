/*
 * Holds the authorization protocol and the justification for a cancellation and turns them into
 * the UTF-8 bytes of a JSON object.
 */
package br.com.tellevia.framework.mobile.webservice.modelo;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Corpo JSON do pedido de cancelamento (POST /nfce/{chave}/cancel): protocolo de autorizacao da
 * nota e justificativa.
 */
public class DadosCancelamentoNFCeELGIN {

	private final String protocolo;
	private final String justificativa;

	public DadosCancelamentoNFCeELGIN(String protocolo, String justificativa) {
		this.protocolo = protocolo;
		this.justificativa = justificativa;
	}

	public byte[] toJsonByteArray() {
		Map<String, Object> campos = new LinkedHashMap<>();
		campos.put("protocolo", protocolo);
		campos.put("justificativa", justificativa);
		// The bytes are always UTF-8, whatever the platform default is. A null field goes into the
		// map but is left out of the JSON object.
		return new JSONObject(campos).toString().getBytes(StandardCharsets.UTF_8);
	}
}
