package br.com.tellevia.framework.mobile.gne.sat.xml;

import android.content.Context;
import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import d1.k_2;
import d1.l_2;
import d1.s_2;

import f1.b_2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Op_XmlRetorno extends Utils
{
	protected HashMap<String, String> retIde;
	protected HashMap<String, String> retEmit;
	protected HashMap<String, String> retDest;
	protected HashMap<String, String> retEntrega;
	protected HashMap<String, String> retTotal;
	protected HashMap<String, String> retMsg;
	protected HashMap<String, String> retSignature;
	public ArrayList<HashMap<String, String>> listaDetArray;
	public ArrayList<HashMap<String, String>> listaPagArray;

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
	 * Fills retIde, retEmit, retDest and retTotal from a cancellation CFe. Optional text fields
	 * are stored only when present; IE and IM default to "". Maps are not cleared, so repeated
	 * calls overwrite keys in place.
	 */
	public void lerXMLCancelamentoTellevia(String xml, Context context) throws TelleviaException
	{
		try
		{
			final b_2 parse = new b_2();
			k_2 doc;
			l_2 idElement;

			// A name without "/" is resolved against the configured files folder, and the value
			// "./" in that setting means external storage. If the configured folder fails, the
			// same name is retried under external storage. A name containing "/" is opened as
			// given.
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
						doc = parse.a(new File(localTxtArquivos, xml));
					}
					catch (final Exception e)
					{
						doc = parse.a(new File(Environment.getExternalStorageDirectory(), xml));
					}
				}
				else
				{
					doc = parse.a(new File(Environment.getExternalStorageDirectory(), xml));
				}
			}
			else
			{
				doc = parse.a(new File(xml));
			}

			doc.c();
			idElement = doc.c();

			l_2 infCFe = idElement.a("infCFe", s_2.d);
			idElement = infCFe.a("ide", s_2.d);

			retIde.put("nserieSAT", idElement.c("nserieSAT"));
			retIde.put("nCFe", idElement.c("nCFe"));
			retIde.put("dEmi", idElement.c("dEmi"));
			retIde.put("hEmi", idElement.c("hEmi"));
			retIde.put("CNPJ", idElement.c("CNPJ"));
			retIde.put("assinaturaQRCODE", idElement.c("assinaturaQRCODE"));
			// The access key is the infCFe Id attribute with every "CFe" occurrence removed.
			retIde.put("chave", infCFe.a("Id").replace("CFe", ""));

			idElement = doc.c();
			idElement = idElement.a("infCFe", s_2.d);
			idElement = idElement.a("emit", s_2.d);

			retEmit.put("CNPJ", idElement.c("CNPJ"));

			// Free-text fields pass through fnTratarCaracteresEspeciais with mode 0 before
			// storage. Codes and numbers are stored raw.
			if (idElement.c("xNome") != null)
				retEmit.put("xNome", Utils.fnTratarCaracteresEspeciais(idElement.c("xNome"), 0));

			if (idElement.c("IE") != null)
				retEmit.put("IE", idElement.c("IE"));
			else
				retEmit.put("IE", "");

			if (idElement.c("IM") != null)
				retEmit.put("IM", idElement.c("IM"));
			else
				retEmit.put("IM", "");

			// enderEmit is dereferenced without a null check, so a document without it ends in the
			// -52 error.
			l_2 enderEmit = idElement.a("enderEmit", s_2.d);
			if (idElement.c("xFant") != null)
				retEmit.put("xFant", Utils.fnTratarCaracteresEspeciais(idElement.c("xFant"), 0));

			if (enderEmit.c("xLgr") != null)
			{
				retEmit.put("xLgr", Utils.fnTratarCaracteresEspeciais(enderEmit.c("xLgr"), 0));
			}

			retEmit.put("nro", enderEmit.c("nro"));

			if (enderEmit.c("xBairro") != null)
			{
				retEmit.put("xBairro", Utils.fnTratarCaracteresEspeciais(enderEmit.c("xBairro"), 0));
			}

			if (enderEmit.c("xMun") != null)
			{
				retEmit.put("xMun", Utils.fnTratarCaracteresEspeciais(enderEmit.c("xMun"), 0));
			}

			retEmit.put("CEP", enderEmit.c("CEP"));

			idElement = doc.c();
			idElement = idElement.a("infCFe", s_2.d);

			idElement = idElement.a("dest", s_2.d);
			// CPF and CNPJ are looked up as child elements first, so a missing one leaves no key
			// at all rather than a null value.
			if (idElement.a("CPF", s_2.d) != null)
				retDest.put("CPF", idElement.c("CPF"));

			if (idElement.a("CNPJ", s_2.d) != null)
				retDest.put("CNPJ", idElement.c("CNPJ"));

			if (idElement.c("xNome") != null)
				retDest.put("xNome", Utils.fnTratarCaracteresEspeciais(idElement.c("xNome"), 0));

			idElement = doc.c();
			idElement = idElement.a("infCFe", s_2.d);
			idElement = idElement.a("total", s_2.d);

			retTotal.put("vCFe", idElement.c("vCFe"));
		}
		catch (final Exception e)
		{
			// Every failure, whether a missing file, bad XML or a required element that is absent,
			// surfaces as the same code -52. Fields already stored before the failure stay in the
			// maps.
			throw new TelleviaException(-52, "Erro encontrado: Erros ao ler arquivo XML informado");
		}
	}

	/**
	 * Fills every return structure from a sale CFe, including items, payments, change and
	 * additional info. Item and payment lists are appended to and never cleared, so reusing one
	 * instance for a second XML keeps the first file's rows.
	 */
	public void lerXMLVendaTellevia(String xml, Context context) throws TelleviaException
	{
		try
		{
			final b_2 parse = new b_2(0);
			k_2 doc;
			l_2 idElement;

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
						doc = parse.a(new File(localTxtArquivos, xml));
					}
					catch (final Exception e)
					{
						doc = parse.a(new File(Environment.getExternalStorageDirectory(), xml));
					}
				}
				else
				{
					doc = parse.a(new File(Environment.getExternalStorageDirectory(), xml));
				}

			}
			else
			{
				doc = parse.a(new File(xml));
			}

			doc.c();
			idElement = doc.c();

			l_2 infCFe = idElement.a("infCFe", s_2.d);
			idElement = infCFe.a("ide", s_2.d);

			retIde.put("nserieSAT", idElement.c("nserieSAT"));
			retIde.put("dEmi", idElement.c("dEmi"));
			retIde.put("hEmi", idElement.c("hEmi"));
			retIde.put("tpAmb", idElement.c("tpAmb"));
			retIde.put("nCFe", idElement.c("nCFe"));
			retIde.put("assinaturaQRCODE", idElement.c("assinaturaQRCODE"));
			retIde.put("chave", infCFe.a("Id").replace("CFe", ""));

			idElement = doc.c();
			idElement = idElement.a("infCFe", s_2.d);
			idElement = idElement.a("emit", s_2.d);

			retEmit.put("CNPJ", idElement.c("CNPJ"));

			if (idElement.c("xNome") != null)
				retEmit.put("xNome", Utils.fnTratarCaracteresEspeciais(idElement.c("xNome"), 0));

			if (idElement.c("xFant") != null)
				retEmit.put("xFant", Utils.fnTratarCaracteresEspeciais(idElement.c("xFant"), 0));

			idElement = idElement.a("enderEmit", s_2.d);

			if (idElement.c("xLgr") != null)
				retEmit.put("xLgr", Utils.fnTratarCaracteresEspeciais(idElement.c("xLgr"), 0));

			retEmit.put("nro", idElement.c("nro"));

			if (idElement.c("xBairro") != null)
			{
				retEmit.put("xBairro", Utils.fnTratarCaracteresEspeciais(idElement.c("xBairro"), 0));
			}

			if (idElement.c("xMun") != null)
			{
				retEmit.put("xMun", Utils.fnTratarCaracteresEspeciais(idElement.c("xMun"), 0));
			}

			retEmit.put("CEP", idElement.c("CEP"));

			idElement = doc.c();
			idElement = idElement.a("infCFe", s_2.d);
			idElement = idElement.a("emit", s_2.d);

			retEmit.put("IE", idElement.c("IE"));

			String IM = "";
			if (idElement.c("IM") != null)
				IM = idElement.c("IM");

			retEmit.put("IM", IM);

			idElement = doc.c();
			idElement = idElement.a("infCFe", s_2.d);

			idElement = idElement.a("dest", s_2.d);
			if (idElement.a("CPF", s_2.d) != null)
				retDest.put("CPF", idElement.c("CPF"));

			if (idElement.a("CNPJ", s_2.d) != null)
				retDest.put("CNPJ", idElement.c("CNPJ"));

			if (idElement.c("xNome") != null)
				retDest.put("xNome", Utils.fnTratarCaracteresEspeciais(idElement.c("xNome"), 0));

			idElement = doc.c();
			idElement = idElement.a("infCFe", s_2.d);
			idElement = idElement.a("entrega", s_2.d);

			// entrega is optional; when absent, retEntrega stays empty.
			if (idElement != null)
			{
				if (idElement.c("xLgr") != null)
					retEntrega.put("xLgr", Utils.fnTratarCaracteresEspeciais(idElement.c("xLgr"), 0));

				retEntrega.put("nro", idElement.c("nro"));

				if (idElement.c("xBairro") != null)
					retEntrega.put("xBairro", Utils.fnTratarCaracteresEspeciais(idElement.c("xBairro"), 0));

				if (idElement.c("xMun") != null)
					retEntrega.put("xMun", Utils.fnTratarCaracteresEspeciais(idElement.c("xMun"), 0));

				retEntrega.put("UF", idElement.c("UF"));
			}

			l_2 nds = null;
			// Only children whose tag is exactly "det" become item rows, in document order. Each
			// row keeps the prod fields, and absent ones map to null.
			for (l_2 e1 : infCFe.c("det", s_2.d))
			{
				if (e1.c.equals("det"))
				{
					nds = e1.a("prod", s_2.d);
					HashMap<String, String> hashDet = new HashMap<String, String>();
					hashDet.put("cProd", nds.c("cProd"));
					if (nds.c("xProd") != null)
						hashDet.put("xProd", Utils.fnTratarCaracteresEspeciais(nds.c("xProd"), 0));

					hashDet.put("uCom", nds.c("uCom"));
					hashDet.put("qCom", nds.c("qCom"));
					hashDet.put("vUnCom", nds.c("vUnCom"));
					hashDet.put("vProd", nds.c("vProd"));
					hashDet.put("vDesc", nds.c("vDesc"));
					hashDet.put("vRatDesc", nds.c("vRatDesc"));
					hashDet.put("vRatAcr", nds.c("vRatAcr"));
					hashDet.put("vOutro", nds.c("vOutro"));

					listaDetArray.add(hashDet);
				}
			}

			idElement = doc.c();
			idElement = idElement.a("infCFe", s_2.d);

			idElement = idElement.a("total", s_2.d);

			l_2 icmsTot = idElement.a("ICMSTot", s_2.d);
			retTotal.put("vProd", icmsTot.c("vProd"));

			// DescAcrEntr and each of its subtotal values are optional; absent values leave no
			// key.
			l_2 descAcrEntr = idElement.a("DescAcrEntr", s_2.d);
			if (descAcrEntr != null)
			{
				if (descAcrEntr.c("vDescSubtot") != null)
					retTotal.put("vDescSubtot", descAcrEntr.c("vDescSubtot"));

				if (descAcrEntr.c("vAcresSubtot") != null)
					retTotal.put("vAcresSubtot", descAcrEntr.c("vAcresSubtot"));
			}

			retTotal.put("vCFeLei12741", idElement.c("vCFeLei12741"));
			retTotal.put("vCFe", idElement.c("vCFe"));

			idElement = doc.c();
			idElement = idElement.a("infCFe", s_2.d);
			idElement = idElement.a("pgto", s_2.d);

			// Each MP element becomes one payment row holding the payment code and amount, kept in
			// document order.
			for (l_2 e2 : idElement.c("MP", s_2.d))
			{
				if (e2.c.equals("MP"))
				{
					HashMap<String, String> hashPag = new HashMap<String, String>();
					hashPag.put("cMP", e2.c("cMP"));
					hashPag.put("vMP", e2.c("vMP"));
					listaPagArray.add(hashPag);
				}
			}

			idElement = doc.c();
			idElement = idElement.a("infCFe", s_2.d);
			idElement = idElement.a("pgto", s_2.d);

			// vTroco is replaced by whatever the pgto element yields, including null when the
			// element is absent.
			vTroco = idElement.c("vTroco");

			idElement = doc.c();
			idElement = idElement.a("infCFe", s_2.d);
			idElement = idElement.a("infAdic", s_2.d);

			if (idElement != null && idElement.c("infCpl") != null)
				retMsg.put("infCpl", Utils.fnTratarCaracteresEspeciais(idElement.c("infCpl"), 0));
		}
		catch (final Exception e)
		{
			throw new TelleviaException(-52, "Erro encontrado: Erros ao ler arquivo XML informado");
		}
	}

	/**
	 * Copies the parsed values into configuration keys, skipping any whose source value is null.
	 * Call it only after one of the read methods, or nothing is written. It returns 1 whenever no
	 * exception is raised.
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
				// The stored QR string has four pipe-separated fields: "CFe" plus the key, issue
				// date and time joined, the CFe total, and the buyer document. The signature
				// follows as a fifth field. Example: key "123", date "D", time "H", total "10.00",
				// CPF "999" and signature "S" give "CFe123|DH|10.00|999|S".
				String qrCodeStr = "CFe" + retIde.get("chave") + "|" + retIde.get("dEmi") + retIde.get("hEmi") + "|" + retTotal.get("vCFe") + "|";
				// With no CPF and no CNPJ the buyer field stays empty, so two pipes sit side by
				// side. If both exist they are appended with no separator between them.
				if (retDest.get("CPF") != null)
					qrCodeStr += retDest.get("CPF");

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
