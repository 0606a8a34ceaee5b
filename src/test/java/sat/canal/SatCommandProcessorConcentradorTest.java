package sat.canal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import satemulador.EmuladorSat;
import satemulador.ServidorSat;

/**
 * Comandos do driver URANO (SatCommandProcessor) pelo SatConcentratorChannel até o SAT emulado,
 * numa porta local indicada em "sat.endereco".
 */
public class SatCommandProcessorConcentradorTest {

    static final String CODIGO = "12345678";
    static final String CNPJ_EMIT = "61099008000141";

    /** Venda: 2 x 10,00 com 1,00 de desconto + 1 x 5,50; pago 30,00. */
    static final String VENDA = "<CFe><infCFe versaoDadosEnt=\"0.07\">"
            + "<ide><CNPJ>16716114000172</CNPJ><signAC>ASSINATURA-AC</signAC><numeroCaixa>001</numeroCaixa></ide>"
            + "<emit><CNPJ>" + CNPJ_EMIT + "</CNPJ><IE>111111111111</IE><indRatISSQN>N</indRatISSQN></emit>"
            + "<dest><CPF>12345678909</CPF></dest>"
            + "<det nItem=\"1\"><prod><cProd>001</cProd><xProd>X-BURGUER &amp; BATATA</xProd><NCM>21069090</NCM><CFOP>5102</CFOP>"
            + "<uCom>UN</uCom><qCom>2.0000</qCom><vUnCom>10.00</vUnCom><indRegra>A</indRegra><vDesc>1.00</vDesc></prod>"
            + "<imposto><ICMS><ICMS00><Orig>0</Orig><CST>00</CST><pICMS>18.00</pICMS></ICMS00></ICMS>"
            + "<PIS><PISAliq><CST>01</CST><pPIS>0.0165</pPIS></PISAliq></PIS>"
            + "<COFINS><COFINSAliq><CST>01</CST><pCOFINS>0.0760</pCOFINS></COFINSAliq></COFINS></imposto></det>"
            + "<det nItem=\"2\"><prod><cProd>002</cProd><xProd>REFRIGERANTE</xProd><NCM>22021000</NCM><CFOP>5102</CFOP>"
            + "<uCom>UN</uCom><qCom>1.0000</qCom><vUnCom>5.50</vUnCom><indRegra>A</indRegra></prod>"
            + "<imposto><ICMS><ICMS40><Orig>0</Orig><CST>40</CST></ICMS40></ICMS>"
            + "<PIS><PISNT><CST>04</CST></PISNT></PIS><COFINS><COFINSNT><CST>04</CST></COFINSNT></COFINS></imposto></det>"
            + "<total/><pgto><MP><cMP>01</cMP><vMP>30.00</vMP></MP></pgto>"
            + "<infAdic><infCpl>Pedido 42</infCpl></infAdic></infCFe></CFe>";

    static EmuladorSat sat;
    static ServidorSat servidor;

    @BeforeClass
    public static void iniciar() throws Exception {
        sat = new EmuladorSat(CODIGO);
        servidor = ServidorSat.iniciar(sat);
    }

    @AfterClass
    public static void parar() throws Exception {
        servidor.close();
        System.clearProperty(SatConcentratorChannel.PROPRIEDADE_ENDERECO);
    }

    static String cancelamento(String chave) {
        return "<CFeCanc><infCFe chCanc=\"" + chave + "\"><ide><CNPJ>16716114000172</CNPJ><signAC>ASSINATURA-AC</signAC>"
                + "<numeroCaixa>001</numeroCaixa></ide><emit/><dest/><total/><infAdic/></infCFe></CFeCanc>";
    }

    /** Dígito verificador da chave de acesso: módulo 11, pesos 2 a 9 da direita. */
    static int dv(String d) {
        int soma = 0, peso = 2;
        for (int i = d.length() - 1; i >= 0; i--) {
            soma += (d.charAt(i) - '0') * peso;
            peso = peso == 9 ? 2 : peso + 1;
        }
        int r = soma % 11;
        return r < 2 ? 0 : 11 - r;
    }

    static String xml(String campoBase64) {
        return new String(Base64.getDecoder().decode(campoBase64), StandardCharsets.UTF_8);
    }

