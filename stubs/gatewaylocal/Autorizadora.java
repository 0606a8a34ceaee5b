// Part of the local gateway stand-in (see GatewayLocal): the documents it has received and the
// rules it applies to them. Each answer is computed from the request and from what was received
// before (issued documents by access key, voided number ranges, discarded numbers, imported CF-e).
package gatewaylocal;

import org.w3c.dom.Element;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rules, with the status code each failure gives:
 * <ul>
 * <li>NFC-e (root NFe): the emitter CNPJ must have 14 digits (207); serie and nNF must be numbers
 * (215); the access key is the one in infNFe/@Id ("NFe" + 44 digits), whose check digit (modulus
 * 11) must be right (236), or, without an Id, the key computed from ide and emit; a key already
 * authorized is a duplicate (204); the same CNPJ, serie and number under another key too (539); a
 * number inside a voided range is refused (206). Accepted: 100, with a protocol number.</li>
 * <li>Cancellation (event 110111): the NFC-e must be known (217) and not cancelled yet (218); a
 * protocol given must be the authorization protocol (222). Accepted: 101 (135 on the REST API).</li>
 * <li>Discard (DescartarDocumento): serie and number must be numbers (215); the number must not be
 * one of an authorized NFC-e of the emitter (241), a cancelled one (218), inside a voided range (206)
 * or discarded before (204). Accepted: 100, naming what was discarded.</li>
 * <li>Voiding a range: numbers, first not above last (215); the emitter CNPJ when given (207); no
 * issued NFC-e inside (241) and no overlap with a voided range (256). Accepted: 102.</li>
 * <li>CF-e upload: infCFe/@Id must be "CFe" + 44 digits with the right check digit (173). Accepted: 100.</li>
 * <li>NFS-e (root Envio, ModeloDocumento NFSe): the provider CNPJ must have 14 digits (207) and
 * RPSNumero a number (215); an RPS already received is a duplicate (204). Accepted: 100.</li>
 * </ul>
 */
final class Autorizadora {

    static final DateTimeFormatter DATA_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

    /** One document received: NFC-e, NFS-e or CF-e. */
    static final class Registro {
        String modelo;
        String chave;
        String cliente;
        String cnpj;
        String serie = "";
        long numero;
        String tpAmb = "";
        String versao = "";
        String dhEmi = "";
        String destDoc = "";
        String destNome = "";
        String vNF = "";
        String protocolo = "";
        String dhAut = "";
        String digest = "";
        String xmlAutorizado = "";
        int situacao;
        String protocoloCanc = "";
        String dhCanc = "";
        String justificativaCanc = "";
        String xmlCanc = "";
    }

    /** A voided number range; cnpj is null when it came from the REST API (known by client). */
    static final class Inutilizacao {
        String cliente;
        String cnpj;
        String serie;
        long inicial;
        long finalFaixa;
        String protocolo;
        String dh;
        String xml;
    }

    static final class Resultado {
        final int codigo;
        final String descricao;
        Registro registro;
        Inutilizacao inutilizacao;

        Resultado(int codigo, String descricao) {
            this.codigo = codigo;
            this.descricao = descricao;
        }
    }

    /** What the gateway publishes in its query replies: its own settings. */
    final String ntEmVigor = "4.00";
    final String versaoQRCode = "2";
    final String serieContingencia = "N";
    final LocalDate validadeCertificado = LocalDate.now().plusDays(365);

    private final Map<String, Registro> documentos = new LinkedHashMap<>();
    private final List<Inutilizacao> inutilizacoes = new ArrayList<>();
    private final Set<String> descartes = new HashSet<>();
    private long sequencia = 0;

    static String agora() {
        return OffsetDateTime.now().withNano(0).format(DATA_HORA);
    }

    private String novoProtocolo(String cUF) {
        sequencia++;
        String uf = (cUF + "00").substring(0, 2);
        String ano = String.valueOf(LocalDate.now().getYear()).substring(2);
        return "1" + uf + ano + String.format("%010d", sequencia);
    }

