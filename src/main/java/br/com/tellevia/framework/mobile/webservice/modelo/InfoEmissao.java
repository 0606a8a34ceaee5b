/*
 * Holds the twelve text values of an emission record and turns them into the UTF-8 bytes of one
 * JSON object. Each key is the name of its field. The constructor only stores its arguments, and
 * the object never changes after that. The tipoDocumento codes listed in the class comment are
 * passed through as text and are not checked.
 */
package br.com.tellevia.framework.mobile.webservice.modelo;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Corpo JSON do registro de emissao (ITServiceWs.enviarDadosEmissao): dados lidos do documento
 * enviado ou da resposta (CNPJ, nome do emitente, data/hora, ambiente), o tipo do documento ("1"
 * NF-e, "2" evento, "3" consulta, "7" CF-e, "8" cancelamento de CF-e) e os parametros da chamada.
 */
public class InfoEmissao {

	private final String cnpjResposta;
	private final String nomeEmitente;
	private final String cnpj;
	private final String dataHora;
	private final String ambiente;
	private final String tipoDocumento;
	private final String chave;
	private final String marcaImpressora;
	private final String serieCertificado;
	private final String idVersao;
	private final String nomeContribuinte;
	private final String modeloContabil;

	/**
	 * All twelve parameters are Strings, so the compiler cannot catch two arguments given in the
	 * wrong order. Callers must follow this exact order.
	 */
	public InfoEmissao(String cnpjResposta, String nomeEmitente, String cnpj, String dataHora, String ambiente,
			String tipoDocumento, String chave, String marcaImpressora, String serieCertificado, String idVersao,
			String nomeContribuinte, String modeloContabil) {
		this.cnpjResposta = cnpjResposta;
		this.nomeEmitente = nomeEmitente;
		this.cnpj = cnpj;
		this.dataHora = dataHora;
		this.ambiente = ambiente;
		this.tipoDocumento = tipoDocumento;
		this.chave = chave;
		this.marcaImpressora = marcaImpressora;
		this.serieCertificado = serieCertificado;
		this.idVersao = idVersao;
		this.nomeContribuinte = nomeContribuinte;
		this.modeloContabil = modeloContabil;
	}

	/**
	 * Every value becomes a JSON string, including codes such as ambiente and tipoDocumento. A
	 * field that is null is dropped from the object instead of being written as null.
	 */
	public byte[] toJsonByteArray() {
		Map<String, Object> campos = new LinkedHashMap<>();
		campos.put("cnpjResposta", cnpjResposta);
		campos.put("nomeEmitente", nomeEmitente);
		campos.put("cnpj", cnpj);
		campos.put("dataHora", dataHora);
		campos.put("ambiente", ambiente);
		campos.put("tipoDocumento", tipoDocumento);
		campos.put("chave", chave);
		campos.put("marcaImpressora", marcaImpressora);
		campos.put("serieCertificado", serieCertificado);
		campos.put("idVersao", idVersao);
		campos.put("nomeContribuinte", nomeContribuinte);
		campos.put("modeloContabil", modeloContabil);
		// The encoding is fixed at UTF-8, so accented emitter or taxpayer names come out the same
		// on every device.
		return new JSONObject(campos).toString().getBytes(StandardCharsets.UTF_8);
	}
}
