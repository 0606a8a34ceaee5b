/*
 * Exercises the REST NFC-e client against a local gateway, started fresh before each test, using
 * plain JUnit with no Android runner. iniciar obtains a bearer token from Base64 "pk:ck"
 * credentials, and every later call passes that token to sendDocument. Responses are parsed as
 * JSON; where they carry an XML payload it is Base64 encoded. The cancellation and voiding tests
 * first send an NFC-e numbered 123, so the gateway holds an authorised note and protocol to check
 * against.
 */
package br.com.tellevia.framework.mobile.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gatewaylocal.GatewayLocal;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * O cliente do segundo gateway (REST) contra o gateway local em 127.0.0.1: token, envio da NFC-e,
 * cancelamento e inutilizacao, com as respostas lidas como o TelleviaMobile as le.
 */
public class ElginNFCeServiceWsTest {

	/** Chave com digito verificador correto (modulo 11). */
	private static final String CHAVE = "35240512345678000195650010000001231000000019";

	private GatewayLocal gateway;
	private String endereco;
	private ElginNFCeServiceWs ws;
	/**
	 * The token is fetched once per test from the gateway that iniciar has just started.
	 */
	private String token;

	@Before
	public void iniciar() throws Exception {
		gateway = GatewayLocal.iniciar(0);
		endereco = gateway.getEndereco() + "/api/v1";
		ws = ElginNFCeServiceWs.getInstancia();
		token = ws.generateToken(endereco + "/auth2_token/token", credenciais("EMPPK-TESTE", "EMPCK-TESTE"));
	}

	@After
	public void parar() {
		gateway.parar();
	}

