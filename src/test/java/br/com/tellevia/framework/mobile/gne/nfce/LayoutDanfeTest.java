package br.com.tellevia.framework.mobile.gne.nfce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A DANFE da NFC-e montada por Layout para a impressora do quiosque (TECTOY), como NFCe a pede:
 * a nota autorizada lida do nfeProc (protNFe/infProt em retWS) e a rejeicao devolvida pelo
 * gateway; e a DANFE sem formatacao (a do PDF) de um consumidor identificado por CNPJ.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutDanfeTest {

	private TimeZone fusoAnterior;
	private Context context;
	private NFCe nf;

	@Before
	public void preparar() {
		fusoAnterior = TimeZone.getDefault();
		TimeZone.setDefault(VendaNFCe.FUSO);
		context = RuntimeEnvironment.getApplication();
		nf = VendaNFCe.nfce(context);
		VendaNFCe.abrir(nf);
		VendaNFCe.vender(nf, "T1800", "2", "10.00", "111", "Lanche");
		VendaNFCe.vender(nf, "T1800", "1", "5.50", "222", "Refri");
		// A abertura pela fachada limpa o retorno anterior
		Utils.retWS = new String[10];
	}

	@After
	public void restaurar() {
		TimeZone.setDefault(fusoAnterior);
	}

	@Test
	public void danfeDaNotaAutorizadaLidaDoNfeProc() {
		String xml = VendaNFCe.fechar(nf, "30.00");
		String chave = VendaNFCe.chave(xml);

		StringBuffer buffer = new StringBuffer();
		nf.gerarArquivoFormatado_Nfce(nfeProc(xml), "", buffer, "TECTOY", "", 1);

		// O retorno sai do infProt
		assertEquals("q1w2e3r4t5y6u7i8o9p0a1s2d3f=", Utils.retWS[0]);
		assertEquals("135260000054321", Utils.retWS[1]);
		assertEquals(chave, Utils.retWS[2]);
		assertEquals("2026-12-14T10:20:30-03:00", Utils.retWS[3]);
		assertEquals("Autorizado o uso da NFC-e", Utils.retWS[5]);
		String danfe = buffer.toString();
		assertTrue(danfe, danfe.contains("2,0000 UN X 10,00                   20,00\n"));
		assertTrue(danfe, danfe.contains("1,0000 UN X 5,50                     5,50\n"));
		assertTrue(danfe, danfe.contains("QTD. TOTAL DE ITENS          002\nVALOR TOTAL R$             25,50\n"));
		assertTrue(danfe, danfe.contains("Dinheiro                   30,00\nTROCO                       4,50"));
		assertTrue(danfe, danfe.contains(agrupar(chave)));
		assertTrue(danfe, danfe.contains("Protocolo autoriza\u00e7\u00e3o \n\u001bE\u0000135260000054321"));
		// A data impressa e a da autorizacao, nao a da emissao
		assertTrue(danfe, danfe.contains("Data autoriza\u00e7\u00e3o \n\u001bE\u000014/12/2026 10:20:30"));
		String qr = VendaNFCe.tag(xml, "qrCode");
		assertTrue(danfe, danfe.contains(qr.substring(9, qr.length() - 3)));
		assertTrue(danfe, !danfe.contains("REIMPRESS"));
	}

	@Test
	public void rejeicaoDoGatewayParaADanfeComOCodigoDaSefaz() {
		VendaNFCe.fechar(nf, "30.00");
		String resposta = "<Documento><DocModelo>NFCe</DocModelo><DocSitCodigo>539</DocSitCodigo><Situacao><SitCodigo>539</SitCodigo>"
				+ "<SitDescricao>Rejeicao: Duplicidade de NF-e, com diferenca na Chave de Acesso</SitDescricao></Situacao></Documento>";
		try {
			nf.gerarArquivoFormatado_Nfce("EnvioWS.xml", resposta, new StringBuffer(), "TECTOY", "", 1);
			fail("DANFE de nota rejeitada");
		} catch (TelleviaException e) {
			// 539 e duplicidade: -6 para quem chama
			assertEquals(-6, e.getCode());
			assertEquals("Rejeicao: Duplicidade de NF-e, com diferenca na Chave de Acesso", e.getMessage());
		}
	}

	@Test
	public void danfeSemFormatacaoDoConsumidorIdentificadoPorCnpj() {
		VendaNFCe.fechar(nf, "30.00");
		assertEquals(1, nf.fnAbrirNFCePersistencia(new String[] {"11222333000181", "", "", "", "", "", "", "", ""}));
		VendaNFCe.vender(nf, "T1800", "1", "5.50", "222", "Refri");
		String xml = VendaNFCe.fechar(nf, "5.50");

		StringBuffer buffer = new StringBuffer();
		nf.gerarArquivoFormatadoPDF_Nfce(nfeProc(xml), "", buffer);
		assertTrue(buffer.toString(), buffer.toString().contains("11222333000181"));
	}

	/** A nota autorizada como o gateway a devolve: o XML de envio com o protNFe. */
	private static String nfeProc(String xml) {
		return "<nfeProc xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"4.00\">" + xml.replace(" xmlns=\"http://www.portalfiscal.inf.br/nfe\"", "")
				+ "<protNFe versao=\"4.00\"><infProt><tpAmb>2</tpAmb><verAplic>SP_NFCE_PL_009_V400</verAplic><chNFe>" + VendaNFCe.chave(xml)
				+ "</chNFe><dhRecbto>2026-12-14T10:20:30-03:00</dhRecbto><nProt>135260000054321</nProt><digVal>q1w2e3r4t5y6u7i8o9p0a1s2d3f=</digVal>"
				+ "<cStat>100</cStat><xMotivo>Autorizado o uso da NFC-e</xMotivo></infProt></protNFe></nfeProc>";
	}

	/** Chave em grupos de 4 digitos, com a quebra de linha da bobina depois do sexto grupo. */
	private static String agrupar(String chave) {
		return chave.substring(0, 24).replaceAll("(\\d{4})", "$1 ") + "\n" + chave.substring(24).replaceAll("(\\d{4})(?=\\d)", "$1 ");
	}
}
