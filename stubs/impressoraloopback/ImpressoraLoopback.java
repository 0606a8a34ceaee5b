// Stand-in for a network ESC/POS receipt printer (raw TCP printing, as SocketTellevia reaches it by
// HOST/PORT). It listens on 127.0.0.1 only, records every byte received, renders the printable text
// (text and line feeds, with the ESC/POS command bytes stripped) and answers the status requests
// (DLE EOT n, GS r n, ENQ) from its own paper state: ready, paper present, unless told otherwise.
// The rendered text wraps as an 80 mm printer's line does: a character that no longer fits starts a
// new line. The line holds 48 characters of font A, 64 of font B (ESC M 1, back with ESC M 0), and
// each is as many times wider as GS ! n's width bits say (so half as many when expanded); ESC @
// goes back to font A at single width.
// Connections are served one after the other, as a printer serves its single port, so the byte
// order across reconnections is kept.
// From a command: java -cp ... impressoraloopback.ImpressoraLoopback [port]   (default 9100, the
// default link's port); it prints what it prints on standard output.
package impressoraloopback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public class ImpressoraLoopback {

    private final ServerSocket servidor;
    private final ByteArrayOutputStream recebidos = new ByteArrayOutputStream();
    private final StringBuilder impresso = new StringBuilder();
    private byte[] pendente = new byte[0];
    private volatile boolean semPapel = false;
    /** Width used on the current line, in 1/192 of the line (a font A character is 4, font B 3). */
    private int larguraUsada = 0;
    private boolean fonteB = false;
    private int multiplicadorLargura = 1;
    private volatile Socket cliente;
    private Thread atendimento;

    /**
     * Opens the printer port on 127.0.0.1.
     *
     * @param porta TCP port; 0 picks a free one (see getPorta)
     */
    public ImpressoraLoopback(int porta) throws IOException {
        servidor = new ServerSocket(porta, 50, InetAddress.getLoopbackAddress());
    }

    public int getPorta() {
        return servidor.getLocalPort();
    }

    /** Starts serving connections in a background thread. */
    public ImpressoraLoopback iniciar() {
        atendimento = new Thread(this::atender, "impressora-loopback-" + getPorta());
        atendimento.setDaemon(true);
        atendimento.start();
        return this;
    }

    /** Closes the port and the connection being served. */
    public void parar() {
        try {
            servidor.close();
            Socket s = cliente;
            if (s != null) {
                s.close();
            }
            if (atendimento != null) {
                atendimento.join(2000);
            }
        } catch (IOException | InterruptedException e) {
            // fechando
        }
    }

    /** Paper state used in the status replies: true = paper end. */
    public void setSemPapel(boolean semPapel) {
        this.semPapel = semPapel;
    }

    /** Returns the text printed since the last call and clears it. */
    public synchronized String lerImpressao() {
        String texto = impresso.toString();
        impresso.setLength(0);
        return texto;
    }

    /** Every byte received since the start, as received. */
    public synchronized byte[] getBytesRecebidos() {
        return recebidos.toByteArray();
    }

    private void atender() {
        while (!servidor.isClosed()) {
            try (Socket s = servidor.accept()) {
                cliente = s;
                InputStream entrada = s.getInputStream();
                OutputStream saida = s.getOutputStream();
                byte[] buffer = new byte[4096];
                int lidos;
                while ((lidos = entrada.read(buffer)) != -1) {
                    receber(Arrays.copyOf(buffer, lidos), saida);
                }
            } catch (IOException e) {
                // conexao encerrada pelo cliente ou porta fechada: segue para a proxima
            } finally {
                cliente = null;
            }
        }
    }

    private synchronized void receber(byte[] dados, OutputStream saida) throws IOException {
        recebidos.write(dados);

        byte[] fluxo = new byte[pendente.length + dados.length];
        System.arraycopy(pendente, 0, fluxo, 0, pendente.length);
        System.arraycopy(dados, 0, fluxo, pendente.length, dados.length);

        int i = 0;
        while (i < fluxo.length) {
            int tamanho = interpretar(fluxo, i, saida);
            if (tamanho == 0) {
                break;
            }
            i += tamanho;
        }
        pendente = Arrays.copyOfRange(fluxo, i, fluxo.length);
        saida.flush();
    }

    /**
     * Interprets the byte at i (a character or the start of a command).
     *
     * @return the number of bytes used, or 0 when the command is not complete yet
     */
    private int interpretar(byte[] b, int i, OutputStream saida) throws IOException {
        int c = b[i] & 0xFF;
        int resta = b.length - i;

        if (c == 0x0A) {
            impresso.append('\n');
            larguraUsada = 0;
            return 1;
        }
        // A tab is kept as a tab character and leaves larguraUsada unchanged, so later wrapping
        // does not count it; a real printer moves to its next tab stop (set with ESC D), which
        // uses up line width.
        if (c == 0x09) {
            impresso.append('\t');
            return 1;
        }
        if (c == 0x05) {                                    // ENQ: bit 0 ligado = imprimindo
            saida.write(0x00);
            return 1;
        }
        if (c == 0x10 || c == 0x1B || c == 0x1C || c == 0x1D) {
            if (resta < 2) {
                return 0;
            }
            int tamanho = tamanhoComando(c, b[i + 1] & 0xFF, b, i);
            if (tamanho == 0 || tamanho > resta) {
                return 0;
            }
            int arg = tamanho > 2 ? b[i + 2] & 0xFF : -1;
            // Apart from these status replies and the font changes, commands have no effect: a cut
            // (GS V) or drawer pulse (ESC p) leaves no mark in the rendered text, and bold,
            // alignment and the height bits of GS ! are dropped.
            responder(c, b[i + 1] & 0xFF, arg, saida);
            mudarFonte(c, b[i + 1] & 0xFF, arg);
            return tamanho;
        }
        if (c >= 0x20 && c != 0x7F) {
            int largura = (fonteB ? 3 : 4) * multiplicadorLargura;
            if (larguraUsada + largura > 192) {             // nao cabe mais: quebra a linha
                impresso.append('\n');
                larguraUsada = 0;
            }
            // Code tables chosen with ESC t are ignored, so a byte above 0x7F always maps as
            // ISO-8859-1 here, while a real printer prints it from its selected table.
            impresso.append((char) c);                      // ISO-8859-1
            larguraUsada += largura;
        }
        return 1;
    }

    /** Length of the command that starts with the prefix p and the byte n, 0 if not known yet. */
    private static int tamanhoComando(int p, int n, byte[] b, int i) {
        switch (p) {
            case 0x10:                                      // DLE
                if (n == 0x04 || n == 0x05) return 3;       // DLE EOT n, DLE ENQ n
                if (n == 0x14) return 5;                    // DLE DC4 fn m t
                return 2;
            case 0x1B:                                      // ESC
                switch (n) {
                    case '@': case '2': case 'm': case 'i': case '<': case 'L': case 'S':
                        return 2;
                    case '*': {                             // ESC * m nL nH d
                        if (!tem(b, i, 5)) return 0;
                        int m = b[i + 2] & 0xFF;
                        return 5 + numero(b, i + 3) * (m >= 32 ? 3 : 1);
                    }
                    case 'K': case 'Y': case '^':           // imagem de 8 pontos: nL nH d
                        if (!tem(b, i, 4)) return 0;
                        return 4 + numero(b, i + 2);
                    case 'p':                               // ESC p m t1 t2
                        return 5;
                    case '$': case '\\': case 'c':
                        return 4;
                    case '(':                               // ESC ( fn pL pH ...
                        if (!tem(b, i, 5)) return 0;
                        return 5 + numero(b, i + 3);
                    case 'D':                               // ESC D n1 ... NUL
                        return ateNulo(b, i + 2, i);
                    // An ESC command not listed here, like a GS one further down, is taken as
                    // three bytes long; a real printer knows each command's own length, so an
                    // unlisted command of another length shifts how the bytes after it are read.
                    default:                                // ESC x n
                        return 3;
                }
            case 0x1C:                                      // FS
                switch (n) {
                    case 'p':                               // FS p n m
                    case 'S':
                        return 4;
                    case 'q':                               // FS q n [xL xH yL yH d]...
                        return tamanhoGravarImagens(b, i);
                    case '(':
                        if (!tem(b, i, 5)) return 0;
                        return 5 + numero(b, i + 3);
                    case '!': case 'C': case '-': case 'W': case 'r':
                        return 3;
                    default:
                        return 2;
                }
            default:                                        // GS
                switch (n) {
                    case 'V': {                             // GS V m [n]
                        if (!tem(b, i, 3)) return 0;
                        int m = b[i + 2] & 0xFF;
                        return (m >= 65) ? 4 : 3;
                    }
                    case 'k': {                             // GS k m ...
                        if (!tem(b, i, 3)) return 0;
                        int m = b[i + 2] & 0xFF;
                        if (m <= 6) return ateNulo(b, i + 3, i);
                        if (!tem(b, i, 4)) return 0;
                        return 4 + (b[i + 3] & 0xFF);
                    }
                    case '(':                               // GS ( fn pL pH ...
                        if (!tem(b, i, 5)) return 0;
                        return 5 + numero(b, i + 3);
                    case 'v': {                             // GS v 0 m xL xH yL yH d
                        if (!tem(b, i, 8)) return 0;
                        return 8 + numero(b, i + 4) * numero(b, i + 6);
                    }
                    case '*': {                             // GS * x y d
                        if (!tem(b, i, 4)) return 0;
                        return 4 + (b[i + 2] & 0xFF) * (b[i + 3] & 0xFF) * 8;
                    }
                    case 'L': case 'W': case '$': case '\\': case 'P':
                        return 4;
                    default:                                // GS x n
                        return 3;
                }
        }
    }

    /** FS q n, then n images of xL xH yL yH and x*y*8 bytes each. */
    private static int tamanhoGravarImagens(byte[] b, int i) {
        if (!tem(b, i, 3)) return 0;
        int imagens = b[i + 2] & 0xFF;
        int pos = i + 3;
        for (int k = 0; k < imagens; k++) {
            if (pos + 4 > b.length) return 0;
            pos += 4 + numero(b, pos) * numero(b, pos + 2) * 8;
        }
        return pos - i;
    }

    private static boolean tem(byte[] b, int i, int n) {
        return b.length - i >= n;
    }

    private static int numero(byte[] b, int pos) {
        return (b[pos] & 0xFF) + (b[pos + 1] & 0xFF) * 256;
    }

    private static int ateNulo(byte[] b, int pos, int inicio) {
        for (int k = pos; k < b.length; k++) {
            if (b[k] == 0) return k + 1 - inicio;
        }
        return 0;
    }

    /** Font and width commands: ESC @, ESC M n (font B when bit 0 is on), GS ! n (width bits 4-6). */
    private void mudarFonte(int p, int n, int arg) {
        if (p == 0x1B && n == '@') {
            fonteB = false;
            multiplicadorLargura = 1;
        } else if (p == 0x1B && n == 'M') {
            fonteB = (arg & 1) == 1;
        } else if (p == 0x1D && n == '!') {
            multiplicadorLargura = ((arg >> 4) & 0x07) + 1;
        }
    }

    /** Status replies, one byte each. */
    private void responder(int p, int n, int arg, OutputStream saida) throws IOException {
        // Only the paper-end bits follow setSemPapel. The offline, cover-open, cutter and other
        // error bits always read clear, and the drawer status of GS r 2 is always 0, whereas a
        // real printer reports them from its own state.
        if (p == 0x10 && n == 0x04) {
            // DLE EOT: bits 1 e 4 sempre ligados; n=2 bit 5 e n=4 bits 5 e 6 = fim do papel
            if (arg == 1 || arg == 3) saida.write(0x12);
            else if (arg == 2) saida.write(0x12 | (semPapel ? 0x20 : 0));
            else if (arg == 4) saida.write(0x12 | (semPapel ? 0x60 : 0));
        } else if (p == 0x1D && n == 'r') {
            // GS r 1: sensor de papel, bits 2 e 3 = fim do papel; GS r 2: gaveta
            if (arg == 1 || arg == '1') saida.write(semPapel ? 0x0C : 0x00);
            else if (arg == 2 || arg == '2') saida.write(0x00);
        }
    }

    public static void main(String[] args) throws Exception {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        ImpressoraLoopback impressora = new ImpressoraLoopback(porta).iniciar();
        System.out.println("Impressora loopback em 127.0.0.1:" + impressora.getPorta());

        while (true) {
            String texto = impressora.lerImpressao();
            if (!texto.isEmpty()) {
                System.out.print(texto);
                System.out.flush();
            }
            Thread.sleep(200);
        }
    }
}
