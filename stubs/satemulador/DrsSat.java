/*
 * Stand-in for the DRS side of a SAT device (the SATCR link): parses the "smx" frames the
 * SatTerminal sends (headers, zlib content, CRC-16 edc-word), hands the function to EmuladorSat and
 * frames its reply the same way. Independent of the project's drs.* classes.
 */
package satemulador;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Lado do SAT do enlace DRS. receber() aceita os bytes como chegam e devolve os quadros de
 * resposta já prontos (vazio enquanto nenhum quadro se completou).
 */
public final class DrsSat {

    private static final byte[] INICIO = "smx\r\n".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] FIM_CABECALHO = "\r\n\r\n\r\n".getBytes(StandardCharsets.US_ASCII);

    private final EmuladorSat sat;
    private final ByteArrayOutputStream pendente = new ByteArrayOutputStream();

    public DrsSat(EmuladorSat sat) {
        this.sat = sat;
    }

    public synchronized byte[] receber(byte[] dados, int tamanho) {
        pendente.write(dados, 0, tamanho);
        ByteArrayOutputStream respostas = new ByteArrayOutputStream();
        while (true) {
            byte[] buf = pendente.toByteArray();
            int ini = indice(buf, INICIO, 0);
            if (ini < 0) {
                // sem início de quadro: guarda só o que pode ser o começo de um
                manter(buf, Math.max(0, buf.length - (INICIO.length - 1)));
                break;
            }
            int fim = indice(buf, FIM_CABECALHO, ini + INICIO.length - 2);
            if (fim < 0) {
                manter(buf, ini);
                break;
            }
            Map<String, String> cabecalhos = new LinkedHashMap<String, String>();
            String texto = new String(buf, ini + INICIO.length, Math.max(0, fim - ini - INICIO.length), StandardCharsets.UTF_8);
            for (String linha : texto.split("\r\n")) {
                int sep = linha.indexOf(':');
                if (sep > 0) {
                    cabecalhos.put(linha.substring(0, sep).trim().toLowerCase(), linha.substring(sep + 1).trim());
                }
            }
            int inicioCorpo = fim + FIM_CABECALHO.length;
            int tamanhoCorpo;
            try {
                tamanhoCorpo = Integer.parseInt(cabecalhos.getOrDefault("content-size", "0"));
            } catch (NumberFormatException e) {
                manter(buf, inicioCorpo);
                continue;
            }
            if (buf.length < inicioCorpo + tamanhoCorpo) {
                manter(buf, ini);
                break;
            }
            byte[] corpo = new byte[tamanhoCorpo];
            System.arraycopy(buf, inicioCorpo, corpo, 0, tamanhoCorpo);
            manter(buf, inicioCorpo + tamanhoCorpo);

            String edc = cabecalhos.get("edc-word");
            if (edc == null || !edc.equals(Integer.toString(crc16(corpo)))) {
                continue; // quadro corrompido: descartado
            }
            if ("z-compressed".equals(cabecalhos.get("content-type"))) {
                corpo = descompactar(corpo);
            }
            String codigo = cabecalhos.get("code");
            byte[] resposta = quadro(codigo, atender(codigo, new String(corpo, StandardCharsets.UTF_8)),
                    !"ConsultarStatusOperacional".equals(codigo));
            respostas.write(resposta, 0, resposta.length);
        }
        return respostas.toByteArray();
    }

    private String atender(String codigo, String conteudo) {
        String[] p;
        if ("ConsultarStatusOperacional".equals(codigo)) {
            p = conteudo.split("\\|", 2);
            return sat.consultarStatusOperacional(sessao(p[0]), p.length > 1 ? p[1] : "");
        }
        if ("EnviarDadosVenda".equals(codigo)) {
            p = conteudo.split("\\|", 3);
            return sat.enviarDadosVenda(sessao(p[0]), p.length > 1 ? p[1] : "", p.length > 2 ? p[2] : "");
        }
        if ("CancelarUltimaVenda".equals(codigo)) {
            p = conteudo.split("\\|", 4);
            return sat.cancelarUltimaVenda(sessao(p[0]), p.length > 1 ? p[1] : "", p.length > 2 ? p[2] : "", p.length > 3 ? p[3] : "");
        }
        // Any function other than the three above gets this error here, whereas a real SAT also
        // implements AtivarSAT, ConsultarSAT, TesteFimAFim, ExtrairLogs and the other functions of
        // its specification.
        p = conteudo.split("\\|", 2);
        return String.format("%06d|99099|Função não suportada pelo SAT.|0000|", sessao(p[0]));
    }

    private static int sessao(String valor) {
        try {
            return Integer.parseInt(valor.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Quadro de resposta com o mesmo code do pedido. */
    static byte[] quadro(String codigo, String conteudo, boolean compactar) {
        byte[] corpo = conteudo.getBytes(StandardCharsets.UTF_8);
        Map<String, String> cab = new LinkedHashMap<String, String>();
        cab.put("code", codigo);
        cab.put("drs-version", "01.00.01.001");
        if (compactar) {
            cab.put("content-uncompressed-size", Integer.toString(corpo.length));
            corpo = compactar(corpo);
            cab.put("content-type", "z-compressed");
        } else {
            cab.put("content-type", "octet-stream");
        }
        cab.put("content-size", Integer.toString(corpo.length));
        cab.put("edc-word", Integer.toString(crc16(corpo)));
        StringBuilder sb = new StringBuilder("smx\r\n");
        for (Map.Entry<String, String> e : cab.entrySet()) {
            sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        sb.append("\r\n\r\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] cabecalho = sb.toString().getBytes(StandardCharsets.UTF_8);
        out.write(cabecalho, 0, cabecalho.length);
        out.write(corpo, 0, corpo.length);
        return out.toByteArray();
    }

    /** CRC-16 polinômio 0x1021, valor inicial 0, bit a bit. */
    static int crc16(byte[] dados) {
        int crc = 0;
        for (byte b : dados) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                crc = ((crc & 0x8000) != 0) ? ((crc << 1) ^ 0x1021) : (crc << 1);
                crc &= 0xffff;
            }
        }
        return crc;
    }

    static byte[] compactar(byte[] dados) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            DeflaterOutputStream z = new DeflaterOutputStream(out, new Deflater(Deflater.BEST_COMPRESSION));
            z.write(dados);
            z.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static byte[] descompactar(byte[] dados) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(dados));
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            return dados;
        }
        return out.toByteArray();
    }

    private void manter(byte[] buf, int desde) {
        pendente.reset();
        pendente.write(buf, desde, buf.length - desde);
    }

    private static int indice(byte[] buf, byte[] alvo, int desde) {
        for (int i = Math.max(0, desde); i <= buf.length - alvo.length; i++) {
            int j = 0;
            while (j < alvo.length && buf[i + j] == alvo[j]) {
                j++;
            }
            if (j == alvo.length) {
                return i;
            }
        }
        return -1;
    }
}
