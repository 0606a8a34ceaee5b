/*
 * Runs FiscalPrinter's status, sale and cancel calls against one EmuladorSat, which ServidorSat
 * starts for the whole class, once in each connection mode chosen by the constructor's first
 * argument. Each reply is split on '|' and checked by position: the code in field 1, the value
 * 0.07 (the same as versaoDadosEnt in VENDA) in field 19 of the status, and the sale key in field
 * 8, which then feeds the cancellation. Both tests share one emulator instance.
 */
package app.fiscal;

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
 * Chamadas do driver TELLEVIA (FiscalPrinter) ao SAT emulado: pela conexão local (PortConnection,
 * resposta com 3 caracteres de prefixo) e pelo cliente externo (RemoteTransport, Concentrador = 2).
 */
public class FiscalPrinterSatTest {

    static final String CODIGO = "55555555";
    static final String VENDA = "<CFe><infCFe versaoDadosEnt=\"0.07\">"
            + "<ide><CNPJ>16716114000172</CNPJ><signAC>ASSINATURA-AC</signAC><numeroCaixa>003</numeroCaixa></ide>"
            + "<emit><CNPJ>61099008000141</CNPJ><IE>111111111111</IE><indRatISSQN>N</indRatISSQN></emit><dest/>"
            + "<det nItem=\"1\"><prod><cProd>10</cProd><xProd>CAFE</xProd><CFOP>5102</CFOP>"
            + "<uCom>UN</uCom><qCom>1.0000</qCom><vUnCom>4.00</vUnCom><indRegra>A</indRegra></prod></det>"
            + "<total/><pgto><MP><cMP>01</cMP><vMP>5.00</vMP></MP></pgto></infCFe></CFe>";

    static ServidorSat servidor;

    @BeforeClass
    public static void iniciar() throws Exception {
        // Started once before any test; both tests talk to this same instance, each with its own
        // session numbers.
        servidor = ServidorSat.iniciar(new EmuladorSat(CODIGO));
    }

    @AfterClass
    public static void parar() throws Exception {
        servidor.close();
        // The address property is removed after closing, so no later test class sees it.
        System.clearProperty(ServidorSat.PROPRIEDADE_ENDERECO);
    }

    /**
     * Puts the given key into chCanc; the tests pass the key from the sale reply, so the cancel
     * names that sale.
     */
    static String canc(String chave) {
        return "<CFeCanc><infCFe chCanc=\"" + chave + "\"><ide><CNPJ>16716114000172</CNPJ><signAC>ASSINATURA-AC</signAC>"
                + "<numeroCaixa>003</numeroCaixa></ide><emit/><dest/><total/><infAdic/></infCFe></CFeCanc>";
    }

    @Test
    public void conexaoLocal() {
        // como Tellevia.abreComunicacao com Concentrador diferente de "2"
        FiscalPrinter impressora = new FiscalPrinter(false, null);

        String[] status = impressora.consultOperationalStatus(31, CODIGO).split("\\|");
        assertEquals("000031", status[0]);
        // The code is compared as an integer, so any zero padding in the field does not matter.
        assertEquals(10000, Integer.parseInt(status[1]));
        assertEquals("0.07", status[19]);

        String[] venda = impressora.sendSaleData(32, CODIGO, VENDA).split("\\|");
        assertEquals(6000, Integer.parseInt(venda[1]));
        assertEquals("4.00", venda[9]);
        // Field 6 holds the issued document in Base64; once decoded, it must show change of 1.00,
        // since VENDA pays 5.00 for one item of 4.00.
        String cfe = new String(Base64.getDecoder().decode(venda[6]), StandardCharsets.UTF_8);
        assertTrue(cfe, cfe.contains("<vTroco>1.00</vTroco>"));

        // venda[8] goes both into the key argument and into the XML, so both refer to the same
        // sale.
        String[] cancelamento = impressora.cancelLastSale(33, CODIGO, venda[8], canc(venda[8])).split("\\|");
        assertEquals(7000, Integer.parseInt(cancelamento[1]));
    }

    @Test
    public void clienteExterno() {
        // como Tellevia.abreComunicacao com Concentrador = "2"
        FiscalPrinter impressora = new FiscalPrinter(true, null);

        String[] status = impressora.consultOperationalStatus(40, CODIGO).split("\\|");
        assertEquals(10000, Integer.parseInt(status[1]));
        assertEquals("0.07", status[19]);

        String[] venda = impressora.sendSaleData(41, CODIGO, VENDA).split("\\|");
        // The external mode is also checked to echo session 41 padded to six digits.
        assertEquals("000041", venda[0]);
        assertEquals(6000, Integer.parseInt(venda[1]));

        String[] cancelamento = impressora.cancelLastSale(42, CODIGO, venda[8], canc(venda[8])).split("\\|");
        assertEquals(7000, Integer.parseInt(cancelamento[1]));
    }
}
