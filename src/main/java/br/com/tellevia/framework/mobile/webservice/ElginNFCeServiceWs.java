/*
 * Talks to a JSON/HTTP NFC-e service through one shared, stateless instance. generateToken must
 * run first: it trades Basic credentials for an access_token, which the other calls send as a
 * Bearer header. getEvents returns the raw body from a URL. sendDocument routes an XML string by
 * the tags it contains: plain documents go as a multipart file to /nfce/xml, an Inutilizacao
 * becomes a JSON body for /nfce/discard, and an EnvioEvento becomes a JSON body for
 * /nfce/{key}/cancel. Most failures are printed and turned into an empty string, not thrown.
 */
package br.com.tellevia.framework.mobile.webservice;

import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import br.com.tellevia.framework.mobile.webservice.modelo.DadosCancelamentoNFCeELGIN;
import br.com.tellevia.framework.mobile.webservice.modelo.DadosInutilizacaoNFCeELGIN;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ElginNFCeServiceWs {
	/**
	 * volatile makes a fully built instance visible to threads that skip the synchronized block in
	 * getInstancia.
	 */
	private static volatile ElginNFCeServiceWs instancia = null;

	private ElginNFCeServiceWs() {

	}

	/**
	 * Double-checked locking: the first check avoids locking once the instance exists, and the
	 * second stops two threads that both saw null from each creating one.
	 */
	public static ElginNFCeServiceWs getInstancia() {
		if (instancia == null) {
			synchronized (ElginNFCeServiceWs.class) {
				if (instancia == null) {
					instancia = new ElginNFCeServiceWs();
				}
			}
		}

		return instancia;
	}

	private void log(int logLevel, String message) {
		TelleviaLogger telleviaLogger = TelleviaLogger.getReference();
		telleviaLogger.log(logLevel, "ElginNFCeServiceWs", message);
	}

	/**
	 * Posts grant_type=client_credentials and scope=nfce and returns the access_token field of the
	 * JSON reply. A bad URL, an I/O error, invalid JSON or a missing access_token all give "".
	 */
	public String generateToken(String endereco, String credentials) {
		try {
			String charset = "utf8";
			String requestURL = endereco;
			String tokenJSON = "";
			String token = "";

			MultipartUtility multipart = new MultipartUtility(requestURL, charset, "Authorization",
					"Basic " + credentials, true);

			multipart.addFormField("grant_type", "client_credentials");
			multipart.addFormField("scope", "nfce");

			// The reply lines are joined without separators before JSON parsing.
			List<String> response = multipart.finish();

			for (String line : response) {
				tokenJSON += line;
			}

			JSONObject json = new JSONObject(tokenJSON);

			token = json.getString("access_token");
			return token;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns the reply body joined into one string, or "" if the URL is malformed or the request
	 * fails with an I/O error.
	 */
	public String getEvents(String requestURL, String token) {
		String message = "";
		try {
			String charset = "utf8";
			MultipartUtility multipart = new MultipartUtility(requestURL, charset, "Authorization", "Bearer " + token,
					false);
			
			List<String> response = multipart.finish();
			for (String line : response) {
				message += line;
			}
			
			return message;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String sendDocument(String endereco, String token, String xml) {
		try {
			String responseXml = "";
			ArrayList<String> response = new ArrayList<>();
			// The tag checks fix the priority. An XML with both Inutilizacao and EnvioEvento takes
			// the discard branch, and one with only Consulta returns "". A null xml throws
			// NullPointerException.
			if (!xml.contains("<Consulta>") && !xml.contains("<EnvioEvento>") && !xml.contains("<Inutilizacao>")) {
				String charset = "utf8";
				String requestURL = endereco + "/nfce/xml";

				MultipartUtility multipart = new MultipartUtility(requestURL, charset, "Authorization",
						"Bearer " + token, true);

				// The whole XML string is sent as one file part named "xml".
				multipart.addFilePart("xml", xml);

				List<String> lines = multipart.finish();

				for (String line : lines) {
					responseXml += line;
				}

				return responseXml;

			} else if (xml.contains("<Inutilizacao>")) {
				URL url = new URL(endereco + "/nfce/discard");
				java.net.HttpURLConnection httpcon = (java.net.HttpURLConnection) url.openConnection();
				httpcon.setRequestProperty("Authorization", "Bearer " + token);
				httpcon.setRequestProperty("Content-Type", "application/json");
				httpcon.setDoOutput(true);

				// The two-digit year comes from the device clock: a four-digit year keeps its last
				// two digits.
				String ano = Integer.toString(Calendar.getInstance().get(Calendar.YEAR)).substring(2);
				// Each offset is the length of its opening tag (15 for <NumeroInicial>, 13, 7 and
				// 15 for the others). For example, "<Serie>1</Serie>" gives indexOf 0 + 7 up to 8,
				// which is "1". A missing tag makes substring throw
				// StringIndexOutOfBoundsException, and that is not caught here.
				String numInicial = xml.substring(xml.indexOf("<NumeroInicial>") + 15, xml.indexOf("</NumeroInicial>"));
				String numFinal = xml.substring(xml.indexOf("<NumeroFinal>") + 13, xml.indexOf("</NumeroFinal>"));
				String serie = xml.substring(xml.indexOf("<Serie>") + 7, xml.indexOf("</Serie>"));
				String justificativa = xml.substring(xml.indexOf("<Justificativa>") + 15, xml.indexOf("</Justificativa>"));

				// The series and both numbers must be integer text, or NumberFormatException
				// escapes this method.
				DadosInutilizacaoNFCeELGIN dados = new DadosInutilizacaoNFCeELGIN(ano, justificativa, Integer.parseInt(serie), Integer.parseInt(numInicial), Integer.parseInt(numFinal));

				byte[] buff = dados.toJsonByteArray();
				// Fixed-length streaming sends the body with a Content-Length equal to the JSON
				// byte count.
				httpcon.setFixedLengthStreamingMode(buff.length);
				
				// Writing to the output stream turns the connection into a POST. getResponseCode
				// below then completes the exchange.
				OutputStream out = httpcon.getOutputStream();
				out.write(buff);

				BufferedReader br;

				if (httpcon.getResponseCode() == 200) {
					br = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));
					
					String inputLine;
					while ((inputLine = br.readLine()) != null) {
						response.add(inputLine);
					}

				} else {
					// Non-200 replies are read from the error stream, or from the input stream when
					// there is none, so the server's body is still returned to the caller.
					br = new BufferedReader(new InputStreamReader(httpcon.getErrorStream() != null ? httpcon.getErrorStream() : httpcon.getInputStream()));
					
					String inputLine;
					while ((inputLine = br.readLine()) != null) {
						response.add(inputLine);
					}
				}

				br.close();
				httpcon.disconnect();
				
				// The response lines are joined without line breaks; an empty body returns "".
				for (String line : response) {
					responseXml += line;
				}
				return responseXml;
			} else if (xml.contains("<EnvioEvento>")) {
				// The access key is cut out of <ChaAcesso> (11 characters of opening tag) and
				// becomes a path segment of the cancel URL.
				String chaveAcesso = xml.substring(xml.indexOf("<ChaAcesso>") + 11, xml.indexOf("</ChaAcesso>"));
				URL url = new URL(endereco + "/nfce/" + chaveAcesso + "/cancel");
				java.net.HttpURLConnection httpcon = (java.net.HttpURLConnection) url.openConnection();
				httpcon.setRequestProperty("Authorization", "Bearer " + token);
				httpcon.setRequestProperty("Content-Type", "application/json");
				httpcon.setDoOutput(true);

				// The protocol and the justification are taken from <EvenProt> and <EvexJust>,
				// each with a 10-character opening tag. The same missing-tag rule applies here as
				// in the discard branch.
				String nProt = xml.substring(xml.indexOf("<EvenProt>") + 10, xml.indexOf("</EvenProt>"));
				String xJust = xml.substring(xml.indexOf("<EvexJust>") + 10, xml.indexOf("</EvexJust>"));
				
				DadosCancelamentoNFCeELGIN dados = new DadosCancelamentoNFCeELGIN(nProt, xJust);

				byte[] buff = dados.toJsonByteArray();
				httpcon.setFixedLengthStreamingMode(buff.length);
				
				OutputStream out = httpcon.getOutputStream();
                out.write(buff);

				BufferedReader br;

				if (httpcon.getResponseCode() == 200) {
					br = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));
					
					String inputLine;
					while ((inputLine = br.readLine()) != null) {
						response.add(inputLine);
					}
				} else {
					br = new BufferedReader(new InputStreamReader(httpcon.getErrorStream() != null ? httpcon.getErrorStream() : httpcon.getInputStream()));
					
					String inputLine;
					while ((inputLine = br.readLine()) != null) {
						response.add(inputLine);
					}
				}
				
				br.close();
				httpcon.disconnect();
				
				for (String line : response) {
					responseXml += line;
				}
				return responseXml;
				
			} else {
				return "";
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// I/O failures return a string shaped like {"response_xml":<message>}, with the
			// exception message inserted as is.
			return "{\"response_xml\":" + e.getMessage() + "}";
		}
		return "";
	}
}
