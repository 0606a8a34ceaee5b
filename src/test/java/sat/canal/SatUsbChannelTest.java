/*
 * Drives SatCommandProcessor over SatUsbChannel against an emulated SAT attached as an FTDI
 * device, first with nothing attached and then through status, a large sale, its cancellation and
 * a sale with a wrong code on one emulator. The attached device is kept in a field so that the
 * @After method can detach it even when an assertion fails, which leaves no device behind for the
 * next test. Replies are pipe-separated, with the result code in field 1.
 */
package sat.canal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ftdi.FtdiDevice;
import ftdi.FtdiManager;
import satemulador.EmuladorSat;
import satemulador.UsbSat;

/**
 * Comandos do driver URANO com Concentrador = "0": SatCommandProcessor pelo SatUsbChannel (FTDI)
 * até o SAT emulado ligado ao ftdi stand-in. Robolectric, pelo android.util.Log do canal.
 */
@RunWith(RobolectricTestRunner.class)
public class SatUsbChannelTest {

    /**
     * The emulator is built with this code, and a command carrying any other value is refused, as
     * the 6001 check below shows.
     */
    static final String CODIGO = "12345678";

    private FtdiDevice dispositivo;

    @After
    public void desligar() {
        if (dispositivo != null) {
            FtdiManager.detach(dispositivo);
        }
    }

    @Test
    public void semDispositivoNaoHaResposta() {
        // With no FTDI device attached, a reply still comes back, carrying 10099 in field 1.
        String retorno = new SatCommandProcessor(new SatUsbChannel(null)).processCommand("7|1|" + CODIGO);
        assertEquals(10099, Integer.parseInt(retorno.split("\\|")[1]));
    }

    @Test
    public void vendaCancelamentoEStatusPeloUsb() {
        EmuladorSat sat = new EmuladorSat(CODIGO);
        dispositivo = new UsbSat(sat).conectar("SAT0001");
        SatUsbChannel canal = new SatUsbChannel(null);
        SatCommandProcessor processor = new SatCommandProcessor(canal);

        // Status runs first: besides the reply's code and field 19, satVersion is checked to hold
        // the emulator's USB version once this call returns.
        String[] status = processor.processCommand("7|" + 5 + "|" + CODIGO).split("\\|");
        assertEquals(10000, Integer.parseInt(status[1]));
        assertEquals("0.07", status[19]);
        assertEquals(EmuladorSat.VERSAO_USB, canal.satVersion);

        // venda com mais de 1024 bytes comprimidos: vários blocos com checksum e ACK
        StringBuilder itens = new StringBuilder();
        // Each item gets its own cProd and hexadecimal name, so the XML does not compress down to
        // a single block.
        for (int i = 1; i <= 120; i++) {
            itens.append("<det nItem=\"").append(i).append("\"><prod><cProd>").append(1000 + i * 7919)
                    .append("</cProd><xProd>PRODUTO ").append(Integer.toHexString(i * 104729))
                    .append("</xProd><CFOP>5102</CFOP><uCom>UN</uCom><qCom>1.0000</qCom><vUnCom>")
                    .append(i).append(".").append(10 + i % 90).append("</vUnCom><indRegra>A</indRegra></prod></det>");
        }
        String venda = "<CFe><infCFe versaoDadosEnt=\"0.07\"><ide><CNPJ>16716114000172</CNPJ><signAC>ASSINATURA-AC</signAC>"
                + "<numeroCaixa>001</numeroCaixa></ide><emit><CNPJ>61099008000141</CNPJ><IE>111111111111</IE>"
                + "<indRatISSQN>N</indRatISSQN></emit><dest/>" + itens
                + "<total/><pgto><MP><cMP>01</cMP><vMP>99999.00</vMP></MP></pgto></infCFe></CFe>";
        // Field 6 holds the CFe in Base64 and field 8 its key, which the cancellation below
        // reuses.
        String[] ret = processor.formatCommand3(6, CODIGO, venda).split("\\|");
        assertEquals(6000, Integer.parseInt(ret[1]));
        String cfe = new String(Base64.getDecoder().decode(ret[6]), StandardCharsets.UTF_8);
        assertTrue(cfe.contains("<det nItem=\"120\">"));

        String canc = "<CFeCanc><infCFe chCanc=\"" + ret[8] + "\"><ide><CNPJ>16716114000172</CNPJ><signAC>ASSINATURA-AC</signAC>"
                + "<numeroCaixa>001</numeroCaixa></ide><emit/><dest/><total/><infAdic/></infCFe></CFeCanc>";
        String[] retCanc = processor.formatCommand4(7, CODIGO, ret[8], canc).split("\\|");
        assertEquals(7000, Integer.parseInt(retCanc[1]));

        // Same sale with a code other than CODIGO, which the emulator refuses with 6001.
        String[] erro = processor.formatCommand3(8, "99", venda).split("\\|");
        assertEquals(6001, Integer.parseInt(erro[1]));
        assertNull(canal.deviceChannel);
    }
}