	/**
	 * The credentials are the Base64 of pk and ck joined by a colon. With an empty ck this still
	 * encodes "EMPPK-TESTE:", which the gateway must refuse.
	 */
	private static String credenciais(String pk, String ck) {
		return Base64.getEncoder().encodeToString((pk + ":" + ck).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Builds the smallest NFC-e the gateway accepts. The key goes into Id after the NFe prefix,
	 * and nNF sets the note number used later in range checks.
	 */
	private static String nfce(String id, String cnpj, String nNF) {
		return "<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\"><infNFe Id=\"NFe" + id + "\" versao=\"4.00\">"
				+ "<ide><cUF>35</cUF><cNF>00000001</cNF><mod>65</mod><serie>1</serie><nNF>" + nNF + "</nNF>"
				+ "<dhEmi>2024-05-01T10:00:00-03:00</dhEmi><tpEmis>1</tpEmis><tpAmb>2</tpAmb></ide>"
				+ "<emit><CNPJ>" + cnpj + "</CNPJ><xNome>LANCHONETE TESTE</xNome></emit>"
				+ "<total><ICMSTot><vNF>25.90</vNF></ICMSTot></total></infNFe></NFe>";
	}

	/**
	 * The cancellation event names the key and the authorisation protocol it claims to cancel. The
	 * gateway compares that protocol with the one it issued.
	 */
	private static String cancelamento(String chave, String protocolo) {
		return "<EnvioEvento><ModeloDocumento>NFCe</ModeloDocumento><Versao>4.00</Versao><Evento>"
				+ "<NtfCnpjEmissor>12345678000195</NtfCnpjEmissor><NtfNumero>123</NtfNumero><NtfSerie>1</NtfSerie>"
				+ "<tpAmb>2</tpAmb><ChaAcesso>" + chave + "</ChaAcesso><EveInf><EveDh>2024-05-01T10:05:00-03:00</EveDh>"
				+ "<EveFusoHorario>-03:00</EveFusoHorario><EveTp>110111</EveTp><EvenSeq>1</EvenSeq><Evedet>"
				+ "<EveDesc>Cancelamento</EveDesc><EvexJust>Venda cancelada pelo cliente</EvexJust><EvenProt>" + protocolo
				+ "</EvenProt></Evedet></EveInf></Evento></EnvioEvento>";
	}

	/**
	 * The voiding request covers NumeroInicial to NumeroFinal for series 1 of the same issuer.
	 */
	private static String inutilizacao(int inicial, int fim) {
		return "<Inutilizacao><ModeloDocumento>NFCe</ModeloDocumento><Versao>4.00</Versao><CnpjEmissor>12345678000195</CnpjEmissor>"
				+ "<tpAmb>2</tpAmb><NumeroInicial>" + inicial + "</NumeroInicial><NumeroFinal>" + fim + "</NumeroFinal>"
				+ "<Serie>1</Serie><Justificativa>Falha no sistema de numeracao</Justificativa></Inutilizacao>";
	}

	@Test
	public void tokenSoComCredenciaisCompletas() {
		assertFalse(token.isEmpty());
		// Missing credentials give an empty string rather than an exception.
		assertEquals("", ws.generateToken(endereco + "/auth2_token/token", credenciais("EMPPK-TESTE", "")));
	}

	@Test
	public void nfceEnviadaVoltaAutorizadaComXmlEmBase64() throws Exception {
		// The JSON holds the SEFAZ status, the text status, a contingency flag, the protocol, and
		// the processed XML in Base64.
		JSONObject resposta = new JSONObject(ws.sendDocument(endereco, token, nfce(CHAVE, "12345678000195", "123")));

		assertEquals("100", resposta.getString("sefaz_status_code"));
		assertEquals("Autorizado o uso da NFC-e", resposta.getString("status"));
		assertFalse(resposta.getBoolean("issued_in_contingency"));
		String xml = new String(Base64.getDecoder().decode(resposta.getString("xml")), StandardCharsets.UTF_8);
		assertTrue(xml.startsWith("<nfeProc"));
		assertTrue(xml.contains("<chNFe>" + CHAVE + "</chNFe>"));
		assertTrue(xml.contains("<cStat>100</cStat>"));
		// The protocol in the JSON must match the nProt inside the decoded nfeProc.
		assertTrue(xml.contains("<nProt>" + resposta.getString("protocol") + "</nProt>"));
	}

	@Test
	public void cancelamentoConfereOProtocoloDaAutorizacao() throws Exception {
		String protocolo = new JSONObject(ws.sendDocument(endereco, token, nfce(CHAVE, "12345678000195", "123"))).getString("protocol");

		// A protocol other than the one issued is refused with 222. Sending the real protocol
		// afterwards succeeds with 135, so a refused attempt does not block a later valid one.
		JSONObject outroProtocolo = new JSONObject(ws.sendDocument(endereco, token, cancelamento(CHAVE, "135240000009999")));
		assertEquals("222", outroProtocolo.getJSONObject("informacao_evento").getString("codigo_status"));

		JSONObject cancelada = new JSONObject(ws.sendDocument(endereco, token, cancelamento(CHAVE, protocolo)));
		assertEquals("135", cancelada.getJSONObject("informacao_evento").getString("codigo_status"));
		String evento = new String(Base64.getDecoder().decode(cancelada.getString("xml")), StandardCharsets.UTF_8);
		assertTrue(evento.contains("<xJust>Venda cancelada pelo cliente</xJust>"));
	}

	@Test
	public void inutilizacaoRecusaFaixaComNotaEmitida() throws Exception {
		// Puts note 123 on record. The range 120 to 130 contains it and is refused with 241, while
		// 200 to 210 is free and voided with 102.
		ws.sendDocument(endereco, token, nfce(CHAVE, "12345678000195", "123"));

		JSONObject usada = new JSONObject(ws.sendDocument(endereco, token, inutilizacao(120, 130)));
		assertEquals("241", usada.getString("codigo_status"));
		assertEquals("Rejeicao: Um numero da faixa ja foi utilizado", usada.getString("motivo"));

		JSONObject livre = new JSONObject(ws.sendDocument(endereco, token, inutilizacao(200, 210)));
		assertEquals("102", livre.getString("codigo_status"));
		String xml = new String(Base64.getDecoder().decode(livre.getString("xml")), StandardCharsets.UTF_8);
		assertTrue(xml.contains("<nNFIni>200</nNFIni><nNFFin>210</nNFFin>"));
	}
}
