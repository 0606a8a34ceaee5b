/*
 * Builds and sends one HTTP request and collects the text of its reply. The constructor sets the
 * caller's header, and for POST it opens the request body at once. Fields and files are then
 * written into that body, each as one multipart part marked off by a boundary made in the
 * constructor. finish() must come last: it closes the body, reads the reply line by line with the
 * same charset, and always disconnects. The add methods need post true, because only then does the
 * constructor create the writer they use.
 */
package br.com.tellevia.framework.mobile.webservice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Requisicao HTTP multipart/form-data com um cabecalho de autorizacao. Com post true envia um POST
 * com os campos e arquivos adicionados; com post false faz um GET sem corpo. finish() devolve as
 * linhas do corpo da resposta: o da resposta de sucesso ou, para um status de erro, o corpo de erro
 * que o servidor mandou.
 */
public class MultipartUtility {
	private static final String LINE_FEED = "\r\n";

	private final String boundary;
	private final String charset;
	private final boolean post;
	private final HttpURLConnection httpConn;
	private OutputStream outputStream;
	private PrintWriter writer;

	public MultipartUtility(String requestURL, String charset, String headerName, String headerValue, boolean post)
			throws IOException {
		this.charset = charset;
		this.post = post;
		// The boundary comes from the current time in milliseconds, so it looks like
		// "===12345===". Every part delimiter and the Content-Type header repeat it.
		this.boundary = "===" + System.currentTimeMillis() + "===";

		URL url = new URL(requestURL);
		httpConn = (HttpURLConnection) url.openConnection();
		httpConn.setUseCaches(false);
		httpConn.setDoInput(true);
		httpConn.setRequestProperty(headerName, headerValue);
		if (post) {
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Opening the output stream starts the request, so the method and all request
			// properties must be set before this line.
			outputStream = httpConn.getOutputStream();
			// Autoflush on a PrintWriter only acts on println, printf and format, not on append,
			// so each add method calls flush itself.
			writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
		} else {
			httpConn.setRequestMethod("GET");
		}
	}

	public void addFormField(String name, String value) {
		// Each part has a "--boundary" line, its own headers, a blank line and then the value,
		// with CRLF line ends.
		writer.append("--").append(boundary).append(LINE_FEED);
		writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
		writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
		writer.append(LINE_FEED);
		writer.append(value).append(LINE_FEED);
		writer.flush();
	}

	/**
	 * Envia o texto como um arquivo XML do campo fieldName (nome do arquivo: fieldName + ".xml").
	 */
	public void addFilePart(String fieldName, String fileContent) {
		writer.append("--").append(boundary).append(LINE_FEED);
		// The file name is the field name plus ".xml"; for field "nota" the header reads
		// name="nota"; filename="nota.xml".
		writer.append("Content-Disposition: form-data; name=\"").append(fieldName).append("\"; filename=\"")
				.append(fieldName).append(".xml\"").append(LINE_FEED);
		writer.append("Content-Type: application/xml; charset=").append(charset).append(LINE_FEED);
		writer.append(LINE_FEED);
		writer.append(fileContent).append(LINE_FEED);
		writer.flush();
	}

	public List<String> finish() throws IOException {
		List<String> response = new ArrayList<>();
		if (post) {
			// The closing delimiter "--boundary--" ends the multipart body. close() flushes it and
			// closes the request stream, which must happen before the response code is asked for.
			writer.append("--").append(boundary).append("--").append(LINE_FEED);
			writer.close();
		}

		try {
			int status = httpConn.getResponseCode();
			// A 2xx status reads the normal stream. Any other status reads the error stream, which
			// can be null when the server sent no body; the list is then returned empty.
			InputStream in = (status >= 200 && status < 300) ? httpConn.getInputStream() : httpConn.getErrorStream();
			if (in != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
				String line;
				while ((line = reader.readLine()) != null) {
					response.add(line);
				}
				reader.close();
			}
		} finally {
			// Disconnect runs in finally, so the connection is released even when reading throws.
			httpConn.disconnect();
		}
		return response;
	}
}
