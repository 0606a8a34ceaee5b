/*
 * Loads a fiscal coupon XML file, either a sale or a cancellation, whose root holds an infCFe
 * element, and copies selected element texts into string maps and lists on the instance. A caller
 * constructs the object, calls one of the two read methods, and then calls
 * fnPreencherInfoEstendida, which reads those maps and stores derived values through
 * RegAlterarValor. The read methods only put into the maps and append to the lists and never clear
 * them, so reading a second file on the same instance overwrites matching keys and adds more item
 * and payment entries. Any failure while reading is reported as a TelleviaException with code -52.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import android.content.Context;
import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;

import org.jdom2.input.SAXBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fields below are the shared state: each read method fills them and fnPreencherInfoEstendida
 * consumes them, so their keys are the XML child element names, plus "chave" in retIde.
 */
public class Op_XmlRetorno extends Utils
{
	/**
	 * Holds texts from infCFe/ide plus "chave"; a value is null when its element is absent,
	 * because getChildText returns null for a missing child.
	 */
	protected HashMap<String, String> retIde;
	protected HashMap<String, String> retEmit;
	protected HashMap<String, String> retDest;
	protected HashMap<String, String> retEntrega;
	protected HashMap<String, String> retTotal;
	protected HashMap<String, String> retMsg;
	protected HashMap<String, String> retSignature;
	/**
	 * One map per det element, in document order, filled only by the sale read; each map holds the
	 * texts of that item's prod element.
	 */
	public ArrayList<HashMap<String, String>> listaDetArray;
	/**
	 * One map per pgto/MP element, with keys cMP and vMP, in document order; filled only by the
	 * sale read.
	 */
	public ArrayList<HashMap<String, String>> listaPagArray;

	/**
	 * Starts as an empty string, but the sale read replaces it with the vTroco text, which is null
	 * when pgto has no vTroco child.
	 */
	public String vTroco;

	public String[] infoEstendida;

	public Op_XmlRetorno()
	{
		retIde = new HashMap<String, String>();
		retEmit = new HashMap<String, String>();
		retDest = new HashMap<String, String>();
		retEntrega = new HashMap<String, String>();
		retTotal = new HashMap<String, String>();
		retMsg = new HashMap<String, String>();
		retSignature = new HashMap<String, String>();
		listaDetArray = new ArrayList<HashMap<String, String>>();
		listaPagArray = new ArrayList<HashMap<String, String>>();

		vTroco = "";

		infoEstendida = null;
	}

