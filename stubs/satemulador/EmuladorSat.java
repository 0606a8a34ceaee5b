/*
 * Stand-in for a SAT CF-e device (the fiscal "Sistema Autenticador e Transmissor" box a SAT driver
 * talks to). It is not the device: it keeps the state a SAT keeps (activation code, last session,
 * next CF-e number, last sale) and answers the functions the drivers of this project send
 * (EnviarDadosVenda, CancelarUltimaVenda, ConsultarStatusOperacional), building every reply from
 * its input. Reached through ServidorSat (loopback TCP), UsbSat (the ftdi stand-in) or the
 * dimep.DimepDriver stand-in.
 */
package satemulador;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Núcleo do emulador de SAT. Os retornos seguem o leiaute das funções do SAT: campos separados por
 * '|', [0] sessão, [1] código (06000 venda emitida, 07000 venda cancelada, 10000 status), etc.
 */
public class EmuladorSat {

    /**
     * Layout and software-base versions are fixed strings here, whereas a real SAT reports the
     * versions of the firmware it actually runs.
     */
    private static final String VERSAO_LAYOUT = "0.07";
    private static final String VERSAO_SB = "01.00.00";
    /** Versão informada na resposta ao ping do canal USB. */
    public static final int VERSAO_USB = 1;

    private final String codigoAtivacao;
    private final String numeroSerie;
    private final String cUF;

    // Dados do contribuinte registrados no SAT (o AC informa apenas CNPJ, IE e IM).
    private final String razaoSocial = "CONTRIBUINTE EMULADO";
    private final String nomeFantasia = "CONTRIBUINTE EMULADO";
    private final String logradouro = "RUA DO EMULADOR";
    private final String numero = "1";
    private final String bairro = "CENTRO";
    private final String municipio = "SAO PAULO";
    private final String cep = "01001000";
    private final String cRegTrib = "3";

    private final KeyPair chaves;
    private final Date certificadoEmissao = new Date();
    private final SecureRandom aleatorio = new SecureRandom();

    private int ultimaSessao;
    /**
     * Numbering, last sale and keys live only in this object, so every new instance starts again
     * at CF-e 1 with no sale to cancel, unlike a real SAT, which keeps its CF-e sequence and last
     * sale across restarts.
     */
    private int proximoCFe = 1;
    /** Último CF-e de venda ainda cancelável; null depois do cancelamento. */
    private Document ultimaVenda;
    private String ultimaChave = "";
    private String primeiraChave = "";
    private String dhUltimoCFe = "";
    private long memoriaUsada;

    public EmuladorSat(String codigoAtivacao) {
        this(codigoAtivacao, "000000001", "35");
    }

