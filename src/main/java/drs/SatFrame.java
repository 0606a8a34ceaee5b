/*
 * One DRS frame, used in both directions. When receiving, the reader stores header bytes in raw
 * and moves state along. isValid() then parses raw into headers and edcLength, the content goes
 * into body, and decompress() can inflate it. When sending, the constructor sets code, body is
 * filled, and toBytes() adds edc-word and writes the frame. headers is shared by both paths and
 * keeps the order in which keys were added.
 */
package drs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.InflaterInputStream;

/**
 * Quadro DRS: "smx\r\n", linhas "nome: valor\r\n", "\r\n\r\n" e o conteúdo. O cabeçalho code
 * nomeia a função SAT, content-size dá o tamanho do conteúdo e edc-word o seu CRC-16.
 */
public final class SatFrame {

    public ParserState state = ParserState.VOID;
    /** Bytes do cabeçalho recebidos até aqui. */
    public final ByteArrayOutputStream raw = new ByteArrayOutputStream();
    public int count;
    /** Quebras de linha consecutivas no cabeçalho. */
    public int lines;
    /**
     * Not final, because decompress() replaces it with the inflated content.
     */
    public ByteArrayOutputStream body = new ByteArrayOutputStream();
    /**
     * Insertion order decides the order of header lines in toBytes(). A frame built with a code
     * therefore writes "code" first.
     */
    public final Map<String, String> headers = new LinkedHashMap<String, String>();
    /** Tamanho do conteúdo anunciado em content-size. */
    public long edcLength;

    public SatFrame() {
    }

    public SatFrame(String code) {
        headers.put("code", code);
    }

    /** Volta ao início do reconhecimento; cabeçalhos e conteúdo já lidos ficam. */
    public void reset() {
        state = ParserState.VOID;
        raw.reset();
        count = 0;
        lines = 0;
    }

    /**
     * Lê os cabeçalhos de raw; válido quando começa por "smx" e traz code e edc-word. Guarda em
     * edcLength o content-size (0 quando ausente).
     */
    public boolean isValid() {
        String text = new String(raw.toByteArray(), StandardCharsets.UTF_8);
        // split drops trailing empty strings. The first line must be exactly "smx", with no spaces
        // around it.
        String[] linhas = text.split("\r\n");
        if (linhas.length == 0 || !linhas[0].equals("smx")) {
            return false;
        }
        // Headers are only cleared after the "smx" check passes, so a raw buffer without it leaves
        // the earlier headers in place.
        headers.clear();
        for (int i = 1; i < linhas.length; i++) {
            // Lines with no colon, or with the colon first, are skipped. The split is at the first
            // colon, so "content-size: 12" gives key "content-size" and value "12", and values may
            // contain colons.
            int sep = linhas[i].indexOf(':');
            if (sep > 0) {
                headers.put(linhas[i].substring(0, sep).trim(), linhas[i].substring(sep + 1).trim());
            }
        }
        try {
            String size = headers.get("content-size");
            // A content-size that is not a number makes the frame invalid and leaves edcLength as
            // it was.
            edcLength = (size == null) ? 0 : Long.parseLong(size);
        } catch (NumberFormatException e) {
            return false;
        }
        // content-size is optional, but code and edc-word are both required.
        return headers.containsKey("code") && headers.containsKey("edc-word");
    }

    /** Descompacta (zlib) o conteúdo. */
    public void decompress() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(body.toByteArray()));
            byte[] buf = new byte[4 * 1024];
            int n;
            // The loop stops when read returns -1 at the end of the inflated data.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
        } catch (IOException e) {
            // If inflating fails, body keeps its original compressed bytes.
            return;
        }
        body = out;
    }

    /** Quadro pronto para envio, com edc-word calculado sobre o conteúdo. */
    public byte[] toBytes() {
        byte[] content = body.toByteArray();
        // edc-word is recomputed from the current body on every call, replacing any earlier value.
        headers.put("edc-word", Integer.toString(Crc16.compute(content)));
        StringBuilder sb = new StringBuilder("smx\r\n");
        for (Map.Entry<String, String> h : headers.entrySet()) {
            sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        // The last header already ends in CRLF, so the head ends with three CRLFs. With code "x"
        // it reads "smx\r\ncode: x\r\nedc-word: N\r\n\r\n\r\n", and then the content follows.
        sb.append("\r\n\r\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = sb.toString().getBytes(StandardCharsets.UTF_8);
        out.write(head, 0, head.length);
        out.write(content, 0, content.length);
        return out.toByteArray();
    }
}
