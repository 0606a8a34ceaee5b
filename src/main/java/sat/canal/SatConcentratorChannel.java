/*
 * Sends a SAT command over TCP to the loopback port named by the sat.endereco system property and
 * returns the reply text. sendCommand looks the address up again on every call, so the property
 * can change between commands, and then hands the exchange to trocar. trocar uses one socket per
 * exchange and closes it through try-with-resources. Every failure reaches the caller as null: a
 * missing property, a bad port, an I/O error, a timeout or an empty reply.
 */
package sat.canal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Canal com o concentrador SAT pela rede: cada comando "N|sessão|..." abre uma conexão TCP, vai
 * em UTF-8 seguido do fim de envio (shutdownOutput) e a resposta é lida até o concentrador fechar
 * a conexão.
 *
 * O endereço vem da propriedade de sistema "sat.endereco": a porta, no endereço local (loopback).
 */
public final class SatConcentratorChannel implements SatTransport {

	public static final String PROPRIEDADE_ENDERECO = "sat.endereco";

	public SatConcentratorChannel() {
	}

	/**
	 * Endereço do SAT: a porta lida de "sat.endereco" no endereço local; null quando a propriedade
	 * não existe ou não tem porta válida.
	 */
	public static InetSocketAddress enderecoConfigurado() {
		String valor = System.getProperty(PROPRIEDADE_ENDERECO);
		if (valor == null) {
			return null;
		}
		try {
			// Spaces around the value are trimmed; a non-numeric value throws
			// NumberFormatException and a port outside 0..65535 makes InetSocketAddress throw
			// IllegalArgumentException, both caught below, so " 5000 " gives loopback:5000 and
			// "70000" gives null.
			return new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(valor.trim()));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	// envia o comando e devolve a resposta, ou null em caso de falha
	@Override
	public String sendCommand(int timeOut, String comandoEnviar) {
		InetSocketAddress endereco = enderecoConfigurado();
		if (endereco == null) {
			return null;
		}
		try {
			// timeOut em segundos, como na tabela do SatCommandProcessor
			String resposta = trocar(endereco, comandoEnviar, timeOut * 1000, timeOut * 1000);
			// An empty reply, as when the peer closes without writing, is reported as null just
			// like a failure.
			return resposta.isEmpty() ? null : resposta;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Abre uma conexão com o endereço, envia a mensagem em UTF-8 seguida do fim de envio e devolve
	 * a resposta lida até o outro lado fechar a conexão.
	 */
	public static String trocar(InetSocketAddress endereco, String mensagem, int esperaConexao, int esperaResposta)
			throws IOException {
		try (Socket socket = new Socket()) {
			socket.connect(endereco, esperaConexao);
			// A value of 0 in either wait means no limit, so timeOut 0 can block forever.
			socket.setSoTimeout(esperaResposta);
			OutputStream out = socket.getOutputStream();
			out.write(mensagem.getBytes(StandardCharsets.UTF_8));
			out.flush();
			// Half-closing the output tells the peer the command is complete while the input stays
			// open for the reply.
			socket.shutdownOutput();

			InputStream in = socket.getInputStream();
			ByteArrayOutputStream resposta = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int lidos;
			// read returns -1 only when the peer closes, so the reply is taken as complete only
			// then; a read timeout throws SocketTimeoutException, which is an IOException.
			while ((lidos = in.read(buf)) > 0) {
				resposta.write(buf, 0, lidos);
			}
			return new String(resposta.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