	/**
	 * Reads a cancellation document; only ide, emit, dest and total/vCFe are collected. Elements
	 * reached without a null check (infCFe, ide, emit, enderEmit, dest, total and the Id
	 * attribute) must exist, otherwise the resulting NullPointerException is turned into error
	 * -52.
	 */
	public void lerXMLCancelamentoTellevia(String xml, Context context) throws TelleviaException
	{
		try
		{
			final SAXBuilder parse = new SAXBuilder();
			Document doc;
			Element idElement;

			// A value with no slash is treated as a bare file name and resolved against a folder;
			// anything containing a slash is opened as a path.
			if (!xml.contains("/"))
			{
				String localTxtArquivos = "";
				localTxtArquivos = Utils.pesquisarValor("CONFIGURACAO\\LocalArquivos", 2, context);

				if (!Utils.fnTaVazio(localTxtArquivos))
				{
					// The configured value "./" stands for external storage, so with file name
					// "cupom.xml" the file opened is <external storage>/cupom.xml.
					if (localTxtArquivos.equals("./"))
						localTxtArquivos = Environment.getExternalStorageDirectory().toString();

					try
					{
						doc = parse.build(new File(localTxtArquivos, xml));
					}
					catch (final Exception e)
					{
						// If the configured folder cannot be used or the file fails to parse
						// there, the same file name is retried in external storage before giving
						// up.
						doc = parse.build(new File(Environment.getExternalStorageDirectory(), xml));
					}
				}
				else
				{
					doc = parse.build(new File(Environment.getExternalStorageDirectory(), xml));
				}
			}
			else
			{
				doc = parse.build(new File(xml));
			}

			doc.getRootElement();
			idElement = doc.getRootElement();

			Element infCFe = idElement.getChild("infCFe", Namespace.NO_NAMESPACE);
			idElement = infCFe.getChild("ide", Namespace.NO_NAMESPACE);

			retIde.put("nserieSAT", idElement.getChildText("nserieSAT"));
			retIde.put("nCFe", idElement.getChildText("nCFe"));
			retIde.put("dEmi", idElement.getChildText("dEmi"));
			retIde.put("hEmi", idElement.getChildText("hEmi"));
			retIde.put("CNPJ", idElement.getChildText("CNPJ"));
			retIde.put("assinaturaQRCODE", idElement.getChildText("assinaturaQRCODE"));
			// The key is the Id attribute with every "CFe" removed, for example Id "CFe123" gives
			// chave "123".
			retIde.put("chave", infCFe.getAttributeValue("Id").replace("CFe", ""));

			idElement = doc.getRootElement();
			idElement = idElement.getChild("infCFe", Namespace.NO_NAMESPACE);
			idElement = idElement.getChild("emit", Namespace.NO_NAMESPACE);

			retEmit.put("CNPJ", idElement.getChildText("CNPJ"));

			if (idElement.getChildText("xNome") != null)
				retEmit.put("xNome", Utils.fnTratarCaracteresEspeciais(idElement.getChildText("xNome"), 0));

			// Unlike xNome and xFant, absent IE and IM are stored as empty strings, so callers
			// always find these two keys.
			if (idElement.getChildText("IE") != null)
				retEmit.put("IE", idElement.getChildText("IE"));
			else
				retEmit.put("IE", "");

			if (idElement.getChildText("IM") != null)
				retEmit.put("IM", idElement.getChildText("IM"));
			else
				retEmit.put("IM", "");

			Element enderEmit = idElement.getChild("enderEmit", Namespace.NO_NAMESPACE);
			if (idElement.getChildText("xFant") != null)
				retEmit.put("xFant", Utils.fnTratarCaracteresEspeciais(idElement.getChildText("xFant"), 0));

			if (enderEmit.getChildText("xLgr") != null)
			{
				retEmit.put("xLgr", Utils.fnTratarCaracteresEspeciais(enderEmit.getChildText("xLgr"), 0));
			}

			retEmit.put("nro", enderEmit.getChildText("nro"));

			if (enderEmit.getChildText("xBairro") != null)
			{
				retEmit.put("xBairro", Utils.fnTratarCaracteresEspeciais(enderEmit.getChildText("xBairro"), 0));
			}

			if (enderEmit.getChildText("xMun") != null)
			{
				retEmit.put("xMun", Utils.fnTratarCaracteresEspeciais(enderEmit.getChildText("xMun"), 0));
			}

			retEmit.put("CEP", enderEmit.getChildText("CEP"));

			idElement = doc.getRootElement();
			idElement = idElement.getChild("infCFe", Namespace.NO_NAMESPACE);

			idElement = idElement.getChild("dest", Namespace.NO_NAMESPACE);
			// CPF and CNPJ are stored only when their elements exist; a dest with neither leaves
			// both keys unset, and one with both keeps both.
			if (idElement.getChild("CPF", Namespace.NO_NAMESPACE) != null)
				retDest.put("CPF", idElement.getChildText("CPF"));

			if (idElement.getChild("CNPJ", Namespace.NO_NAMESPACE) != null)
				retDest.put("CNPJ", idElement.getChildText("CNPJ"));

			if (idElement.getChildText("xNome") != null)
				retDest.put("xNome", Utils.fnTratarCaracteresEspeciais(idElement.getChildText("xNome"), 0));

			idElement = doc.getRootElement();
			idElement = idElement.getChild("infCFe", Namespace.NO_NAMESPACE);
			idElement = idElement.getChild("total", Namespace.NO_NAMESPACE);

			retTotal.put("vCFe", idElement.getChildText("vCFe"));
		}
		catch (final Exception e)
		{
			// The original exception and its message are not kept; every failure inside the try
			// becomes this same code and text.
			throw new TelleviaException(-52, "Erro encontrado: Erros ao ler arquivo XML informado");
		}
	}

