/*
 * Stand-in for the network side of a SAT device or SAT concentrator: a TCP server bound to the
 * loopback address only, serving the EmuladorSat to the project's transports. The protocol is told
 * by the first byte of each connection:
 *   's'  DRS frames of the SATCR link (gne.sat.SatCrComunicacao + sat.SatTerminal), kept open;
 *   0x02 STX/ETX messages "NNN|sessão|..." of device.PortConnection (reply "NNN" + retorno), kept open;
 *   '{'  JSON message of device.RemoteTransport, one per connection;
 *   else "N|sessão|..." command of sat.canal.SatConcentratorChannel, one per connection.
 * The project finds it through the system property "sat.endereco" (the port).
 */
package satemulador;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class ServidorSat implements Closeable {

    /** Propriedade de sistema em que os canais do projeto procuram o SAT. */
    public static final String PROPRIEDADE_ENDERECO = "sat.endereco";

    private final EmuladorSat sat;
    private final ServerSocket servidor;
    private final Thread aceitador;

    /** Escuta na porta indicada do endereço local (0 = porta livre). */
    public ServidorSat(EmuladorSat sat, int porta) throws IOException {
        this.sat = sat;
        this.servidor = new ServerSocket(porta, 50, InetAddress.getLoopbackAddress());
        this.aceitador = new Thread(this::aceitar, "ServidorSat-" + getPorta());
        this.aceitador.setDaemon(true);
        this.aceitador.start();
    }

    /** Inicia numa porta livre e aponta "sat.endereco" para ela. */
    public static ServidorSat iniciar(EmuladorSat sat) throws IOException {
        ServidorSat s = new ServidorSat(sat, 0);
        System.setProperty(PROPRIEDADE_ENDERECO, String.valueOf(s.getPorta()));
        return s;
    }

    public int getPorta() {
        return servidor.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        servidor.close();
    }

    private void aceitar() {
        while (!servidor.isClosed()) {
            try {
                final Socket conexao = servidor.accept();
                Thread t = new Thread(() -> atender(conexao), "ServidorSat-conexao");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // servidor fechado
            }
        }
    }

    private void atender(Socket conexao) {
        try (Socket s = conexao) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            int primeiro = in.read();
            if (primeiro < 0) {
                return;
            }
            if (primeiro == 's') {
                atenderDrs(in, out);
            } else if (primeiro == 0x02) {
                atenderPorta(in, out);
            } else {
                ByteArrayOutputStream pedido = new ByteArrayOutputStream();
                pedido.write(primeiro);
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    pedido.write(buf, 0, n);
                }
                String texto = new String(pedido.toByteArray(), StandardCharsets.UTF_8);
                String retorno = (primeiro == '{') ? atenderRemoto(texto) : sat.processarComando(texto);
                out.write(retorno.getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            // conexão encerrada pelo cliente
        }
    }

    private void atenderDrs(InputStream in, OutputStream out) throws IOException {
        DrsSat drs = new DrsSat(sat);
        byte[] buf = new byte[4096];
        buf[0] = 's';
        int n = 1;
        do {
            byte[] resposta = drs.receber(buf, n);
            if (resposta.length > 0) {
                out.write(resposta);
                out.flush();
            }
        } while ((n = in.read(buf)) > 0);
    }

    /** Mensagens STX texto ETX; a resposta repete os 3 primeiros caracteres (o número da função). */
    private void atenderPorta(InputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream texto = new ByteArrayOutputStream();
        boolean dentro = true;
        int b;
        while ((b = in.read()) >= 0) {
            if (b == 0x02) {
                dentro = true;
                texto.reset();
            } else if (b == 0x03 && dentro) {
                String comando = new String(texto.toByteArray(), StandardCharsets.UTF_8);
                String prefixo = comando.length() >= 3 ? comando.substring(0, 3) : comando;
                String retorno = prefixo + sat.processarComando(comando);
                out.write(0x02);
                out.write(retorno.getBytes(StandardCharsets.UTF_8));
                out.write(0x03);
                out.flush();
                dentro = false;
            } else if (dentro) {
                texto.write(b);
            }
        }
    }

    /** {"sessao","operacao":"VENDA"|"CANCELAMENTO"|"STATUS","codigoAtivacao","chave","dados"}. */
    private String atenderRemoto(String mensagem) {
        int sessao = 0;
        try {
            JsonObject m = JsonParser.parseString(mensagem).getAsJsonObject();
            sessao = Integer.parseInt(texto(m, "sessao").trim());
            String operacao = texto(m, "operacao");
            if ("VENDA".equals(operacao)) {
                return sat.enviarDadosVenda(sessao, texto(m, "codigoAtivacao"), texto(m, "dados"));
            }
            if ("CANCELAMENTO".equals(operacao)) {
                return sat.cancelarUltimaVenda(sessao, texto(m, "codigoAtivacao"), texto(m, "chave"), texto(m, "dados"));
            }
            if ("STATUS".equals(operacao)) {
                return sat.consultarStatusOperacional(sessao, texto(m, "codigoAtivacao"));
            }
            return String.format("%06d|99099|Operação não suportada: %s|0000|", sessao, operacao);
        } catch (RuntimeException e) {
            return String.format("%06d|99099|Mensagem inválida.|0000|", sessao);
        }
    }

    private static String texto(JsonObject m, String campo) {
        return m.has(campo) && !m.get(campo).isJsonNull() ? m.get(campo).getAsString() : "";
    }

    /**
     * Uso: ServidorSat porta [codigoAtivacao]. Escuta no endereço local; configure o aplicativo com
     * -Dsat.endereco=porta.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("uso: satemulador.ServidorSat porta [codigoAtivacao]");
            System.exit(2);
        }
        int porta = Integer.parseInt(args[0]);
        String codigo = args.length > 1 ? args[1] : "12345678";
        ServidorSat s = new ServidorSat(new EmuladorSat(codigo), porta);
        System.out.println("SAT emulado em " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + s.getPorta()
                + " (codigo de ativacao " + codigo + "); use -D" + PROPRIEDADE_ENDERECO + "=" + s.getPorta());
        s.aceitador.join();
    }
}
