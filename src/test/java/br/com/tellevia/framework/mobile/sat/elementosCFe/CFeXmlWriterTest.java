package br.com.tellevia.framework.mobile.sat.elementosCFe;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.junit.Test;

import xmlconfig.SerializerConfig;
import xmlwriter.CFeXmlSerializer;

public class CFeXmlWriterTest {

    private static String xml(Object source) throws Exception {
        StringWriter writer = new StringWriter();
        new CFeXmlSerializer(new SerializerConfig(0)).write(source, writer);
        return writer.toString();
    }

    @Test
    public void prodFollowsThePropOrderAndSkipsNullFields() throws Exception {
        Prod prod = new Prod("2.5000", "10.00", "D$", "1.00", "123", "UN", "Cafe", "", "5102", "A", "");
        assertEquals("<prod><cProd>123</cProd><xProd>Cafe</xProd><CFOP>5102</CFOP><uCom>UN</uCom><qCom>2.5000</qCom>"
                + "<vUnCom>10.00</vUnCom><indRegra>A</indRegra><vDesc>1.00</vDesc></prod>", xml(prod));
    }

    @Test
    public void pgtoWritesOneMpElementPerPayment() throws Exception {
        Pgto pgto = new Pgto();
        pgto.add(new MeioDePagamento("01", "10.00"));
        pgto.add(new MeioDePagamento("03", "5.50"));
        assertEquals("<pgto><MP><cMP>01</cMP><vMP>10.00</vMP></MP><MP><cMP>03</cMP><vMP>5.50</vMP></MP></pgto>", xml(pgto));
    }
}