    @Test
    public void vendaECancelamento() {
        SatCommandProcessor processor = new SatCommandProcessor(new SatConcentratorChannel());

        String retorno = processor.formatCommand3(123456, CODIGO, VENDA);
        String[] campos = retorno.split("\\|");
        assertEquals("123456", campos[0]);
        assertEquals(6000, Integer.parseInt(campos[1]));
        String chave = campos[8];
        assertTrue(chave, chave.matches("CFe\\d{44}"));
        String digitos = chave.substring(3);
        assertEquals(dv(digitos.substring(0, 43)), digitos.charAt(43) - '0');
        assertEquals(CNPJ_EMIT, digitos.substring(6, 20));
        assertEquals("59", digitos.substring(20, 22));
        assertEquals("24.50", campos[9]);
        assertEquals("12345678909", campos[10]);

        String cfe = xml(campos[6]);
        assertTrue(cfe, cfe.startsWith("<CFe><infCFe Id=\"" + chave + "\""));
        assertTrue(cfe, cfe.contains("<vProd>20.00</vProd>"));
        assertTrue(cfe, cfe.contains("<vItem>19.00</vItem>"));
        assertTrue(cfe, cfe.contains("<vICMS>3.42</vICMS>"));
        assertTrue(cfe, cfe.contains("<vCFe>24.50</vCFe>"));
        assertTrue(cfe, cfe.contains("<vTroco>5.50</vTroco>"));
        assertTrue(cfe, cfe.contains("<xProd>X-BURGUER &amp; BATATA</xProd>"));
        assertTrue(cfe, cfe.contains("<nCFe>"));
        assertEquals(digitos, sat.getUltimaChave());

        String retCanc = processor.formatCommand4(123457, CODIGO, chave, cancelamento(chave));
        String[] canc = retCanc.split("\\|");
        assertEquals(7000, Integer.parseInt(canc[1]));
        assertTrue(canc[8].matches("CFe\\d{44}"));
        assertTrue(!canc[8].equals(chave));
        String cfeCanc = xml(canc[6]);
        assertTrue(cfeCanc, cfeCanc.startsWith("<CFeCanc><infCFe Id=\"" + canc[8] + "\" chCanc=\"" + chave + "\""));
        assertTrue(cfeCanc, cfeCanc.contains("<vCFe>24.50</vCFe>"));

        // a venda já cancelada não é cancelada de novo
        String[] outra = processor.formatCommand4(123458, CODIGO, chave, cancelamento(chave)).split("\\|");
        assertEquals(7007, Integer.parseInt(outra[1]));
    }

    @Test
    public void statusOperacional() {
        SatCommandProcessor processor = new SatCommandProcessor(new SatConcentratorChannel());
        // como Urano.ConsultarStatusOperacional
        String retorno = processor.processCommand("7|" + 42 + "|" + CODIGO);
        String[] campos = retorno.split("\\|");
        assertEquals(10000, Integer.parseInt(campos[1]));
        assertTrue(campos.length >= 20);
        assertEquals("0.07", campos[19]);
        assertEquals("000042", campos[0]);
    }

    @Test
    public void erroDoSatChegaComoCodigo() {
        SatCommandProcessor processor = new SatCommandProcessor(new SatConcentratorChannel());
        String[] venda = processor.formatCommand3(7, "00000000", VENDA).split("\\|");
        assertEquals(6001, Integer.parseInt(venda[1]));
        assertEquals("Código de ativação inválido.", venda[3]);

        String[] status = processor.processCommand("7|8|00000000").split("\\|");
        assertEquals(10001, Integer.parseInt(status[1]));

        String[] xmlRuim = processor.formatCommand3(9, CODIGO, "<CFe><infCFe>").split("\\|");
        assertEquals(6010, Integer.parseInt(xmlRuim[1]));

        String semPagamento = VENDA.replace("<vMP>30.00</vMP>", "<vMP>10.00</vMP>");
        assertEquals(6010, Integer.parseInt(processor.formatCommand3(10, CODIGO, semPagamento).split("\\|")[1]));
    }

    @Test
    public void semSatRespondeErroDeComunicacao() throws Exception {
        String endereco = System.getProperty(SatConcentratorChannel.PROPRIEDADE_ENDERECO);
        java.net.ServerSocket livre = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        int porta = livre.getLocalPort();
        livre.close();
        System.setProperty(SatConcentratorChannel.PROPRIEDADE_ENDERECO, String.valueOf(porta));
        try {
            String retorno = new SatCommandProcessor(new SatConcentratorChannel()).formatCommand3(5, CODIGO, VENDA);
            assertEquals(6099, Integer.parseInt(retorno.split("\\|")[1]));
        } finally {
            System.setProperty(SatConcentratorChannel.PROPRIEDADE_ENDERECO, endereco);
        }
    }
}