	/**
	 * Reads a sale document, collecting ide, emit, dest, optional entrega, every item, totals,
	 * payments, change and the optional infCpl text. Path resolution and the -52 error mapping
	 * match the cancellation read.
	 */
	public void lerXMLVendaTellevia(String xml, Context context) throws TelleviaException
	{
		try
		{
			// The false argument makes the builder non-validating, so the document is only parsed,
			// not checked against a DTD.
			final SAXBuilder parse = new SAXBuilder(false);
			Document doc;
			Element idElement;

			if (!xml.contains("/"))
			{
				String localTxtArquivos = "";
				localTxtArquivos = Utils.pesquisarValor("CONFIGURACAO\\LocalArquivos", 2, context);

				if (!Utils.fnTaVazio(localTxtArquivos))
				{
					if (localTxtArquivos.equals("./"))
						localTxtArquivos = Environment.getExternalStorageDirectory().toString();

					try
					{
						doc = parse.build(new File(localTxtArquivos, xml));
					}
					catch (final Exception e)
					{
						doc = parse.build(new File(Environment.getExternalStorageDirectory(), xml));
					}
				}
				else
				{
					doc = parse.build(new File(Environment.getExternalStorageDirectory(), xml));
				}

			}
			else
			{
				doc = parse.build(new File(xml));
			}

			doc.getRootElement();
			idElement = doc.getRootElement();

			Element infCFe = idElement.getChild("infCFe", Namespace.NO_NAMESPACE);
			idElement = infCFe.getChild("ide", Namespace.NO_NAMESPACE);

			retIde.put("nserieSAT", idElement.getChildText("nserieSAT"));
			retIde.put("dEmi", idElement.getChildText("dEmi"));
			retIde.put("hEmi", idElement.getChildText("hEmi"));
			retIde.put("tpAmb", idElement.getChildText("tpAmb"));
			retIde.put("nCFe", idElement.getChildText("nCFe"));
			retIde.put("assinaturaQRCODE", idElement.getChildText("assinaturaQRCODE"));
			// Same derivation as in the cancellation read: "CFe" is stripped from the Id attribute
			// to leave the key.
			retIde.put("chave", infCFe.getAttributeValue("Id").replace("CFe", ""));

			idElement = doc.getRootElement();
			idElement = idElement.getChild("infCFe", Namespace.NO_NAMESPACE);
			idElement = idElement.getChild("emit", Namespace.NO_NAMESPACE);

			retEmit.put("CNPJ", idElement.getChildText("CNPJ"));

			if (idElement.getChildText("xNome") != null)
				retEmit.put("xNome", Utils.fnTratarCaracteresEspeciais(idElement.getChildText("xNome"), 0));

			if (idElement.getChildText("xFant") != null)
				retEmit.put("xFant", Utils.fnTratarCaracteresEspeciais(idElement.getChildText("xFant"), 0));

			// idElement now points at enderEmit, which is why the code walks back from the root to
			// emit before reading IE and IM.
			idElement = idElement.getChild("enderEmit", Namespace.NO_NAMESPACE);

			if (idElement.getChildText("xLgr") != null)
				retEmit.put("xLgr", Utils.fnTratarCaracteresEspeciais(idElement.getChildText("xLgr"), 0));

			retEmit.put("nro", idElement.getChildText("nro"));

			if (idElement.getChildText("xBairro") != null)
			{
				retEmit.put("xBairro", Utils.fnTratarCaracteresEspeciais(idElement.getChildText("xBairro"), 0));
			}

			if (idElement.getChildText("xMun") != null)
			{
				retEmit.put("xMun", Utils.fnTratarCaracteresEspeciais(idElement.getChildText("xMun"), 0));
			}

			retEmit.put("CEP", idElement.getChildText("CEP"));

			idElement = doc.getRootElement();
			idElement = idElement.getChild("infCFe", Namespace.NO_NAMESPACE);
			idElement = idElement.getChild("emit", Namespace.NO_NAMESPACE);

			// Here IE is stored as read and may be null, while IM falls back to an empty string.
			retEmit.put("IE", idElement.getChildText("IE"));

			String IM = "";
			if (idElement.getChildText("IM") != null)
				IM = idElement.getChildText("IM");

			retEmit.put("IM", IM);

			idElement = doc.getRootElement();
			idElement = idElement.getChild("infCFe", Namespace.NO_NAMESPACE);

			idElement = idElement.getChild("dest", Namespace.NO_NAMESPACE);
			if (idElement.getChild("CPF", Namespace.NO_NAMESPACE) != null)
				retDest.put("CPF", idElement.getChildText("CPF"));

			if (idElement.getChild("CNPJ", Namespace.NO_NAMESPACE) != null)
				retDest.put("CNPJ", idElement.getChildText("CNPJ"));

			if (idElement.getChildText("xNome") != null)
				retDest.put("xNome", Utils.fnTratarCaracteresEspeciais(idElement.getChildText("xNome"), 0));

			idElement = doc.getRootElement();
			idElement = idElement.getChild("infCFe", Namespace.NO_NAMESPACE);
			idElement = idElement.getChild("entrega", Namespace.NO_NAMESPACE);

			// entrega is optional; when it is missing retEntrega stays empty and no error is
			// raised.
			if (idElement != null)
			{
				if (idElement.getChildText("xLgr") != null)
					retEntrega.put("xLgr", Utils.fnTratarCaracteresEspeciais(idElement.getChildText("xLgr"), 0));

				retEntrega.put("nro", idElement.getChildText("nro"));

				if (idElement.getChildText("xBairro") != null)
					retEntrega.put("xBairro", Utils.fnTratarCaracteresEspeciais(idElement.getChildText("xBairro"), 0));

				if (idElement.getChildText("xMun") != null)
					retEntrega.put("xMun", Utils.fnTratarCaracteresEspeciais(idElement.getChildText("xMun"), 0));

				retEntrega.put("UF", idElement.getChildText("UF"));
			}

			Element nds = null;
			for (Element e1 : infCFe.getChildren("det", Namespace.NO_NAMESPACE))
			{
				if (e1.getName().equals("det"))
				{
					// Each det must contain prod; a det without it throws and aborts the whole
					// read with -52, leaving earlier items already in the list.
					nds = e1.getChild("prod", Namespace.NO_NAMESPACE);
					HashMap<String, String> hashDet = new HashMap<String, String>();
					hashDet.put("cProd", nds.getChildText("cProd"));
					if (nds.getChildText("xProd") != null)
						hashDet.put("xProd", Utils.fnTratarCaracteresEspeciais(nds.getChildText("xProd"), 0));

					hashDet.put("uCom", nds.getChildText("uCom"));
					hashDet.put("qCom", nds.getChildText("qCom"));
					hashDet.put("vUnCom", nds.getChildText("vUnCom"));
					hashDet.put("vProd", nds.getChildText("vProd"));
					// Optional amounts such as vDesc, vRatDesc, vRatAcr and vOutro are stored as
					// null values when their elements are absent, so the key exists with no value.
					hashDet.put("vDesc", nds.getChildText("vDesc"));
					hashDet.put("vRatDesc", nds.getChildText("vRatDesc"));
					hashDet.put("vRatAcr", nds.getChildText("vRatAcr"));
					hashDet.put("vOutro", nds.getChildText("vOutro"));

					listaDetArray.add(hashDet);
				}
			}

			idElement = doc.getRootElement();
			idElement = idElement.getChild("infCFe", Namespace.NO_NAMESPACE);

			idElement = idElement.getChild("total", Namespace.NO_NAMESPACE);

			// ICMSTot is required; only its vProd is kept, under the same key name as the per-item
			// vProd.
			Element icmsTot = idElement.getChild("ICMSTot", Namespace.NO_NAMESPACE);
			retTotal.put("vProd", icmsTot.getChildText("vProd"));

			// The discount and surcharge block is optional, and each of its two values is stored
			// only when present.
			Element descAcrEntr = idElement.getChild("DescAcrEntr", Namespace.NO_NAMESPACE);
			if (descAcrEntr != null)
			{
				if (descAcrEntr.getChildText("vDescSubtot") != null)
					retTotal.put("vDescSubtot", descAcrEntr.getChildText("vDescSubtot"));

				if (descAcrEntr.getChildText("vAcresSubtot") != null)
					retTotal.put("vAcresSubtot", descAcrEntr.getChildText("vAcresSubtot"));
			}

			retTotal.put("vCFeLei12741", idElement.getChildText("vCFeLei12741"));
			retTotal.put("vCFe", idElement.getChildText("vCFe"));

			idElement = doc.getRootElement();
			idElement = idElement.getChild("infCFe", Namespace.NO_NAMESPACE);
			idElement = idElement.getChild("pgto", Namespace.NO_NAMESPACE);

			// Each MP becomes one payment entry; a pgto with no MP children leaves listaPagArray
			// unchanged, but a missing pgto element throws.
			for (Element e2 : idElement.getChildren("MP", Namespace.NO_NAMESPACE))
			{
				if (e2.getName().equals("MP"))
				{
					HashMap<String, String> hashPag = new HashMap<String, String>();
					hashPag.put("cMP", e2.getChildText("cMP"));
					hashPag.put("vMP", e2.getChildText("vMP"));
					listaPagArray.add(hashPag);
				}
			}

			idElement = doc.getRootElement();
			idElement = idElement.getChild("infCFe", Namespace.NO_NAMESPACE);
			idElement = idElement.getChild("pgto", Namespace.NO_NAMESPACE);

			vTroco = idElement.getChildText("vTroco");

			idElement = doc.getRootElement();
			idElement = idElement.getChild("infCFe", Namespace.NO_NAMESPACE);
			idElement = idElement.getChild("infAdic", Namespace.NO_NAMESPACE);

			// infAdic and its infCpl are both optional; the text is stored only when both exist.
			if (idElement != null && idElement.getChildText("infCpl") != null)
				retMsg.put("infCpl", Utils.fnTratarCaracteresEspeciais(idElement.getChildText("infCpl"), 0));
		}
		catch (final Exception e)
		{
			throw new TelleviaException(-52, "Erro encontrado: Erros ao ler arquivo XML informado");
		}
	}

