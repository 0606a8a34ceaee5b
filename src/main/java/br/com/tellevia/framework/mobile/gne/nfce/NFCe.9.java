package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlContingencia;

import xmldom.NodeLists;
import xmldom.XmlElement;
import xmldom.XmlNamespace;
import xmlinput.XmlParser;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NFCe extends Utils {

	/* Metodo Para tratar a tag dhRecbto, formatando para receber recibo */
	public void retornaConfHora(String xml, char[] retCont) {
		int[] a = new int[5];
		int[] b = new int[5];
		String retorno = "";
		// Local device clock, formatted to the minute so its digits line up with a[] field by
		// field.
		String dataHoraAtual = new SimpleDateFormat("yyyyMMddHHmm")
				.format(new Date(System.currentTimeMillis()));

		try {
			XmlParser p = new XmlParser(0);
			XmlElement doc = p.parse(new StringReader(xml)).rootElement();
			NodeLists.ElementList nodeList = doc.childElements();

			// converte dhRecbto para número
			String data = ((XmlElement) nodeList.get(11)).text().substring(0, 19);
			data = data.replace("-", "");
			data = data.replace(":", "");
			data = data.replace(" ", "");
			data = data.replace("T", "");

			// Ano/Mes/dia/Hora/minuto data de transmissao
			a[0] = Integer.valueOf(data.substring(0, 4));
			a[1] = Integer.valueOf(data.substring(4, 6));
			a[2] = Integer.valueOf(data.substring(6, 8));
			a[3] = Integer.valueOf(data.substring(8, 10));
			a[4] = Integer.valueOf(data.substring(10, 12));

			// Ano/Mes/dia/Hora/minuto hora atual
			b[0] = Integer.valueOf(dataHoraAtual.substring(0, 4));
			b[1] = Integer.valueOf(dataHoraAtual.substring(4, 6));
			b[2] = Integer.valueOf(dataHoraAtual.substring(6, 8));
			b[3] = Integer.valueOf(dataHoraAtual.substring(8, 10));
			b[4] = Integer.valueOf(dataHoraAtual.substring(10, 12));

			// faz a conferencia dos anos, dias e horas
			for (int i = 0; i < b.length; i++) {
				// Each field is compared on its own, with no borrow between fields. Received
				// 2023-12-31 23:59 and now 2024-01-01 00:00 gives "+1-11-30-23-59", not one
				// minute.
				int dif = b[i] - a[i]; // data atual - data emitida
				if (dif > 0) {
					retorno += "+" + dif;

				} else if (dif >= 0) {
					retorno += "+0";
				} else {
					retorno += dif;
				}
			}
			// Preenche o array de retorno
			char[] valorPe = retorno.toCharArray();
			// Copies only as many chars as the diff string holds; retCont must be at least that
			// long or an ArrayIndexOutOfBoundsException is raised and rethrown as
			// TelleviaException(-2). Chars of retCont past the string are left unchanged.
			for (int i = 0; i < valorPe.length; i++) {
				retCont[i] = valorPe[i];
			}
		} catch (Exception e) {
			throw new TelleviaException(-2, e.getMessage());
		}
	}
	
	/**
	 * Wraps one field of a webservice response in its own tag, picked by codigo. Codes 4, 6 and 7
	 * read from the Resumo child; code 5 and unknown codes give "". Code 14 writes files and PDFs
	 * and also returns "". Any failure, such as a missing Resumo, becomes TelleviaException(-1) and
	 * loses the cause.
	 */
	public String separarCod(int codigo, String xml) {
		String retorno = "";
		XmlElement doc;
		try {
			XmlParser p = new XmlParser(0);
			doc = p.parse(new StringReader(xml)).rootElement();

			switch (codigo) {
			case 1:
				retorno += new StringBuilder("<DocSitDescricao>")
						.append(doc.childText("DocSitDescricao"));
				retorno += "</DocSitDescricao>";
				return retorno;
			case 2:
				retorno += new StringBuilder("<DocSitCodigo>").append(
						doc.childText("DocSitCodigo")).toString();
				retorno += "</DocSitCodigo>";
				return retorno;
			case 3:
				retorno += new StringBuilder("<DocXML>").append(
						doc.childText("DocXML")).toString();
				retorno += "</DocXML>";
				return retorno;
			case 4:
				retorno += new StringBuilder("<DocDataEmissao>")
						.append(doc.child("Resumo", XmlNamespace.EMPTY)
								.childText("DocDataEmissao"));
				retorno += "</DocDataEmissao>";
				return retorno;
			case 6:
				retorno += new StringBuilder("<DocCNPJDestinatario>")
						.append(doc.child("Resumo", XmlNamespace.EMPTY)
								.childText("DocCNPJDestinatario"));
				retorno += "</DocCNPJDestinatario>";
				return retorno;
			case 7:
				retorno += new StringBuilder("<DocVlrTotal>")
						.append(doc.child("Resumo", XmlNamespace.EMPTY)
								.childText("DocVlrTotal"));
				retorno += "</DocVlrTotal>";
				return retorno;
			case 8:
				retorno += new StringBuilder("<DocModelo>").append(
						doc.childText("DocModelo")).toString();
				retorno += "</DocModelo>";
				return retorno;
			case 9:
				retorno += new StringBuilder("<DocNumero>").append(
						doc.childText("DocNumero")).toString();
				retorno += "</DocNumero>";
				return retorno;
			case 10:
				retorno += new StringBuilder("<DocSerie>").append(
						doc.childText("DocSerie")).toString();
				retorno += "</DocSerie>";
				return retorno;
			case 11:
				retorno += new StringBuilder("<DocChaAcesso>")
						.append(doc.childText("DocChaAcesso"));
				retorno += "</DocChaAcesso>";
				return retorno;
			case 12:
				retorno += new StringBuilder("<dhRecbto>").append(
						doc.childText("dhRecbto")).toString();
				retorno += "</dhRecbto>";
				return retorno;
			case 13:
				retorno += new StringBuilder("<DocProtocolo>")
						.append(doc.childText("DocProtocolo"));
				retorno += "</DocProtocolo>";
				return retorno;

			case 14:
				StringBuffer xEventos = new StringBuffer();
				// The resposta indexes are used as the XML body [0], the formatting input [1] and
				// the file name prefix [2]. EnvioWSConsulta.xml must be written before the
				// formatted PDF path is built from it.
				String[] resposta = separarXmlRet64(xml, context);
				gerarArquivo(resposta[0], "EnvioWSConsulta.xml", context);
				// xEventos is filled by this call and read by the next one, so the order must
				// stay.
				String pathXML = gerarArquivoFormatadoPDF_Nfce("EnvioWSConsulta.xml", resposta[1], xEventos);
				gerarPdf( xEventos.toString(), resposta[2] + "_DANFE" , pathXML , 1, context);
				gerarPdf(resposta[0], resposta[2] + "_XML", context);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			throw new TelleviaException(-1, "Erro ao executar o metodo");
		}

		return "";
	}
	
	private Context context;
	/**
	 * The context is kept for config lookups, file and PDF output, and rounding in every method of
	 * this class.
	 */
	public NFCe(Context contexto) {
		context = contexto;
	}

	
	/**
	 * A rate above 1 is taken as a percentage and one of 1 or less as a fraction. With vl 100.00,
	 * pCOFINS 7.6 gives vCOFINS 7.60, and 0.076 gives the same. Unlike the Outr/ST variants, an
	 * empty pCOFINS is not checked and makes Double.valueOf throw.
	 */
	private String fnAtualizarCOFINSAliq(double vl, String xDados)
    {
        String aliq = fnRetornarValorTagXML(xDados, "pCOFINS");
        double vlrCOFINS;
        if (Double.valueOf(aliq) > 1)
            vlrCOFINS = arredondarTruncar((Double.valueOf(aliq) / 100) * vl, 2, context);
        else
            vlrCOFINS = arredondarTruncar(Double.valueOf(aliq) * vl, 2, context);
        
        String strlVlrItem    = fnFormatarValor("%.2f", vl);
        String strADRVlrCOFINS = fnFormatarValor("%.2f", vlrCOFINS);

        String xmlAux    = fnAlterarValorTagXML(xDados, "vBC", strlVlrItem);
        String tagsCOFINS = fnAlterarValorTagXML(xmlAux, "vCOFINS", strADRVlrCOFINS);

        return tagsCOFINS;
    }
	
	/**
	 * Returns "" when pCOFINS is empty, so the caller gets no tags rather than the unchanged
	 * input.
	 */
	private String fnAtualizarCOFINSOutr(double vl, String xDados)
    {
        String tagsCOFINS = "";
        String aliq = fnRetornarValorTagXML(xDados, "pCOFINS");
        if ((!fnTaVazio(aliq)))
        {
            double vlrCOFINS;
            if (Double.valueOf(aliq) > 1)
                vlrCOFINS = arredondarTruncar((Double.valueOf(aliq) / 100) * vl, 2, context);
            else
                vlrCOFINS = arredondarTruncar(Double.valueOf(aliq) * vl, 2, context);
            
            String strlVlrItem    = fnFormatarValor("%.2f", vl);
            String strADRVlrCOFINS = fnFormatarValor("%.2f", vlrCOFINS);
            String xmlAux    = fnAlterarValorTagXML(xDados, "vBC", strlVlrItem);
            tagsCOFINS = fnAlterarValorTagXML(xmlAux, "vCOFINS", strADRVlrCOFINS);
        }

        return tagsCOFINS;
    }
	
	private String fnAtualizarCOFINSST(double vl, String xDados)
    {
        String tagsCOFINS = "";
        String aliq = fnRetornarValorTagXML(xDados, "pCOFINS");
        if ((!fnTaVazio(aliq)))
        {
            double vlrCOFINS;
            if (Double.valueOf(aliq) > 1)
                vlrCOFINS = arredondarTruncar((Double.valueOf(aliq) / 100) * vl, 2, context);
            else
                vlrCOFINS = arredondarTruncar(Double.valueOf(aliq) * vl, 2, context);
            
            String strlVlrItem    = fnFormatarValor("%.2f", vl);
            String strADRVlrCOFINS = fnFormatarValor("%.2f", vlrCOFINS);
            String xmlAux    = fnAlterarValorTagXML(xDados, "vBC", strlVlrItem);
            tagsCOFINS = fnAlterarValorTagXML(xmlAux, "vCOFINS", strADRVlrCOFINS);
        }
        return tagsCOFINS;
    }
	
	/**
	 * vBC is the item value. With vl 100.00 and pICMS 18 it gives vICMS 18.00. vFCP is updated
	 * only when the configured technical note version is 400 or more and pFCP is present.
	 */
	private String fnAtualizarICMS00(double vl, String xDados)
    {
        String aliq = fnRetornarValorTagXML(xDados, "pICMS");
        double vlrICMS = arredondarTruncar((Double.valueOf(aliq) / 100) * vl, 2, context);
        String strlVlrItem = fnFormatarValor("%.2f", vl);
        String strlVlrICMS = fnFormatarValor("%.2f", vlrICMS);
        String xmlAux    = fnAlterarValorTagXML(xDados, "vBC", strlVlrItem);
        String tagsICMS  = fnAlterarValorTagXML(xmlAux, "vICMS", strlVlrICMS);
        if (Integer.parseInt(this.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
        {
            String fcp = fnRetornarValorTagXML(xDados, "pFCP");
            if (!fnTaVazio(fcp))
            {
                double vlrFCP = arredondarTruncar((Double.valueOf(fcp) / 100) * vl, 2, context);
                String strlVlrFCP = fnFormatarValor("%.2f", vlrFCP);
                tagsICMS = fnAlterarValorTagXML(tagsICMS, "vFCP", strlVlrFCP);
            }
        }
        return tagsICMS;
    }
	
	/**
	 * pMVAST and pICMSST are used as fractions here, not percentages, unlike pICMS and pFCP. If
	 * pMVAST is empty, vlrBST stays 0 and vICMSST becomes -vl after rounding.
	 */
	private String fnAtualizarICMS10(double vl, String xDados) 
	{
		String aliq = fnRetornarValorTagXML(xDados, "pICMS");
        double vlrICMS = arredondarTruncar((Double.valueOf(aliq) / 100) * vl, 2, context);
        double vlrBST = 0;
        
        aliq = fnRetornarValorTagXML(xDados, "pMVAST");
        if (!fnTaVazio(aliq)) vlrBST = vl + (Double.valueOf(aliq) * vl);
        
        aliq = fnRetornarValorTagXML(xDados, "pICMSST");
        double vlrSt = arredondarTruncar((Double.valueOf(aliq) * vlrBST) - vl, 2, context);
        
        String strlVlrItem  = fnFormatarValor("%.2f", vl);
        String strlVlrICMS  = fnFormatarValor("%.2f", vlrICMS);
        String strlVlrBST   = fnFormatarValor("%.2f", vlrBST);
        String strlVlrICMST = fnFormatarValor("%.2f", vlrSt);
        
        String xmlAux    = fnAlterarValorTagXML(xDados, "vBC", strlVlrItem);
        String tagsICMS  = fnAlterarValorTagXML(xmlAux, "vICMS", strlVlrICMS);
        xmlAux    = fnAlterarValorTagXML(tagsICMS, "vBCST", strlVlrBST);
        tagsICMS  = fnAlterarValorTagXML(xmlAux, "vICMSST", strlVlrICMST);

        if (Integer.parseInt(this.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
        {

            aliq = fnRetornarValorTagXML(xDados, "pFCP");
            if (!fnTaVazio(aliq))
            {
                double vlrFCP = arredondarTruncar((Double.valueOf(aliq) / 100) * vl, 2, context);

                String strlVlrFCP  = fnFormatarValor("%.2f", vlrFCP);

                xmlAux   = fnAlterarValorTagXML(tagsICMS, "vBCFCP", strlVlrItem);
                tagsICMS = fnAlterarValorTagXML(xmlAux, "vFCP", strlVlrFCP);
            }

            aliq = fnRetornarValorTagXML(xDados, "pFCPST");
            if (!fnTaVazio(aliq))
            {
                // FCP-ST reuses vlrSt and takes its base from vBCST.
                vlrSt = arredondarTruncar((Double.valueOf(aliq) / 100) * vlrBST, 2, context);
                String strlVlrFCPST = fnFormatarValor("%.2f", vlrSt);
                xmlAux   = fnAlterarValorTagXML(tagsICMS, "vBCFCPST", strlVlrBST);
                tagsICMS = fnAlterarValorTagXML(xmlAux, "vFCPST", strlVlrFCPST);
            }
        }
        return tagsICMS;

    }
    
    /**
     * The base is reduced by pRedBC percent first, and ICMS and FCP are taken from that base. With
     * vl 100.00, pRedBC 10 and pICMS 18, vBC is 90.00 and vICMS is 16.20. pICMS is also rewritten
     * with 2 decimals.
     */
    private String fnAtualizarICMS20(double vl, String xDados)
    {
        String redBC = fnRetornarValorTagXML(xDados, "pRedBC");
        
        // Base de Cálculo
        double vlrBC = vl - arredondarTruncar((Double.valueOf(redBC) / 100) * vl, 2, context);
            
        // ICMS
        String aliq = fnRetornarValorTagXML(xDados, "pICMS");
        double vlrICMS = arredondarTruncar((Double.valueOf(aliq) / 100) * vlrBC, 2, context);
        String strlVlrBC = fnFormatarValor("%.2f", vlrBC);
        String strlVlrICMS = fnFormatarValor("%.2f", vlrICMS);
        String strAliqICMS = fnFormatarValor("%.2f", Double.valueOf(aliq));
        String xmlAux = fnAlterarValorTagXML(xDados, "vBC", strlVlrBC);
        String tagsICMS = fnAlterarValorTagXML(xmlAux, "vICMS", strlVlrICMS);
        tagsICMS = fnAlterarValorTagXML(tagsICMS, "pICMS", strAliqICMS);

        if (Integer.parseInt(this.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
        {
            aliq = fnRetornarValorTagXML(xDados, "pFCP");
            if ((!fnTaVazio(aliq)))
            {
                double vlrFCP = arredondarTruncar((Double.valueOf(aliq) / 100) * vlrBC, 2, context);

                String strlVlrICMSFCP = fnFormatarValor("%.2f", vlrFCP);
                xmlAux = fnAlterarValorTagXML(tagsICMS, "vBCFCP", strlVlrBC);
                
                tagsICMS = fnAlterarValorTagXML(xmlAux, "vFCP", strlVlrICMSFCP);
            }
        }
        return tagsICMS;
    }

    /**
     * Only the ST fields are set, with the item value as the ST base. With vl 50.00 and pICMSST
     * 12, vICMSST is 6.00.
     */
    private String fnAtualizarICMS30(double vl, String xDados)
    {
        String aliq = fnRetornarValorTagXML(xDados, "pICMSST");
        double vlrT = arredondarTruncar((Double.valueOf(aliq) / 100) * vl, 2, context);

        String strlVlrBC = fnFormatarValor("%.2f", vl);
        String strlVlrT = fnFormatarValor("%.2f", vlrT);

        String xmlAux = fnAlterarValorTagXML(xDados, "vICMSST", strlVlrT);
        String tagsICMS = fnAlterarValorTagXML(xmlAux, "vBCST", strlVlrBC);
        
        if (Integer.parseInt(this.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
        {
            aliq = fnRetornarValorTagXML(xDados, "pFCPST");
            if ((!fnTaVazio(aliq)))
            {
                vlrT = arredondarTruncar((Double.valueOf(aliq) / 100) * vl, 2, context);

                String strlVlrFCP = fnFormatarValor("%.2f", vlrT);
                xmlAux = fnAlterarValorTagXML(tagsICMS, "vBCFCPST", strlVlrBC);
                tagsICMS = fnAlterarValorTagXML(xmlAux, "vFCPST", strlVlrFCP);
            }
        }
        return tagsICMS;
    }
	
    /**
     * If pICMS is empty, tagsICMS stays "" and the FCP edits below act on that empty string, not
     * on xDados.
     */
    private String fnAtualizarICMS51(double vl, String xDados) 
    {
        double vlrICMS;
        String aliq = fnRetornarValorTagXML(xDados, "pICMS");
        String tagsICMS = "";
        if ((!fnTaVazio(aliq)))
        {
            vlrICMS = arredondarTruncar((Double.valueOf(aliq) / 100) * vl, 2, context);
            String strlVlrBC = fnFormatarValor("%.2f", vl);
            String strlVlrICMS = fnFormatarValor("%.2f", vlrICMS);

            String xmlAux = fnAlterarValorTagXML(xDados, "vBC", strlVlrBC);
            tagsICMS = fnAlterarValorTagXML(xmlAux, "vICMS", strlVlrICMS);
        }
     
        if (Integer.parseInt(this.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
        {
            aliq = fnRetornarValorTagXML(xDados, "pFCP");
            if (!fnTaVazio(aliq))
            { 
                vlrICMS = arredondarTruncar((Double.valueOf(aliq) / 100) * vl, 2, context);
                String strlVlrBC = fnFormatarValor("%.2f", vl);
                String strlVlrFCP = fnFormatarValor("%.2f", vlrICMS);
                String xmlAux = fnAlterarValorTagXML(tagsICMS, "vBCFCP", strlVlrBC);
                tagsICMS = fnAlterarValorTagXML(xmlAux, "vFCP", strlVlrFCP);
            }
            
        }
        return tagsICMS;
    }

    /**
     * An empty pMVAST counts as 0, so vBCST equals vl. vICMSST is the ST rate on vBCST minus the
     * own ICMS. With vl 100.00, pICMS 18, pMVAST 40 and pICMSST 18: vBCST is 140.00 and vICMSST is
     * 25.20 minus 18.00, which is 7.20.
     */
    private String fnAtualizarICMS70(double vl, String xDados)
    {
        String aliq = fnRetornarValorTagXML(xDados, "pICMS");
        double vlrICMS = arredondarTruncar((Double.valueOf(aliq) / 100) * vl, 2, context);
        aliq = fnRetornarValorTagXML(xDados, "pMVAST");
        if (fnTaVazio(aliq)) aliq = "0";
        double vlrBST = arredondarTruncar((Double.valueOf(aliq) / 100) * vl + vl, 2, context);
        aliq = fnRetornarValorTagXML(xDados, "pICMSST");
        double vlrSt = arredondarTruncar((Double.valueOf(aliq) / 100) * vlrBST - vlrICMS, 2, context);
        String strlVlrBC = fnFormatarValor("%.2f", vl);
        String strlVlrICMS = fnFormatarValor("%.2f", vlrICMS);
        String strlVlrICMST = fnFormatarValor("%.2f", vlrBST);
        String strVrlST = fnFormatarValor("%.2f", vlrSt);

        String xmlAux = fnAlterarValorTagXML(xDados, "vBC", strlVlrBC);
        xmlAux = fnAlterarValorTagXML(xmlAux, "vICMS", strlVlrICMS);
        xmlAux = fnAlterarValorTagXML(xmlAux, "vBCST", strlVlrICMST);
        String tagsICMS = fnAlterarValorTagXML(xmlAux, "vICMSST", strVrlST);

        if (Integer.parseInt(this.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
        {
            double vlrFCP = 0.00;
            aliq = fnRetornarValorTagXML(xDados, "pFCP");
            if (!fnTaVazio(aliq))
            {
                vlrFCP = arredondarTruncar((Double.valueOf(aliq) / 100) * vl, 2, context);
                String strlVlrFCP = fnFormatarValor("%.2f", vlrFCP);
                xmlAux = fnAlterarValorTagXML(tagsICMS, "vBCFCP", strlVlrBC);
                tagsICMS = fnAlterarValorTagXML(xmlAux, "vFCP", strlVlrFCP);
            }

            aliq = fnRetornarValorTagXML(xDados, "pFCPST");
            if (!fnTaVazio(aliq))
            {
                // vlrFCP is still 0.00 when pFCP was empty, so nothing is subtracted then.
                String strlVlrFCP = fnFormatarValor("%.2f",
                        arredondarTruncar((Double.valueOf(aliq) / 100) * vlrBST - vlrFCP, 2, context));
                xmlAux = fnAlterarValorTagXML(tagsICMS, "vBCFCPST", strlVlrICMST);
                tagsICMS = fnAlterarValorTagXML(xmlAux, "vFCPST", strlVlrFCP);
            }

        }

        return tagsICMS;
    }
    

	/**
	 * Reads fields from a signed NF-e/NFC-e XML using the root element's namespace. Code 5 keeps
	 * only the last non-null of CPF, CNPJ and idEstrangeiro, in that order. Errors become
	 * TelleviaException(-1).
	 */
	public String separarCodCont(int codigo, String xml) {
		String retorno = "";
		XmlElement doc;
		XmlNamespace ns = null;
		try {
			XmlParser p = new XmlParser(0);
			doc = p.parse(new StringReader(xml)).rootElement();
			ns = doc.namespace ;
			XmlElement xmlGeral = doc.child("infNFe", ns);

			switch (codigo) {
			case 1:
				// Strips the "NFe" prefix and any text of the attribute's string form, so only the
				// access key digits remain.
				String chave = xmlGeral.attributeString("Id");
				chave = chave.replace("NFe", "");
				chave = chave.replace("[Attribute: Id=\"", "");
				chave = chave.replace("\"]", "");

				retorno += new StringBuilder("<DocChaAcesso>")
						.append(chave);
				retorno += "</DocChaAcesso>";
				return retorno;
			case 2:
				retorno += new StringBuilder("<DocNumero>").append(xmlGeral.child("ide",ns).childTextIn("nNF", ns));
				retorno += "</DocNumero>";
				return retorno;
			case 3:
				retorno += new StringBuilder("<DocSerie>").append(xmlGeral.child("ide",ns).childTextIn("serie",ns));
				retorno += "</DocSerie>";
				return retorno;
			case 4:
				retorno += new StringBuilder("<DocDataEmissao>").append(xmlGeral.child("ide",ns).childTextIn("dhEmi", ns));
				retorno += "</DocDataEmissao>";
				return retorno;
			case 5:
				String CPF, CNPJ, ID;

				if (xmlGeral != null) {

					CPF = xmlGeral.child("dest", ns).childTextIn("CPF",ns);
					CNPJ = xmlGeral.child("dest",ns).childTextIn("CNPJ",ns);
					ID = xmlGeral.child("dest",ns).childTextIn("idEstrangeiro", ns);

					if (CPF != null)
						retorno = "<DestCPF>" + CPF + "</DestCPF>";
					if (CNPJ != null)
						retorno = "<DestCNPJ>" + CNPJ + "</DestCNPJ>";
					if (ID != null)
						retorno = new StringBuilder("<DestID>").append(ID + "</DestID>").toString();
				}

				return retorno;

			case 6:
				String NomeDest;
				if (xmlGeral != null) {
					NomeDest = xmlGeral.child("dest", ns).childTextIn("xNome", ns);
					if (NomeDest != null) {
						retorno += new StringBuilder("<DestxNome>").append(NomeDest);
						retorno += "</DestxNome>";
					}
					return retorno;
				} else
					return "";

			case 7:

				// Reads total, then its first child element, then vNF.
				retorno += new StringBuilder("<DocVlrTotal>").append(((XmlElement) ((XmlElement) xmlGeral.childrenIn("total", ns).get(0)).childElements().get(0)).childTextIn("vNF", ns));
				retorno += "</DocVlrTotal>";
				return retorno;

			case 8:
				
				// Searched in the raw XML text rather than through the tree, so the namespace does
				// not matter here.
				String QrLink = Utils.fnRetornarValorTagXML(xml, "qrCode");
				retorno += new StringBuilder("<LinkQRCode>").append(QrLink);
				retorno += "</LinkQRCode>";
				return retorno;
				
			default:
				return retorno;
			}
		} catch (Exception e) {
			throw new TelleviaException(-1, "Erro ao executar o metodo");
		}
		

	}

	/**
	 * Fills the caller's buffers. Types 1 and 2 take the key from the response. Other types wrap
	 * the fragment in a synthetic root and take the key from config. Exceptions are swallowed, so
	 * buffers may be left partly filled.
	 */
	public void separarInfoCont(String codigo, String xml, int tipoTrans,
			char[] xmlBuff, char[] danfeBuff, char[] chaAcesso, char[] prot,
			char[] retCont, char[] cod02) {

		Op_XmlContingencia opXML = new Op_XmlContingencia(context);

		opXML.sepraraInfoXML(codigo, xmlBuff, danfeBuff, chaAcesso);
		String chaveAcessoS = "";
		XmlParser p = new XmlParser(0);
		XmlElement doc;
		try {
			if (tipoTrans == 1 || tipoTrans == 2) {
				doc = p.parse(new StringReader(xml)).rootElement();
				chaveAcessoS = doc.childText("DocChaAcesso");
			} else {
				StringReader strR = new StringReader("<migrate>" + xml
						+ "</migrate>");
				doc = p.parse(strR).rootElement();
				chaveAcessoS = this.pesquisarValor("NFCE\\ChaveAcesso", 1, context).trim();
			}

			char[] chaveAcessoAux = chaveAcessoS.toCharArray();

			// conteudo do elemento SitCodigo do grupo Situacao
			char[] cod02Aux = doc.child("Situacao", XmlNamespace.EMPTY).childText("SitCodigo").toCharArray();
			char[] protAux = doc.childText("DocProtocolo").toCharArray();

			String cod02String = String.valueOf(cod02Aux);
			// The protocol is copied only for these status codes; for the others prot stays as it
			// was.
			if (cod02String.equals("100") || cod02String.equals("101")
					|| cod02String.equals("102") || cod02String.equals("150")) {
				fnCharToChar(protAux, prot);
			}

			fnCharToChar(cod02Aux, cod02);
			fnCharToChar(chaveAcessoAux, retCont);

		} catch (Exception e) {
		}
	}

	/**
	 * Verifica o código retornado pelo ws ao emitir uma NFC-e
	 */
	public int verificaCodigo(int tipoTrans, String xml) {
		try {
			XmlElement resultado = null;
			XmlParser p = new XmlParser(0);
			if (tipoTrans == 1 || tipoTrans == 2) {
				resultado = p.parse(new StringReader(xml)).rootElement();
			} else {
				// Wraps the fragment so that text with several top-level elements parses as one
				// document.
				String valorxml = "<migrate>" + xml + "</migrate>";
				resultado = p.parse(new StringReader(valorxml)).rootElement();
			}
			return Integer.valueOf(resultado.child("Situacao", XmlNamespace.EMPTY).childText("SitCodigo"));
		} catch (Exception e) {
			throw new TelleviaException(-1, "Erro ao verificar codigo do retorno do webservice");
		}
	}

}
