/*
 * Holds the CNPJ, key and printer brand for a licence check and turns them into the UTF-8 bytes of
 * a JSON object with keys named after the fields.
 */
package br.com.tellevia.framework.mobile.webservice.modelo;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Corpo JSON da verificacao de licenca (ITServiceWs.verificarWs): CNPJ, chave e marca da
 * impressora, como recebidos.
 */
public class DadosConsulta {

	private final String cnpj;
	private final String chave;
	private final String marcaImpressora;

	public DadosConsulta(String cnpj, String chave, String marcaImpressora) {
		this.cnpj = cnpj;
		this.chave = chave;
		this.marcaImpressora = marcaImpressora;
	}

	public byte[] toJsonByteArray() {
		Map<String, Object> campos = new LinkedHashMap<>();
		campos.put("cnpj", cnpj);
		campos.put("chave", chave);
		campos.put("marcaImpressora", marcaImpressora);
		// Values go out as JSON strings exactly as given. A null value is dropped from the object,
		// so its key is missing from the output.
		return new JSONObject(campos).toString().getBytes(StandardCharsets.UTF_8);
	}
}