	/**
	 * Stores the values collected by a read method under fixed key paths and always returns 1 when
	 * it finishes. Each write is skipped when its source value is null, so calling this before any
	 * read writes nothing. A TelleviaException from a write is rethrown unchanged and stops the
	 * remaining writes.
	 */
	public int fnPreencherInfoEstendida(Context context) throws TelleviaException
	{
		try
		{
			//nCFe
			if (retIde.get("nCFe") != null)
				RegAlterarValor("IDENTIFICACAO_CFE\\nNF", retIde.get("nCFe"), 2, context);

			//nserieSAT
			if (retIde.get("nserieSAT") != null)
				RegAlterarValor("IDENTIFICACAO_CFE\\nSerie", retIde.get("nserieSAT"), 2, context);

			//dataHoraEmissao
			if ((retIde.get("dEmi") != null) && (retIde.get("hEmi") != null))
				RegAlterarValor("IDENTIFICACAO_CFE\\DataHoraEmissao", retIde.get("dEmi") + retIde.get("hEmi"), 2, context);

			//vCFe
			if (retTotal.get("vCFe") != null)
				RegAlterarValor("IDENTIFICACAO_CFE\\vTotalCfe", retTotal.get("vCFe"), 2, context);

			//QRCode
			if ((retIde.get("chave") != null))
			{
				// Builds the QR text as CFe, key, date and time, total, buyer document and
				// signature separated by bars; with chave K, dEmi D, hEmi H, vCFe V, CPF C and
				// signature S the result is "CFeK|DH|V|C|S". A null part is appended as the text
				// null.
				String qrCodeStr = "CFe" + retIde.get("chave") + "|" + retIde.get("dEmi") + retIde.get("hEmi") + "|" + retTotal.get("vCFe") + "|";
				if (retDest.get("CPF") != null)
					qrCodeStr += retDest.get("CPF");

				// When dest had both documents they are appended back to back with no separator;
				// with neither, the field between the bars is empty.
				if (retDest.get("CNPJ") != null)
					qrCodeStr += retDest.get("CNPJ");

				qrCodeStr += "|" + retIde.get("assinaturaQRCODE");

				RegAlterarValor("PROD\\urlQRCode", qrCodeStr, 2, context);
			}

			return 1;
		}
		catch (TelleviaException e)
		{
			throw e;
		}
	}

}
