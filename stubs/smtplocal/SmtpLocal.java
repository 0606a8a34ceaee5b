// Stand-in for the mail server (SMTP, RFC 5321) the framework sends the NFC-e e-mail through
// (gne.Utils.sendEmail, reached from TelleviaMobile.tEnviarEmail_NFCe). It listens on 127.0.0.1
// only, speaks enough SMTP for a client to deliver a message (EHLO/HELO, AUTH PLAIN and LOGIN,
// MAIL, RCPT, DATA, RSET, NOOP, QUIT; no STARTTLS, so the session stays in plain text) and keeps
// every message it receives. The code reaches it through its own settings
// CONFIGURACAO\EMAIL\ServidorSMTP = 127.0.0.1 and CONFIGURACAO\EMAIL\Porta = getPorta().
// From a command: java -cp ... smtplocal.SmtpLocal [port]; it prints each message it receives.
package smtplocal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class SmtpLocal {

    /** One message as delivered: the authenticated account, the envelope and the DATA text. */
    public static final class Mensagem {
        public final String conta;
        public final String remetente;
        public final List<String> destinatarios;
        public final String dados;

        Mensagem(String conta, String remetente, List<String> destinatarios, String dados) {
            this.conta = conta;
            this.remetente = remetente;
            this.destinatarios = destinatarios;
            this.dados = dados;
        }
    }

    private final ServerSocket servidor;
    private final List<Mensagem> mensagens = new ArrayList<>();
    private Thread atendimento;

    /**
     * Opens the SMTP port on 127.0.0.1.
     *
     * @param porta TCP port; 0 picks a free one (see getPorta)
     */
    public SmtpLocal(int porta) throws IOException {
        servidor = new ServerSocket(porta, 50, InetAddress.getLoopbackAddress());
    }

    public int getPorta() {
        return servidor.getLocalPort();
    }

    /** Starts serving sessions, one after the other, in a background thread. */
    public SmtpLocal iniciar() {
        atendimento = new Thread(this::atender, "smtp-local-" + getPorta());
        atendimento.setDaemon(true);
        atendimento.start();
        return this;
    }

    public void parar() {
        try {
            servidor.close();
            if (atendimento != null) {
                atendimento.join(2000);
            }
        } catch (IOException | InterruptedException e) {
            // fechando
        }
    }

    /** Messages received so far, in order. A message is kept before its DATA is acknowledged. */
    public synchronized List<Mensagem> getMensagens() {
        return new ArrayList<>(mensagens);
    }

    private void atender() {
        while (!servidor.isClosed()) {
            try (Socket s = servidor.accept()) {
                s.setSoTimeout(30000);
                sessao(new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)),
                        s.getOutputStream());
            } catch (IOException e) {
                // sessao encerrada pelo cliente ou porta fechada: segue para a proxima
            }
        }
    }

    private static void responder(OutputStream saida, String linha) throws IOException {
        saida.write((linha + "\r\n").getBytes(StandardCharsets.UTF_8));
        saida.flush();
    }

    private void sessao(BufferedReader entrada, OutputStream saida) throws IOException {
        responder(saida, "220 127.0.0.1 SmtpLocal ESMTP");
        String conta = null;
        String remetente = null;
        List<String> destinatarios = new ArrayList<>();
        String linha;
        while ((linha = entrada.readLine()) != null) {
            String comando = linha.length() >= 4 ? linha.substring(0, 4).toUpperCase() : linha.toUpperCase();
            String argumento = linha.length() > 5 ? linha.substring(5).trim() : "";
            switch (comando) {
                case "EHLO":
                    responder(saida, "250-127.0.0.1");
                    responder(saida, "250-AUTH PLAIN LOGIN");
                    responder(saida, "250 8BITMIME");
                    break;
                case "HELO":
                    responder(saida, "250 127.0.0.1");
                    break;
                case "AUTH":
                    conta = autenticar(argumento, entrada, saida);
                    break;
                case "MAIL":
                    remetente = endereco(argumento);
                    destinatarios = new ArrayList<>();
                    responder(saida, "250 OK");
                    break;
                case "RCPT":
                    if (remetente == null) {
                        responder(saida, "503 MAIL primeiro");
                    } else {
                        destinatarios.add(endereco(argumento));
                        responder(saida, "250 OK");
                    }
                    break;
                case "DATA":
                    if (destinatarios.isEmpty()) {
                        responder(saida, "503 RCPT primeiro");
                        break;
                    }
                    responder(saida, "354 Termine com <CRLF>.<CRLF>");
                    StringBuilder dados = new StringBuilder();
                    while ((linha = entrada.readLine()) != null && !linha.equals(".")) {
                        dados.append(linha.startsWith(".") ? linha.substring(1) : linha).append("\r\n");
                    }
                    synchronized (this) {
                        mensagens.add(new Mensagem(conta, remetente, destinatarios, dados.toString()));
                    }
                    remetente = null;
                    destinatarios = new ArrayList<>();
                    responder(saida, "250 OK mensagem recebida");
                    break;
                case "RSET":
                    remetente = null;
                    destinatarios = new ArrayList<>();
                    responder(saida, "250 OK");
                    break;
                case "NOOP":
                    responder(saida, "250 OK");
                    break;
                case "QUIT":
                    responder(saida, "221 Ate logo");
                    return;
                default:
                    responder(saida, "502 Comando nao implementado");
                    break;
            }
        }
    }

    /** AUTH PLAIN [initial response] or AUTH LOGIN; any account and password are accepted. */
    private static String autenticar(String argumento, BufferedReader entrada, OutputStream saida) throws IOException {
        String[] partes = argumento.split(" ", 2);
        String conta;
        if (partes[0].equalsIgnoreCase("PLAIN")) {
            String resposta = partes.length > 1 ? partes[1] : null;
            if (resposta == null) {
                responder(saida, "334 ");
                resposta = entrada.readLine();
            }
            String[] campos = decodificar(resposta).split("\u0000", -1);
            conta = campos.length > 1 ? campos[1] : "";
        } else if (partes[0].equalsIgnoreCase("LOGIN")) {
            responder(saida, "334 " + Base64.getEncoder().encodeToString("Username:".getBytes(StandardCharsets.US_ASCII)));
            conta = decodificar(entrada.readLine());
            responder(saida, "334 " + Base64.getEncoder().encodeToString("Password:".getBytes(StandardCharsets.US_ASCII)));
            entrada.readLine();
        } else {
            responder(saida, "504 Mecanismo nao suportado");
            return null;
        }
        responder(saida, "235 Autenticado");
        return conta;
    }

    private static String decodificar(String base64) {
        try {
            return new String(Base64.getDecoder().decode(base64 == null ? "" : base64.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** The address inside "FROM:<a@b>" or "TO:<a@b>". */
    private static String endereco(String argumento) {
        int inicio = argumento.indexOf('<');
        int fim = argumento.indexOf('>', inicio + 1);
        if (inicio >= 0 && fim > inicio) {
            return argumento.substring(inicio + 1, fim);
        }
        int doisPontos = argumento.indexOf(':');
        return doisPontos >= 0 ? argumento.substring(doisPontos + 1).trim() : argumento.trim();
    }

    public static void main(String[] args) throws Exception {
        SmtpLocal smtp = new SmtpLocal(args.length > 0 ? Integer.parseInt(args[0]) : 2525).iniciar();
        System.out.println("SMTP local em 127.0.0.1:" + smtp.getPorta());
        int mostradas = 0;
        while (true) {
            List<Mensagem> lista = smtp.getMensagens();
            for (; mostradas < lista.size(); mostradas++) {
                Mensagem m = lista.get(mostradas);
                System.out.println("--- de " + m.remetente + " para " + m.destinatarios + " (conta " + m.conta + ")");
                System.out.print(m.dados);
            }
            Thread.sleep(200);
        }
    }
}