    /** Modulus-11 check digit of the first 43 digits of an access key. */
    static int digitoVerificador(String chave43) {
        int soma = 0;
        int peso = 2;
        for (int i = chave43.length() - 1; i >= 0; i--) {
            soma += (chave43.charAt(i) - '0') * peso;
            peso = peso == 9 ? 2 : peso + 1;
        }
        int resto = soma % 11;
        return resto < 2 ? 0 : 11 - resto;
    }

    /** A serie as compared: without leading zeros. */
    static String serie(String texto) {
        return texto.trim().replaceFirst("^0+(?=.)", "");
    }

    static boolean chaveValida(String chave) {
        return chave.matches("\\d{44}") && digitoVerificador(chave.substring(0, 43)) == chave.charAt(43) - '0';
    }

    private static String numeros(String texto, int tamanho) {
        String s = texto.replaceAll("\\D", "");
        if (s.length() > tamanho) {
            s = s.substring(s.length() - tamanho);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < tamanho; i++) {
            sb.append('0');
        }
        return sb.append(s).toString();
    }

    private static String sha1Base64(String texto) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-1").digest(texto.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(h);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean mesmoEmitente(String cnpj, String cliente, String outroCnpj, String outroCliente) {
        if (cnpj != null && outroCnpj != null) {
            return cnpj.equals(outroCnpj);
        }
        return cliente != null && cliente.equals(outroCliente);
    }

    private Inutilizacao faixaInutilizada(String cnpj, String cliente, String serie, long numero) {
        for (Inutilizacao i : inutilizacoes) {
            if (i.serie.equals(serie) && numero >= i.inicial && numero <= i.finalFaixa
                    && mesmoEmitente(i.cnpj, i.cliente, cnpj, cliente)) {
                return i;
            }
        }
        return null;
    }

    /** An NFC-e of the emitter in the serie whose number lies from inicial to fim, or null. */
    private Registro notaNaFaixa(String cnpj, String cliente, String serie, long inicial, long fim) {
        for (Registro r : documentos.values()) {
            if ("NFCe".equals(r.modelo) && r.serie.equals(serie) && r.numero >= inicial && r.numero <= fim
                    && mesmoEmitente(cnpj, cliente, r.cnpj, r.cliente)) {
                return r;
            }
        }
        return null;
    }

    /* ---------------------------------------------------------------- NFC-e */

    synchronized Resultado autorizarNFCe(String texto, String cliente) {
        Element nfe;
        try {
            nfe = Xml.ler(texto);
        } catch (Exception e) {
            return new Resultado(215, "Rejeicao: Falha no Schema XML");
        }
        Element inf = Xml.filho(nfe, "infNFe");
        Element ide = Xml.filho(inf, "ide");
        Element emit = Xml.filho(inf, "emit");
        if (inf == null || ide == null) {
            return new Resultado(215, "Rejeicao: Falha no Schema XML");
        }
        String cnpj = Xml.texto(emit, "CNPJ");
        if (!cnpj.matches("\\d{14}")) {
            return new Resultado(207, "Rejeicao: CNPJ do emitente invalido");
        }
        String serieTxt = Xml.texto(ide, "serie");
        String nNF = Xml.texto(ide, "nNF");
        // Leading zeros and an nNF of 0 pass this check. The SEFAZ schema allows neither: serie
        // must be 0 to 999 and nNF 1 to 999999999, both written without leading zeros.
        if (!serieTxt.matches("\\d{1,3}") || !nNF.matches("\\d{1,9}")) {
            return new Resultado(215, "Rejeicao: Falha no Schema XML");
        }
        String cUF = Xml.texto(ide, "cUF");
        // dhEmi is kept as given and never compared with the time of receipt. SEFAZ rejects an
        // NF-e dated after its receipt, and an NFC-e issued too long before it.
        String dhEmi = Xml.texto(ide, "dhEmi");

        String id = inf.getAttribute("Id");
        String chave;
        // When an Id is given, only its check digit is tested. A key whose digits disagree with
        // cUF, the CNPJ, serie or nNF in ide and emit is therefore still authorized, whereas SEFAZ
        // rejects an Id that is not the concatenation of those fields.
        if (id.matches("NFe\\d{44}")) {
            chave = id.substring(3);
            if (!chaveValida(chave)) {
                return new Resultado(236, "Rejeicao: Chave de Acesso com digito verificador invalido");
            }
        } else {
            String aamm = dhEmi.length() >= 7 ? dhEmi.substring(2, 4) + dhEmi.substring(5, 7) : "";
            String base = numeros(cUF, 2) + numeros(aamm, 4) + cnpj + numeros(Xml.texto(ide, "mod"), 2)
                    + numeros(serieTxt, 3) + numeros(nNF, 9) + numeros(Xml.texto(ide, "tpEmis"), 1)
                    + numeros(Xml.texto(ide, "cNF"), 8);
            chave = base + digitoVerificador(base);
        }

        if (documentos.containsKey(chave)) {
            return new Resultado(204, "Rejeicao: Duplicidade de NF-e");
        }
        String serie = serie(serieTxt);
        long numero = Long.parseLong(nNF);
        for (Registro r : documentos.values()) {
            if ("NFCe".equals(r.modelo) && cnpj.equals(r.cnpj) && r.serie.equals(serie) && r.numero == numero) {
                return new Resultado(539, "Rejeicao: Duplicidade de NF-e com diferenca na Chave de Acesso");
            }
        }
        if (faixaInutilizada(cnpj, cliente, serie, numero) != null) {
            return new Resultado(206, "Rejeicao: NF-e ja esta inutilizada na Base de dados da SEFAZ");
        }

        Registro r = new Registro();
        r.modelo = "NFCe";
        r.chave = chave;
        r.cliente = cliente;
        r.cnpj = cnpj;
        r.serie = serie;
        r.numero = numero;
        r.tpAmb = Xml.texto(ide, "tpAmb");
        r.versao = inf.getAttribute("versao");
        r.dhEmi = dhEmi;
        Element dest = Xml.filho(inf, "dest");
        if (dest != null) {
            r.destDoc = Xml.texto(dest, "CNPJ").isEmpty() ? Xml.texto(dest, "CPF") : Xml.texto(dest, "CNPJ");
            r.destNome = Xml.texto(dest, "xNome");
        }
        r.vNF = Xml.valor(Xml.filho(inf, "total"), "vNF");
        String digest = Xml.valor(Xml.filho(nfe, "Signature"), "DigestValue");
        // An NF-e with no Signature is accepted here and gets the SHA-1 of its text as digVal.
        // SEFAZ rejects an unsigned NF-e and takes digVal from the signature's DigestValue.
        r.digest = digest.isEmpty() ? sha1Base64(Xml.semDeclaracao(texto)) : digest;
        r.protocolo = novoProtocolo(cUF);
        r.dhAut = agora();
        r.situacao = 100;
        r.xmlAutorizado = "<nfeProc xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"" + Xml.esc(r.versao) + "\">"
                + Xml.semDeclaracao(texto)
                + "<protNFe versao=\"" + Xml.esc(r.versao) + "\"><infProt>"
                + Xml.tag("tpAmb", r.tpAmb) + Xml.tag("verAplic", "GatewayLocal") + Xml.tag("chNFe", chave)
                + Xml.tag("dhRecbto", r.dhAut) + Xml.tag("nProt", r.protocolo) + Xml.tag("digVal", r.digest)
                + Xml.tag("cStat", "100") + Xml.tag("xMotivo", "Autorizado o uso da NF-e")
                + "</infProt></protNFe></nfeProc>";
        documentos.put(chave, r);

        Resultado res = new Resultado(100, "Autorizado o uso da NFC-e");
        res.registro = r;
        return res;
    }

    /**
     * Cancels an NFC-e, found by key or, without one, by CNPJ, serie and number. Protocol may be
     * empty (not checked then).
     */
    synchronized Resultado cancelar(String chave, String cnpj, String serie, String numero, String protocolo,
            String justificativa, String cliente, int codigoAceito) {
        Registro r = documentos.get(chave);
        if (r == null && chave.isEmpty()) {
            for (Registro d : documentos.values()) {
                if ("NFCe".equals(d.modelo) && d.cnpj.equals(cnpj) && d.serie.equals(serie(serie))
                        && String.valueOf(d.numero).equals(numero.replaceFirst("^0+(?=\\d)", ""))) {
                    r = d;
                }
            }
        }
        if (r == null || !"NFCe".equals(r.modelo) || (cliente != null && cnpj == null && !cliente.equals(r.cliente))) {
            return new Resultado(217, "Rejeicao: NF-e nao consta na base de dados da SEFAZ");
        }
        if (r.situacao == 101) {
            Resultado res = new Resultado(218, "Rejeicao: NF-e ja esta cancelada na base de dados da SEFAZ");
            res.registro = r;
            return res;
        }
        // The justification is stored without a length check, and no time limit after
        // authorization applies. SEFAZ refuses a cancellation event whose xJust is shorter than 15
        // characters, or one sent after the state's deadline for cancelling an NFC-e.
        if (!protocolo.isEmpty() && !protocolo.equals(r.protocolo)) {
            return new Resultado(222, "Rejeicao: Protocolo de Autorizacao de Uso difere do cadastrado");
        }
        r.situacao = 101;
        r.protocoloCanc = novoProtocolo(r.chave.substring(0, 2));
        r.dhCanc = agora();
        r.justificativaCanc = justificativa;
        r.xmlCanc = "<procEventoNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"1.00\"><retEvento versao=\"1.00\"><infEvento>"
                + Xml.tag("tpAmb", r.tpAmb) + Xml.tag("verAplic", "GatewayLocal") + Xml.tag("cStat", "135")
                + Xml.tag("xMotivo", "Evento registrado e vinculado a NF-e") + Xml.tag("chNFe", r.chave)
                + Xml.tag("tpEvento", "110111") + Xml.tag("xEvento", "Cancelamento") + Xml.tag("nSeqEvento", "1")
                + Xml.tag("xJust", justificativa) + Xml.tag("dhRegEvento", r.dhCanc) + Xml.tag("nProt", r.protocoloCanc)
                + "</infEvento></retEvento></procEventoNFe>";
        Resultado res = new Resultado(codigoAceito, codigoAceito == 101 ? "Cancelamento de NFC-e homologado"
                : "Evento registrado e vinculado a NF-e");
        res.registro = r;
        return res;
    }

    /** Voids a number range; cnpj null means the emitter is known by the client (REST). */
    synchronized Resultado inutilizar(String cnpj, String cliente, String serieTxt, String inicialTxt, String finalTxt,
            String justificativa, String tpAmb) {
        // The justification is never checked here, while SEFAZ refuses an inutilização request
        // whose xJust is shorter than 15 characters.
        if (cnpj != null && !cnpj.matches("\\d{14}")) {
            return new Resultado(207, "Rejeicao: CNPJ do emitente invalido");
        }
        if (!serieTxt.matches("\\d{1,3}") || !inicialTxt.matches("\\d{1,9}") || !finalTxt.matches("\\d{1,9}")
                || Long.parseLong(inicialTxt) > Long.parseLong(finalTxt)) {
            return new Resultado(215, "Rejeicao: Falha no Schema XML");
        }
        String serie = serie(serieTxt);
        long inicial = Long.parseLong(inicialTxt);
        long fim = Long.parseLong(finalTxt);
        if (notaNaFaixa(cnpj, cliente, serie, inicial, fim) != null) {
            return new Resultado(241, "Rejeicao: Um numero da faixa ja foi utilizado");
        }
        for (Inutilizacao i : inutilizacoes) {
            if (i.serie.equals(serie) && inicial <= i.finalFaixa && fim >= i.inicial && mesmoEmitente(cnpj, cliente, i.cnpj, i.cliente)) {
                return new Resultado(256, "Rejeicao: Uma NF-e da faixa ja esta inutilizada na Base de dados da SEFAZ");
            }
        }
        Inutilizacao i = new Inutilizacao();
        i.cliente = cliente;
        i.cnpj = cnpj;
        i.serie = serie;
        i.inicial = inicial;
        i.finalFaixa = fim;
        i.protocolo = novoProtocolo("00");
        i.dh = agora();
        i.xml = "<procInutNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"4.00\"><retInutNFe versao=\"4.00\"><infInut>"
                + Xml.tag("tpAmb", tpAmb) + Xml.tag("verAplic", "GatewayLocal") + Xml.tag("cStat", "102")
                + Xml.tag("xMotivo", "Inutilizacao de numero homologado") + Xml.tag("mod", "65")
                + Xml.tag("serie", serieTxt) + Xml.tag("nNFIni", inicialTxt) + Xml.tag("nNFFin", finalTxt)
                + Xml.tag("xJust", justificativa) + Xml.tag("dhRecbto", i.dh) + Xml.tag("nProt", i.protocolo)
                + "</infInut></retInutNFe></procInutNFe>";
        inutilizacoes.add(i);
        Resultado res = new Resultado(102, "Inutilizacao de numero homologado");
        res.inutilizacao = i;
        return res;
    }

    /**
     * Discards a number (Numero, Serie of a DescartarDocumento) that no document was authorized
     * under, and records it; a substitution discard also names the number that replaces it.
     */
    synchronized Resultado descartar(Element pedido, String cliente) {
        String cnpj = Xml.texto(pedido, "CNPJ_emit");
        String serieTxt = Xml.texto(pedido, "Serie");
        String numeroTxt = Xml.texto(pedido, "Numero");
        String substituta = Xml.texto(pedido, "NumeroSubstituta");
        String serieSubstituta = Xml.texto(pedido, "SerieSubstituta");
        if (!serieTxt.matches("\\d{1,3}") || !numeroTxt.matches("\\d{1,9}")) {
            return new Resultado(215, "Rejeicao: Falha no Schema XML");
        }
        String serie = serie(serieTxt);
        long numero = Long.parseLong(numeroTxt);
        Registro nota = notaNaFaixa(cnpj, cliente, serie, numero, numero);
        if (nota != null) {
            return nota.situacao == 101 ? new Resultado(218, "Rejeicao: NF-e ja esta cancelada na base de dados da SEFAZ")
                    : new Resultado(241, "Rejeicao: Um numero da faixa ja foi utilizado");
        }
        if (faixaInutilizada(cnpj, cliente, serie, numero) != null) {
            return new Resultado(206, "Rejeicao: NF-e ja esta inutilizada na Base de dados da SEFAZ");
        }
        if (!descartes.add(cnpj + "/" + serie + "/" + numero)) {
            return new Resultado(204, "Rejeicao: Duplicidade de descarte do documento");
        }
        return new Resultado(100, "Solicita\u00e7\u00e3o de descarte de documento recebido: NFC-e " + numero + " serie " + serie
                + (substituta.isEmpty() ? "" : ", substituida por " + substituta + " serie " + serieSubstituta));
    }

    /**
     * The documents a query asks for: by key; by issue date range; by number range and serie,
     * where first and last 0 mean the last number issued in the serie. An empty list when none.
     */
    synchronized List<Registro> consultar(String modelo, String cnpj, String chave, String serie, String inicial,
            String fim, String dataInicial, String dataFinal) {
        List<Registro> lista = new ArrayList<>();
        if (!chave.isEmpty()) {
            Registro r = documentos.get(chave);
            if (r != null && r.modelo.equals(modelo)) {
                lista.add(r);
            }
            return lista;
        }
        for (Registro r : documentos.values()) {
            if (!r.modelo.equals(modelo) || (!cnpj.isEmpty() && !cnpj.equals(r.cnpj))) {
                continue;
            }
            if (!dataInicial.isEmpty()) {
                String dh = r.dhEmi.length() >= 19 ? r.dhEmi.substring(0, 19) : r.dhEmi;
                if (dh.compareTo(dataInicial) >= 0 && dh.compareTo(dataFinal.isEmpty() ? "9" : dataFinal) <= 0) {
                    lista.add(r);
                }
            } else if (!serie.isEmpty() && r.serie.equals(serie(serie))) {
                long ini = inicial.matches("\\d+") ? Long.parseLong(inicial) : 0;
                long f = fim.matches("\\d+") ? Long.parseLong(fim) : 0;
                if ((ini == 0 && f == 0) || (r.numero >= ini && r.numero <= f)) {
                    lista.add(r);
                }
            }
        }
        if (!dataInicial.isEmpty() || serie.isEmpty()) {
            return lista;
        }
        boolean ultimo = (!inicial.matches("\\d+") || Long.parseLong(inicial) == 0) && (!fim.matches("\\d+") || Long.parseLong(fim) == 0);
        if (ultimo && !lista.isEmpty()) {
            Registro maior = lista.stream().max(Comparator.comparingLong(r -> r.numero)).get();
            lista.clear();
            lista.add(maior);
        }
        return lista;
    }

    /* ---------------------------------------------------------------- CF-e upload */

    synchronized Resultado importarCFe(String texto, String cliente) {
        Element cfe;
        try {
            cfe = Xml.ler(texto);
        } catch (Exception e) {
            return new Resultado(215, "Rejeicao: Falha no Schema XML");
        }
        Element inf = Xml.filho(cfe, "infCFe");
        String id = inf == null ? "" : inf.getAttribute("Id");
        String chave = id.startsWith("CFe") ? id.substring(3) : "";
        if (!chaveValida(chave)) {
            return new Resultado(173, "Rejeicao: Chave de acesso invalida");
        }
        Registro r = documentos.get(chave);
        if (r == null) {
            r = new Registro();
            r.modelo = "CFe";
            r.chave = chave;
            r.cliente = cliente;
            r.cnpj = Xml.texto(Xml.filho(inf, "emit"), "CNPJ");
            Element ide = Xml.filho(inf, "ide");
            r.numero = Xml.texto(ide, "nCFe").matches("\\d+") ? Long.parseLong(Xml.texto(ide, "nCFe")) : 0;
            r.tpAmb = Xml.texto(ide, "tpAmb");
            r.dhEmi = Xml.texto(ide, "dEmi") + Xml.texto(ide, "hEmi");
            r.situacao = "CFeCanc".equals(Xml.nome(cfe)) ? 101 : 100;
            r.xmlAutorizado = Xml.semDeclaracao(texto);
            documentos.put(chave, r);
        }
        Resultado res = new Resultado(100, "Documento importado com sucesso");
        res.registro = r;
        return res;
    }

    /* ---------------------------------------------------------------- NFS-e */

    synchronized Resultado emitirNFSe(Element envio, String texto, String cliente) {
        String cnpj = Xml.valor(envio, "CNPJ_prest");
        if (!cnpj.matches("\\d{14}")) {
            return new Resultado(207, "Rejeicao: CNPJ do prestador invalido");
        }
        String numero = Xml.valor(envio, "RPSNumero");
        String serie = Xml.valor(envio, "RPSSerie");
        if (!numero.matches("\\d{1,15}")) {
            return new Resultado(215, "Rejeicao: Falha no Schema XML");
        }
        String chave = "NFSe" + cnpj + serie + "-" + numero;
        if (documentos.containsKey(chave)) {
            return new Resultado(204, "Rejeicao: Duplicidade de RPS");
        }
        Registro r = new Registro();
        r.modelo = "NFSe";
        r.chave = chave;
        r.cliente = cliente;
        r.cnpj = cnpj;
        r.serie = serie(serie);
        r.numero = Long.parseLong(numero);
        r.tpAmb = Xml.valor(envio, "tpAmb");
        r.dhEmi = Xml.valor(envio, "dEmis");
        r.destDoc = Xml.valor(envio, "CPFCNPJ_toma");
        r.destNome = Xml.valor(envio, "xNome_toma");
        r.vNF = Xml.valor(envio, "ValorLiquido");
        r.protocolo = novoProtocolo("00");
        r.dhAut = agora();
        r.situacao = 100;
        r.xmlAutorizado = Xml.semDeclaracao(texto);
        documentos.put(chave, r);
        Resultado res = new Resultado(100, "Documento autorizado");
        res.registro = r;
        return res;
    }

    synchronized long diasValidadeCertificado() {
        return ChronoUnit.DAYS.between(LocalDate.now(), validadeCertificado);
    }
}