    /**
     * @param codigoAtivacao código de ativação do SAT
     * @param numeroSerie número de série do SAT (9 dígitos)
     * @param cUF código IBGE da UF
     */
    public EmuladorSat(String codigoAtivacao, String numeroSerie, String cUF) {
        this.codigoAtivacao = codigoAtivacao;
        this.numeroSerie = numeroSerie;
        this.cUF = cUF;
        try {
            // A fresh RSA key pair is made for each instance and no certificate is issued for it,
            // whereas a real SAT signs with the key of the digital certificate installed on it at
            // activation, so signatures from here verify against no real certificate.
            KeyPairGenerator gerador = KeyPairGenerator.getInstance("RSA");
            gerador.initialize(2048);
            chaves = gerador.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized int getUltimaSessao() {
        return ultimaSessao;
    }

    /** Chave (44 dígitos) do último CF-e emitido, venda ou cancelamento. */
    public synchronized String getUltimaChave() {
        return ultimaChave;
    }

    /**
     * Executa um comando no formato do concentrador: "função|sessão|parâmetros...", com as
     * funções 3 (EnviarDadosVenda), 4 (CancelarUltimaVenda) e 7 (ConsultarStatusOperacional).
     */
    public String processarComando(String comando) {
        String[] campos = comando.split("\\|", 2);
        int funcao;
        try {
            funcao = Integer.parseInt(campos[0].trim());
        } catch (NumberFormatException e) {
            funcao = 0;
        }
        String[] args;
        switch (funcao) {
            case 3:
                args = comando.split("\\|", 4);
                if (args.length == 4) {
                    return enviarDadosVenda(sessao(args[1]), args[2], args[3]);
                }
                break;
            case 4:
                args = comando.split("\\|", 5);
                if (args.length == 5) {
                    return cancelarUltimaVenda(sessao(args[1]), args[2], args[3], args[4]);
                }
                break;
            case 7:
                args = comando.split("\\|", 3);
                if (args.length >= 3) {
                    return consultarStatusOperacional(sessao(args[1]), args[2]);
                }
                break;
            // Only functions 3, 4 and 7 are answered; every other function number, including those
            // a real SAT implements, gets the unsupported-function error.
            default:
                args = comando.split("\\|", 3);
                return retornoErro(args.length > 1 ? sessao(args[1]) : 0, funcao, 99, "Função não suportada pelo SAT.");
        }
        return retornoErro(args.length > 1 ? sessao(args[1]) : 0, funcao, 99, "Parâmetros inválidos.");
    }

    private static int sessao(String valor) {
        try {
            return Integer.parseInt(valor.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Retorno de erro: sessão|EEEEE|mensagem|cod|mensagemSEFAZ, EE = função + 3. */
    private static String retornoErro(int sessao, int funcao, int erro, String mensagem) {
        return String.format(Locale.US, "%06d|%02d%03d|%s|0000|", sessao, funcao + 3, erro, mensagem);
    }

    // ------------------------------------------------------------------ ConsultarStatusOperacional

    public synchronized String consultarStatusOperacional(int sessao, String codigo) {
        ultimaSessao = sessao;
        // The activation code is compared without limit on failed attempts; no blocking of the
        // device after wrong codes is done here.
        if (!codigoAtivacao.equals(codigo)) {
            return String.format(Locale.US, "%06d|10001|Código de ativação inválido.|0000|", sessao);
        }
        Calendar vencimento = Calendar.getInstance();
        vencimento.setTime(certificadoEmissao);
        vencimento.add(Calendar.YEAR, 5);
        // Network, battery and memory fields are fixed values, and MT_USADA only sums the XML
        // bytes of CF-e issued by this instance, whereas a real SAT reports its actual LAN
        // configuration, battery level and memory use.
        String[] campos = {
                String.format(Locale.US, "%06d", sessao),
                "10000",
                "Resposta com Sucesso.",
                "0000",
                "",
                numeroSerie,                                   // [5] NSERIE
                "DHCP",                                        // [6] TIPO_LAN
                InetAddress.getLoopbackAddress().getHostAddress(), // [7] LAN_IP
                "00:00:00:00:00:00",                           // [8] LAN_MAC
                "255.0.0.0",                                   // [9] LAN_MASK
                "",                                            // [10] LAN_GW
                "",                                            // [11] LAN_DNS_1
                "",                                            // [12] LAN_DNS_2
                "CONECTADO",                                   // [13] STATUS_LAN
                "ALTO",                                        // [14] NIVEL_BATERIA
                "4 GB",                                        // [15] MT_TOTAL
                memoriaUsada + " Bytes",                       // [16] MT_USADA
                agora("yyyyMMddHHmmss"),                       // [17] DH_ATUAL
                VERSAO_SB,                                     // [18] VER_SB
                VERSAO_LAYOUT,                                 // [19] VER_LAYOUT
                ultimaChave,                                   // [20] ULTIMO_CF-E-SAT
                primeiraChave,                                 // [21] LISTA_INICIAL
                ultimaChave,                                   // [22] LISTA_FINAL
                dhUltimoCFe,                                   // [23] DH_CFe
                "",                                            // [24] DH_ULTIMA
                new SimpleDateFormat("yyyyMMdd", Locale.US).format(certificadoEmissao), // [25] CERT_EMISSAO
                new SimpleDateFormat("yyyyMMdd", Locale.US).format(vencimento.getTime()), // [26] CERT_VENCIMENTO
                "0"                                            // [27] ESTADO_OPERACAO
        };
        return String.join("|", campos);
    }

    // ------------------------------------------------------------------ EnviarDadosVenda

    public synchronized String enviarDadosVenda(int sessao, String codigo, String dadosVenda) {
        ultimaSessao = sessao;
        if (!codigoAtivacao.equals(codigo)) {
            return String.format(Locale.US, "%06d|06001|0000|Código de ativação inválido.||", sessao);
        }
        Document cfe;
        try {
            // The CF-e is built and signed locally only; unlike a real SAT, nothing is queued or
            // sent to SEFAZ, so the reply never reflects a SEFAZ rejection.
            cfe = gerarCFe(ler(dadosVenda, "CFe"));
        } catch (Rejeicao r) {
            return String.format(Locale.US, "%06d|06010|1999|Erro de validação do conteúdo: %s||", sessao, r.getMessage());
        }
        Element inf = filho(cfe.getDocumentElement(), "infCFe");
        Element ide = filho(inf, "ide");
        String chave = inf.getAttribute("Id").substring(3);
        String vCFe = texto(filho(inf, "total"), "vCFe");
        String doc = documentoDestinatario(filho(inf, "dest"));
        String timeStamp = texto(ide, "dEmi") + texto(ide, "hEmi");
        String xml = serializar(cfe);

        ultimaVenda = cfe;
        registrarEmissao(chave, timeStamp, xml);
        return String.format(Locale.US, "%06d|06000|0000|Emitido com sucesso + conteúdo notas.|||%s|%s|CFe%s|%s|%s|%s",
                sessao, base64(xml), timeStamp, chave, vCFe, doc, texto(ide, "assinaturaQRCODE"));
    }

    /**
     * Only the groups and fields checked below cause a rejection; a real SAT validates the whole
     * sale XML against its schema and many more business rules, so input accepted here may still
     * be refused by a device.
     */
    private Document gerarCFe(Document entrada) throws Rejeicao {
        Element infIn = exigir(entrada.getDocumentElement(), "infCFe");
        Element ideIn = exigir(infIn, "ide");
        Element emitIn = exigir(infIn, "emit");
        String cnpjAC = exigirTexto(ideIn, "CNPJ");
        String signAC = exigirTexto(ideIn, "signAC");
        String numeroCaixa = exigirTexto(ideIn, "numeroCaixa");
        String cnpjEmit = exigirTexto(emitIn, "CNPJ");
        // Any 14-digit CNPJ is accepted and signAC is copied without verification, whereas a real
        // SAT rejects a sale whose emitter differs from the contributor registered at activation
        // or whose signAC does not match the AC and emitter CNPJs.
        if (!cnpjEmit.matches("\\d{14}")) {
            throw new Rejeicao("CNPJ do emitente inválido");
        }
        List<Element> dets = filhos(infIn, "det");
        if (dets.isEmpty()) {
            throw new Rejeicao("CF-e sem itens");
        }
        String versaoDadosEnt = infIn.getAttribute("versaoDadosEnt");

        Document doc = novoDocumento();
        Element cfe = doc.createElement("CFe");
        doc.appendChild(cfe);
        Element inf = doc.createElement("infCFe");
        cfe.appendChild(inf);

        Date emissao = new Date();
        String[] ident = identificacao(cnpjEmit, emissao);
        String chave = ident[0];
        inf.setAttribute("Id", "CFe" + chave);
        inf.setAttribute("versao", VERSAO_LAYOUT);
        inf.setAttribute("versaoDadosEnt", versaoDadosEnt.isEmpty() ? VERSAO_LAYOUT : versaoDadosEnt);
        inf.setAttribute("versaoSB", VERSAO_SB.replace(".", "") );

        Element ide = ide(doc, inf, ident, emissao, cnpjAC, signAC, numeroCaixa);
        emitente(doc, inf, cnpjEmit, texto(emitIn, "IE"), texto(emitIn, "IM"), texto(emitIn, "cRegTribISSQN"), texto(emitIn, "indRatISSQN"));

        Element destIn = filho(infIn, "dest");
        inf.appendChild(destIn != null ? doc.importNode(destIn, true) : doc.createElement("dest"));
        Element entregaIn = filho(infIn, "entrega");
        if (entregaIn != null) {
            inf.appendChild(doc.importNode(entregaIn, true));
        }

        // itens
        BigDecimal totProd = BigDecimal.ZERO, totDesc = BigDecimal.ZERO, totOutro = BigDecimal.ZERO, totItens = BigDecimal.ZERO;
        BigDecimal[] totImpostos = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        List<Element> prods = new ArrayList<Element>();
        List<BigDecimal> vItens = new ArrayList<BigDecimal>();
        int n = 0;
        for (Element detIn : dets) {
            n++;
            Element prodIn = exigir(detIn, "prod");
            exigirTexto(prodIn, "cProd");
            exigirTexto(prodIn, "xProd");
            BigDecimal qCom = decimal(exigirTexto(prodIn, "qCom"), "qCom");
            BigDecimal vUnCom = decimal(exigirTexto(prodIn, "vUnCom"), "vUnCom");
            RoundingMode regra = "T".equals(texto(prodIn, "indRegra")) ? RoundingMode.DOWN : RoundingMode.HALF_UP;
            BigDecimal vProd = qCom.multiply(vUnCom).setScale(2, regra);
            BigDecimal vDesc = decimalOuZero(texto(prodIn, "vDesc"), "vDesc");
            BigDecimal vOutro = decimalOuZero(texto(prodIn, "vOutro"), "vOutro");
            BigDecimal vItem = vProd.subtract(vDesc).add(vOutro);
            if (vItem.signum() < 0) {
                throw new Rejeicao("valor do item " + n + " negativo");
            }

            Element det = doc.createElement("det");
            String nItem = detIn.getAttribute("nItem");
            det.setAttribute("nItem", nItem.isEmpty() ? String.valueOf(n) : nItem);
            inf.appendChild(det);
            Element prod = doc.createElement("prod");
            det.appendChild(prod);
            for (Node c = prodIn.getFirstChild(); c != null; c = c.getNextSibling()) {
                if (c.getNodeType() == Node.ELEMENT_NODE) {
                    prod.appendChild(doc.importNode(c, true));
                    if (c.getNodeName().equals("vUnCom")) {
                        adicionar(doc, prod, "vProd", valor(vProd));
                    }
                }
            }
            adicionar(doc, prod, "vItem", valor(vItem));
            prods.add(prod);
            vItens.add(vItem);

            Element impostoIn = filho(detIn, "imposto");
            if (impostoIn != null) {
                Element imposto = (Element) doc.importNode(impostoIn, true);
                det.appendChild(imposto);
                calcularImpostos(doc, imposto, vItem, qCom, totImpostos);
            }
            Element infAdProd = filho(detIn, "infAdProd");
            if (infAdProd != null) {
                det.appendChild(doc.importNode(infAdProd, true));
            }
            totProd = totProd.add(vProd);
            totDesc = totDesc.add(vDesc);
            totOutro = totOutro.add(vOutro);
            totItens = totItens.add(vItem);
        }

        // desconto ou acréscimo sobre o subtotal, rateado entre os itens
        Element totalIn = filho(infIn, "total");
        Element descAcrIn = totalIn == null ? null : filho(totalIn, "DescAcrEntr");
        BigDecimal vDescSubtot = descAcrIn == null ? BigDecimal.ZERO : decimalOuZero(texto(descAcrIn, "vDescSubtot"), "vDescSubtot");
        BigDecimal vAcresSubtot = descAcrIn == null ? BigDecimal.ZERO : decimalOuZero(texto(descAcrIn, "vAcresSubtot"), "vAcresSubtot");
        ratear(doc, prods, vItens, totItens, vDescSubtot, "vRatDesc");
        ratear(doc, prods, vItens, totItens, vAcresSubtot, "vRatAcr");
        BigDecimal vCFe = totItens.subtract(vDescSubtot).add(vAcresSubtot);
        if (vCFe.signum() < 0) {
            throw new Rejeicao("valor total negativo");
        }

        Element total = doc.createElement("total");
        inf.appendChild(total);
        Element icmsTot = doc.createElement("ICMSTot");
        total.appendChild(icmsTot);
        adicionar(doc, icmsTot, "vICMS", valor(totImpostos[0]));
        adicionar(doc, icmsTot, "vProd", valor(totProd));
        adicionar(doc, icmsTot, "vDesc", valor(totDesc));
        adicionar(doc, icmsTot, "vPIS", valor(totImpostos[1]));
        adicionar(doc, icmsTot, "vCOFINS", valor(totImpostos[2]));
        adicionar(doc, icmsTot, "vPISST", valor(totImpostos[3]));
        adicionar(doc, icmsTot, "vCOFINSST", valor(totImpostos[4]));
        adicionar(doc, icmsTot, "vOutro", valor(totOutro));
        adicionar(doc, total, "vCFe", valor(vCFe));
        if (descAcrIn != null) {
            total.appendChild(doc.importNode(descAcrIn, true));
        }
        String lei12741 = totalIn == null ? null : texto(totalIn, "vCFeLei12741");
        if (lei12741 != null) {
            adicionar(doc, total, "vCFeLei12741", lei12741);
        }

        // pagamentos
        Element pgtoIn = exigir(infIn, "pgto");
        List<Element> mps = filhos(pgtoIn, "MP");
        if (mps.isEmpty()) {
            throw new Rejeicao("CF-e sem meio de pagamento");
        }
        Element pgto = doc.createElement("pgto");
        inf.appendChild(pgto);
        BigDecimal pago = BigDecimal.ZERO;
        for (Element mp : mps) {
            exigirTexto(mp, "cMP");
            pago = pago.add(decimal(exigirTexto(mp, "vMP"), "vMP"));
            pgto.appendChild(doc.importNode(mp, true));
        }
        if (pago.compareTo(vCFe) < 0) {
            throw new Rejeicao("valor dos pagamentos inferior ao total do CF-e");
        }
        adicionar(doc, pgto, "vTroco", valor(pago.subtract(vCFe)));

        Element infAdicIn = filho(infIn, "infAdic");
        inf.appendChild(infAdicIn != null ? doc.importNode(infAdicIn, true) : doc.createElement("infAdic"));

        String destDoc = documentoDestinatario(filho(inf, "dest"));
        // The QR-code signature uses this instance's own key, so it cannot be validated by SEFAZ
        // or by tools that check it against a real SAT certificate.
        filho(ide, "assinaturaQRCODE").setTextContent(
                assinar(chave + ident[3] + ident[4] + valor(vCFe) + destDoc + signAC));
        return doc;
    }

    /** ICMS (pICMS em %), PIS e COFINS (pPIS/pCOFINS como fração, ou qBCProd x vAliqProd). */
    private void calcularImpostos(Document doc, Element imposto, BigDecimal vItem, BigDecimal qCom, BigDecimal[] tot) throws Rejeicao {
        String[][] grupos = {{"ICMS", "ICMS", "0"}, {"PIS", "PIS", "1"}, {"COFINS", "COFINS", "2"}, {"PISST", "PIS", "3"}, {"COFINSST", "COFINS", "4"}};
        for (String[] g : grupos) {
            Element grupo = filho(imposto, g[0]);
            if (grupo == null) {
                continue;
            }
            // ICMS, PIS e COFINS trazem um subgrupo (ICMS00, PISAliq...); PISST e COFINSST não
            Element alvo = g[0].endsWith("ST") ? grupo : primeiroFilho(grupo);
            if (alvo == null) {
                continue;
            }
            BigDecimal v = calcularGrupo(doc, alvo, g[1], vItem, qCom);
            int i = Integer.parseInt(g[2]);
            tot[i] = tot[i].add(v);
        }
    }

    private BigDecimal calcularGrupo(Document doc, Element alvo, String tributo, BigDecimal vItem, BigDecimal qCom) throws Rejeicao {
        Element aliquota = filho(alvo, "p" + tributo);
        Element aliqProd = filho(alvo, "vAliqProd");
        BigDecimal v;
        if (aliquota != null) {
            BigDecimal p = decimal(aliquota.getTextContent().trim(), "p" + tributo);
            if (tributo.equals("ICMS")) {
                v = vItem.multiply(p).divide(new BigDecimal(100));
            } else {
                BigDecimal base = vItem;
                Element vBC = filho(alvo, "vBC");
                if (vBC == null) {
                    vBC = doc.createElement("vBC");
                    vBC.setTextContent(valor(vItem));
                    alvo.insertBefore(vBC, aliquota);
                } else {
                    base = decimal(vBC.getTextContent().trim(), "vBC");
                }
                v = base.multiply(p);
            }
        } else if (aliqProd != null) {
            Element qBC = filho(alvo, "qBCProd");
            BigDecimal q = qCom;
            if (qBC == null) {
                qBC = doc.createElement("qBCProd");
                qBC.setTextContent(qCom.toPlainString());
                alvo.insertBefore(qBC, aliqProd);
            } else {
                q = decimal(qBC.getTextContent().trim(), "qBCProd");
            }
            v = q.multiply(decimal(aliqProd.getTextContent().trim(), "vAliqProd"));
        } else {
            return BigDecimal.ZERO;
        }
        v = v.setScale(2, RoundingMode.HALF_UP);
        adicionar(doc, alvo, "v" + tributo, valor(v));
        return v;
    }

    private static void ratear(Document doc, List<Element> prods, List<BigDecimal> vItens, BigDecimal totItens, BigDecimal valor, String tag) {
        if (valor.signum() <= 0 || totItens.signum() <= 0) {
            return;
        }
        BigDecimal restante = valor;
        for (int i = 0; i < prods.size(); i++) {
            BigDecimal parte = (i == prods.size() - 1) ? restante
                    : valor.multiply(vItens.get(i)).divide(totItens, 2, RoundingMode.HALF_UP);
            restante = restante.subtract(parte);
            adicionar(doc, prods.get(i), tag, valor(parte));
        }
    }

    // ------------------------------------------------------------------ CancelarUltimaVenda

    public synchronized String cancelarUltimaVenda(int sessao, String codigo, String chave, String dadosCancelamento) {
        ultimaSessao = sessao;
        if (!codigoAtivacao.equals(codigo)) {
            return String.format(Locale.US, "%06d|07001|0000|Código de ativação inválido.||", sessao);
        }
        Document canc;
        try {
            canc = gerarCFeCanc(chave, ler(dadosCancelamento, "CFeCanc"));
        } catch (Rejeicao r) {
            return String.format(Locale.US, "%06d|07007|1999|Erro de validação do conteúdo: %s||", sessao, r.getMessage());
        }
        Element inf = filho(canc.getDocumentElement(), "infCFe");
        Element ide = filho(inf, "ide");
        String novaChave = inf.getAttribute("Id").substring(3);
        String vCFe = texto(filho(inf, "total"), "vCFe");
        String doc = documentoDestinatario(filho(inf, "dest"));
        String timeStamp = texto(ide, "dEmi") + texto(ide, "hEmi");
        String xml = serializar(canc);

        ultimaVenda = null;
        registrarEmissao(novaChave, timeStamp, xml);
        return String.format(Locale.US, "%06d|07000|0000|Cupom cancelado com sucesso + conteúdo CF-e-SAT cancelado.|||%s|%s|CFe%s|%s|%s|%s",
                sessao, base64(xml), timeStamp, novaChave, vCFe, doc, texto(ide, "assinaturaQRCODE"));
    }

    private Document gerarCFeCanc(String chave, Document entrada) throws Rejeicao {
        Element infIn = exigir(entrada.getDocumentElement(), "infCFe");
        String chCanc = infIn.getAttribute("chCanc");
        Element ideIn = exigir(infIn, "ide");
        String cnpjAC = exigirTexto(ideIn, "CNPJ");
        String signAC = exigirTexto(ideIn, "signAC");
        String numeroCaixa = exigirTexto(ideIn, "numeroCaixa");
        // Only the presence of a last sale is checked; there is no time limit, whereas a real SAT
        // refuses to cancel a sale more than thirty minutes after it was issued.
        if (ultimaVenda == null) {
            throw new Rejeicao("não há venda a cancelar");
        }
        Element infVenda = filho(ultimaVenda.getDocumentElement(), "infCFe");
        String chaveVenda = infVenda.getAttribute("Id");
        if (!chaveVenda.equals(chCanc) || (chave != null && !chave.isEmpty() && !chaveVenda.equals(chave))) {
            throw new Rejeicao("a chave informada não é a do último CF-e de venda (" + chaveVenda + ")");
        }
        Element ideVenda = filho(infVenda, "ide");
        Element emitVenda = filho(infVenda, "emit");

        Document doc = novoDocumento();
        Element raiz = doc.createElement("CFeCanc");
        doc.appendChild(raiz);
        Element inf = doc.createElement("infCFe");
        raiz.appendChild(inf);

        Date emissao = new Date();
        String[] ident = identificacao(texto(emitVenda, "CNPJ"), emissao);
        inf.setAttribute("Id", "CFe" + ident[0]);
        inf.setAttribute("chCanc", chaveVenda);
        inf.setAttribute("versao", VERSAO_LAYOUT);
        adicionar(doc, inf, "dEmi", texto(ideVenda, "dEmi"));
        adicionar(doc, inf, "hEmi", texto(ideVenda, "hEmi"));
        Element ide = ide(doc, inf, ident, emissao, cnpjAC, signAC, numeroCaixa);
        // Emitter name and address come from the fixed contributor data of this class, not from
        // the sale being cancelled.
        emitente(doc, inf, texto(emitVenda, "CNPJ"), texto(emitVenda, "IE"), texto(emitVenda, "IM"), null, null);
        inf.appendChild(doc.importNode(filho(infVenda, "dest"), true));
        Element total = doc.createElement("total");
        inf.appendChild(total);
        String vCFe = texto(filho(infVenda, "total"), "vCFe");
        adicionar(doc, total, "vCFe", vCFe);
        Element infAdicIn = filho(infIn, "infAdic");
        inf.appendChild(infAdicIn != null ? doc.importNode(infAdicIn, true) : doc.createElement("infAdic"));

        String destDoc = documentoDestinatario(filho(inf, "dest"));
        filho(ide, "assinaturaQRCODE").setTextContent(assinar(ident[0] + ident[3] + ident[4] + vCFe + destDoc + signAC));
        return doc;
    }

    // ------------------------------------------------------------------ partes comuns do CF-e

    /**
     * Numera o CF-e com o próximo número e monta a chave de acesso: cUF, AAMM, CNPJ do emitente, modelo 59,
     * série do SAT, nCFe, cNF e o dígito verificador (módulo 11).
     *
     * @return chave, nCFe, cNF, dEmi, hEmi
     */
    private String[] identificacao(String cnpjEmit, Date emissao) {
        String nCFe = String.format(Locale.US, "%06d", proximoCFe);
        // cNF is drawn at random for each CF-e, so two runs never give the same access key even
        // for identical input.
        String cNF = String.format(Locale.US, "%06d", aleatorio.nextInt(1000000));
        String aamm = new SimpleDateFormat("yyMM", Locale.US).format(emissao);
        String semDv = cUF + aamm + cnpjEmit + "59" + numeroSerie + nCFe + cNF;
        String chave = semDv + digitoVerificador(semDv);
        return new String[]{chave, nCFe, cNF,
                new SimpleDateFormat("yyyyMMdd", Locale.US).format(emissao),
                new SimpleDateFormat("HHmmss", Locale.US).format(emissao)};
    }

    /** Dígito verificador módulo 11 com pesos 2 a 9 da direita para a esquerda. */
    private static int digitoVerificador(String digitos) {
        int soma = 0;
        int peso = 2;
        for (int i = digitos.length() - 1; i >= 0; i--) {
            soma += (digitos.charAt(i) - '0') * peso;
            peso = (peso == 9) ? 2 : peso + 1;
        }
        int resto = soma % 11;
        return (resto == 0 || resto == 1) ? 0 : 11 - resto;
    }

    private Element ide(Document doc, Element inf, String[] ident, Date emissao, String cnpjAC, String signAC, String numeroCaixa) {
        Element ide = doc.createElement("ide");
        inf.appendChild(ide);
        adicionar(doc, ide, "cUF", cUF);
        adicionar(doc, ide, "cNF", ident[2]);
        adicionar(doc, ide, "mod", "59");
        adicionar(doc, ide, "nserieSAT", numeroSerie);
        adicionar(doc, ide, "nCFe", ident[1]);
        adicionar(doc, ide, "dEmi", ident[3]);
        adicionar(doc, ide, "hEmi", ident[4]);
        adicionar(doc, ide, "cDV", ident[0].substring(43));
        // tpAmb is always "2", the test environment, whatever environment a real device would be
        // activated in.
        adicionar(doc, ide, "tpAmb", "2");
        adicionar(doc, ide, "CNPJ", cnpjAC);
        adicionar(doc, ide, "signAC", signAC);
        adicionar(doc, ide, "assinaturaQRCODE", "");
        adicionar(doc, ide, "numeroCaixa", numeroCaixa);
        return ide;
    }

    private void emitente(Document doc, Element inf, String cnpj, String ie, String im, String cRegTribISSQN, String indRatISSQN) {
        Element emit = doc.createElement("emit");
        inf.appendChild(emit);
        adicionar(doc, emit, "CNPJ", cnpj);
        adicionar(doc, emit, "xNome", razaoSocial);
        adicionar(doc, emit, "xFant", nomeFantasia);
        Element ender = doc.createElement("enderEmit");
        emit.appendChild(ender);
        adicionar(doc, ender, "xLgr", logradouro);
        adicionar(doc, ender, "nro", numero);
        adicionar(doc, ender, "xBairro", bairro);
        adicionar(doc, ender, "xMun", municipio);
        adicionar(doc, ender, "CEP", cep);
        adicionar(doc, emit, "IE", ie == null ? "" : ie);
        if (im != null && !im.isEmpty()) {
            adicionar(doc, emit, "IM", im);
        }
        adicionar(doc, emit, "cRegTrib", cRegTrib);
        if (cRegTribISSQN != null && !cRegTribISSQN.isEmpty()) {
            adicionar(doc, emit, "cRegTribISSQN", cRegTribISSQN);
        }
        if (indRatISSQN != null) {
            adicionar(doc, emit, "indRatISSQN", indRatISSQN);
        }
    }

    private static String documentoDestinatario(Element dest) {
        if (dest == null) {
            return "";
        }
        String doc = texto(dest, "CPF");
        if (doc == null) {
            doc = texto(dest, "CNPJ");
        }
        return doc == null ? "" : doc;
    }

    /** Conta o CF-e emitido: o próximo recebe o número seguinte. */
    private void registrarEmissao(String chave, String timeStamp, String xml) {
        proximoCFe = proximoCFe % 999999 + 1;
        if (primeiraChave.isEmpty()) {
            primeiraChave = chave;
        }
        ultimaChave = chave;
        dhUltimoCFe = timeStamp;
        memoriaUsada += xml.getBytes(StandardCharsets.UTF_8).length;
    }

    /** Assinatura do SAT (SHA256withRSA, chave do emulador) em Base64. */
    private String assinar(String dados) {
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(chaves.getPrivate());
            s.update(dados.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(s.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ XML

    private static final class Rejeicao extends Exception {
        Rejeicao(String msg) {
            super(msg);
        }
    }

    private static Document novoDocumento() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Document ler(String xml, String raiz) throws Rejeicao {
        if (xml == null || xml.trim().isEmpty()) {
            throw new Rejeicao("XML vazio");
        }
        Document doc;
        try {
            DocumentBuilder leitor = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            leitor.setErrorHandler(new DefaultHandler()); // erros vêm como exceção, sem registro
            doc = leitor.parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new Rejeicao("XML mal formado");
        }
        if (!raiz.equals(doc.getDocumentElement().getNodeName())) {
            throw new Rejeicao("elemento raiz deve ser " + raiz);
        }
        return doc;
    }

    private static String serializar(Document doc) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(doc), new StreamResult(w));
            return w.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(String texto) {
        return Base64.getEncoder().encodeToString(texto.getBytes(StandardCharsets.UTF_8));
    }

    private static Element filho(Element pai, String nome) {
        for (Node c = pai.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE && c.getNodeName().equals(nome)) {
                return (Element) c;
            }
        }
        return null;
    }

    private static Element primeiroFilho(Element pai) {
        for (Node c = pai.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) c;
            }
        }
        return null;
    }

    private static List<Element> filhos(Element pai, String nome) {
        List<Element> lista = new ArrayList<Element>();
        NodeList nos = pai.getChildNodes();
        for (int i = 0; i < nos.getLength(); i++) {
            if (nos.item(i).getNodeType() == Node.ELEMENT_NODE && nos.item(i).getNodeName().equals(nome)) {
                lista.add((Element) nos.item(i));
            }
        }
        return lista;
    }

    private static String texto(Element pai, String nome) {
        Element e = filho(pai, nome);
        return e == null ? null : e.getTextContent().trim();
    }

    private static Element exigir(Element pai, String nome) throws Rejeicao {
        Element e = filho(pai, nome);
        if (e == null) {
            throw new Rejeicao("grupo " + nome + " ausente");
        }
        return e;
    }

    private static String exigirTexto(Element pai, String nome) throws Rejeicao {
        String t = texto(pai, nome);
        if (t == null || t.isEmpty()) {
            throw new Rejeicao("campo " + pai.getNodeName() + "/" + nome + " ausente");
        }
        return t;
    }

    private static void adicionar(Document doc, Element pai, String nome, String valor) {
        Element e = doc.createElement(nome);
        e.setTextContent(valor);
        pai.appendChild(e);
    }

    private static BigDecimal decimal(String valor, String campo) throws Rejeicao {
        try {
            return new BigDecimal(valor.trim());
        } catch (NumberFormatException e) {
            throw new Rejeicao("valor inválido em " + campo);
        }
    }

    private static BigDecimal decimalOuZero(String valor, String campo) throws Rejeicao {
        return (valor == null || valor.isEmpty()) ? BigDecimal.ZERO : decimal(valor, campo);
    }

    private static String valor(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String agora(String formato) {
        return new SimpleDateFormat(formato, Locale.US).format(new Date());
    }
}
