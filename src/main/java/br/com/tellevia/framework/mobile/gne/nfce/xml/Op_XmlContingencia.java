package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;
import android.os.Environment;

import br.com.tellevia.framework.mobile.ErrorMessageBuilder;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ElementosXMLContingencia;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;

import org.jdom2.input.SAXBuilder;

import org.jdom2.output.XMLOutputter;

import java.io.File;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class Op_XmlContingencia {

	ElementosXMLContingencia gs_cont = new ElementosXMLContingencia();
	
	ArrayList<String> retEmit = new ArrayList<String>();
	ArrayList<String> retEnderEmit = new ArrayList<String>();

	ArrayList<String> retDest = new ArrayList<String>();
	ArrayList<String> retEnderDest = new ArrayList<String>();
	
	ArrayList<String> retDet = new ArrayList<String>();
	ArrayList<String> retImp = new ArrayList<String>();

	ArrayList<String> retPag = new ArrayList<String>();

	ArrayList<String> retIde = new ArrayList<String>();
	ArrayList<String> retInfoAdic = new ArrayList<String>();

	ArrayList<ArrayList<String>> listaPag = new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<String>> listaVendas = new ArrayList<ArrayList<String>>();

	private Context context;

	public Op_XmlContingencia(Context context) {
		this.context = context;
	}

	// Gerar Xml de Contingencia de nota fiscal.
	public String gerarXmlContingencia(String numeroNota, String serie) {
		
		Document xmlDocument = new Document();

		try {
			gs_cont.vinculaXml();

		} catch (Exception ex) {
			// If binding fails, a new element set replaces the old one and binding is not tried
			// again.
			gs_cont = new ElementosXMLContingencia();
		}

		// The numbers are written to gs_cont, whose ide group is the document returned.
		gs_cont.nNF.setText(numeroNota.trim());
		gs_cont.serie.setText(serie.trim());
		xmlDocument.setRootElement(gs_cont.ide.detach());
	
		return new XMLOutputter().outputString(xmlDocument);
	}
	
	// Ler Xml e Atualizar as Tags.
	public String lerXMlVendaCont(String nomeNota, char[] numero, char[] serie, String chaveAcesso) {

		Namespace nsc1 = Namespace.getNamespace("", "http://www.portalfiscal.inf.br/nfe");

		// Criação e atualização de xml com tag de contingencia.
		try {
			
			SAXBuilder parser = new SAXBuilder(false); // Ler Xml.
			Document document; // Document do Xml.
				
			try {
				//Caminho Sdcard Externo.
				document = parser.build(new File("/storage/extSdCard", nomeNota));
				
			} catch (Exception e1) {				
				//Caminho Sdcard	
				document = parser.build(new File(Environment.getExternalStorageDirectory(), nomeNota));
			}

			Element xmle = document.getRootElement();
			Element NFe = xmle.getChild("infNFe", nsc1); // Tag infNfe.
			Element IDE = NFe.getChild("ide", nsc1); // Tag identificação.

			// Atualizar o valor da inf NFe.
			String id = "NFe" + chaveAcesso;

			Namespace nsclean = Namespace.NO_NAMESPACE;
			
			Attribute xmlAtributo;
			// Updates the existing Id attribute of infNFe, or adds one if absent, to "NFe" plus
			// the access key.
			if (NFe.hasAttributes()) {
	            List<Attribute> cxmlAtributos = NFe.getAttributes();
	            int i = cxmlAtributos.indexOf(NFe.getAttribute("Id", nsclean));
	            if (i >= 0) 
	               xmlAtributo = cxmlAtributos.get(i);
	            else 
	            	xmlAtributo = null;
	          }else 
	        	  xmlAtributo = null;			
			
			if (xmlAtributo == null) { 
				Attribute prefixo2 = new Attribute("Id", 
				           id, nsclean);
				NFe.getAttributes().add(prefixo2);
			} else 
				xmlAtributo.setValue(id);  

			// Pegar o utc e a hora.
			GregorianCalendar cal = new GregorianCalendar();
			int utc = cal.getTimeZone().getOffset(System.currentTimeMillis())/3600000;
			// "%03d" pads the sign inside three places: -3 becomes "-03:00"; a positive 3 becomes
			// "003:00".
			String UTC = String.format("%03d", utc) + ":00";
			
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date(System.currentTimeMillis());	
			String horaAtual = dateFormat.format(date).replace(" ", "T") + UTC;

			// Criar tags e atualizar informações.
			Element dhCont = new Element("dhCont", nsc1);
			Element xJust = new Element("xJust", nsc1);

			// dhCont and xJust are appended at the end of ide's children, after everything already
			// there.
			IDE.getContent().add(dhCont);
			IDE.getContent().add(xJust);

			// Inserir o código configurado na tag cNF.
			String cNfAux = Utils.pesquisarValor("IDE\\cNF", 1, context);
			IDE.getChild("cNF", nsc1).setText(cNfAux); // tag cNF;
			
			// Atualizar tags com as informações necessarias.
			dhCont.setText(horaAtual); // tag Data contingencia
			xJust.setText(Utils.pesquisarValor("IDE\\xJust", 1, context)); // tag Justificativa

			// Emission type 9 marks contingency.
			IDE.getChild("tpEmis", nsc1).setText("9"); // Valorr 9 é Contigência.

			// Atualizar valor da tag cdv.
			String cdv = chaveAcesso.substring(chaveAcesso.length() - 1,
					chaveAcesso.length()); // Pegar o digVerficador = último número da chave.
			
			IDE.getChild("cDV", nsc1).setText(cdv);

			// Tag Numeracao Automatica.	
			String numNota = Utils.pesquisarValor("IDE\\nNF", 1, context);

			String numAutomatica = Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, context);

			// Numeração Automatica.
			if (numAutomatica.equals("1")) {
				// With automatic numbering, the configured nNF plus one is written, for example 41
				// becomes 42; otherwise it is written unchanged, with leading zeros dropped.
				IDE.getChild("nNF", nsc1).setText("" + (Integer.valueOf(numNota) + 1)); // Pegar o número da nota do ide e adicionar 1.
			} else {
				IDE.getChild("nNF", nsc1).setText("" + Integer.valueOf(numNota));// Caso seja 0 manter o mesmo número.
			}
			
			
			// Atualizar os parâmetros passados por referência.
			char[] cnumero = IDE.getChild("nNF", nsc1).getText().toCharArray(); // Número da nota. 
			char[] cserie = IDE.getChild("serie", nsc1).getText().toCharArray(); // Serie.
			
			// Copiar conteudo Char - chars.
			Utils.fnCharToChar(cnumero, numero);
			Utils.fnCharToChar(cserie, serie);
			
			//Pegar Total.
			Element infNfeTotal = NFe.getChild("total", nsc1);
			Element retTotal = infNfeTotal.getChild("ICMSTot", nsc1);
			
			// Serialized before the qrCode is added, so the digest value is taken from the
			// document without infNFeSupl.
			String xmlAntigo = new XMLOutputter().outputString(document); //Retornar xml atualizado.
			
			String retornarXml = Utils.retirarAcentuacao(xmlAntigo);
			
			String digValue = Utils.tratarDigValue(retornarXml); //Pegar DigValue.
			
			// Pesquisar CNPJ/CPF/ID ESTRANGEIRO do cliente no xml de venda, se houver. 
			String  cDest = "", tipoCliente = "";

			String pDest = Utils.fnRetornarValorTagXML(retornarXml, "dest");
			
			if (!pDest.isEmpty() && !pDest.equals("")) {
				
				if (pDest.contains("CNPJ")) { 
					tipoCliente = "CNPJ";
					cDest = Utils.fnRetornarValorTagXML(pDest, tipoCliente);
					
				}else if (pDest.contains("CPF")) { 
					tipoCliente = "CPF"; 										
					cDest = Utils.fnRetornarValorTagXML(pDest, tipoCliente);
					
				}else if (pDest.contains("idEstrangeiro")) { 
					tipoCliente = "idEstrangeiro"; 										
					cDest = Utils.fnRetornarValorTagXML(pDest, tipoCliente);
				}
			}
							
			// Valores para montar o qrcode.		
			String xMotivo = IDE.getChild("dhEmi", nsc1).getText().toString(); // Data emissão.
			String vNf = retTotal.getChild("vNF", nsc1).getText().toString(); // VNF
			String virBc = retTotal.getChild("vICMS", nsc1).getText().toString(); // ICMS

			// Configurações.
			String idToken = Utils.pesquisarValor("CONFIGURACAO\\IdToken", 1, context); // idToken
			String csc = Utils.pesquisarValor("CONFIGURACAO\\Token", 1, context); // Token
			String tpAmb = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context); // Ambiente

			String retHex = "";
			String codHex = "";
			// Bytes in the platform charset are read as one big-endian number and shown in hex,
			// padded to at least 40 digits.
			xMotivo = String.format("%040x", new BigInteger(xMotivo.getBytes()));
			codHex = String.format("%040x", new BigInteger(digValue.getBytes()));
			
			// Montar a primeira parte da string.
			String modelUrl = "";
			if (!cDest.isEmpty() && !cDest.equals("")) {
				modelUrl = "chNFe=" + chaveAcesso + "&nVersao=100"
						+ "&tpAmb=" + tpAmb + "&cDest=" + cDest + "&dhEmi="
						+ xMotivo + "&vNF=" + vNf + "&vICMS=" + virBc
						+ "&digVal=" + codHex + "&cIdToken=";
			} else {
				modelUrl = "chNFe=" + chaveAcesso + "&nVersao=100"
						+ "&tpAmb=" + tpAmb + "&dhEmi=" + xMotivo + "&vNF="
						+ vNf + "&vICMS=" + virBc + "&digVal=" + codHex
						+ "&cIdToken=";
			}
			// The CSC token is appended only to the hashed text; the URL built further on carries
			// only the idToken.
			modelUrl += idToken + csc;

			// Sem SHA-1 disponível, o texto segue sem hash.
			retHex = modelUrl;
			// The SHA-1 digest is written as lowercase hex, two digits per byte (40 characters).
			try {
				MessageDigest ed = MessageDigest.getInstance("SHA-1");
				ed.update(modelUrl.getBytes());
				byte[] senhaShaBytes = ed.digest();
				retHex = "";
				for (int i = 0; i < senhaShaBytes.length; i++) {
					int byteParaHex = senhaShaBytes[i] & 0xFF;
					String s = Integer.toHexString(byteParaHex);
					if (s.length() == 1)
						s = "0" + s;
					retHex += (s);
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			
			// Configurar a url para ambiente de homologação e produção.
			String ufConfiguracao = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context);
			
			String url = "";
			if(tpAmb.equals("1")){
				url = Utils.pesquisarValor("URLS\\" + ufConfiguracao + "\\Producao", 1, context);
			}else if(tpAmb.equals("2")){
				url = Utils.pesquisarValor("URLS\\" + ufConfiguracao + "\\Homologacao", 1, context);
			}else{
				// For any environment other than 1 or 2 this literal is used as a configuration
				// key.
				url = Utils.pesquisarValor("https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl", 1, context);
			}
			
			// Montar a segunda parte da string.
			if (!cDest.isEmpty() && !cDest.equals("")) {
				modelUrl = url + "?chNFe=" + chaveAcesso + "&nVersao=100"
						+ "&tpAmb=" + tpAmb + "&cDest=" + cDest + "&dhEmi="
						+ xMotivo + "&vNF=" + vNf + "&vICMS=" + virBc
						+ "&digVal=" + codHex + "&cIdToken=" + idToken;
			} else {
				modelUrl = url + "?chNFe=" + chaveAcesso + "&nVersao=100"
						+ "&tpAmb=" + tpAmb + "&dhEmi=" + xMotivo + "&vNF="
						+ vNf + "&vICMS=" + virBc + "&digVal=" + codHex
						+ "&cIdToken=" + idToken;
			}
			
			modelUrl += "&cHashQRCode=" + retHex; //Modelo Url junto com hash.
			
			//Retirar tag </NFe> do xml.
			String nmAux = "</NFe>";
			String nmAux2 = "<infNFeSupl><qrCode><![CDATA[" + modelUrl + "]]></qrCode></infNFeSupl></NFe>";
			
			// Atualizar o xml com a nova tag adicionada.
			xmlAntigo = retornarXml.replace(nmAux, nmAux2);
					
			// Regravar o arquivo de envio.
			Utils.apagarArquivo("EnvioWS.xml", context);
			Utils.gerarArquivo(xmlAntigo, "EnvioWS.xml", context);
			
			return xmlAntigo;

		} catch (Exception ex) {
			throw new TelleviaException(ErrorMessageBuilder.build(ex,
					new StringBuilder("Erro ao atualizar/inserir tags de contingencia xml de venda: ")));
		}
	}
	
	// Separar CNPJ, Série e Numero da NF, String XMl.
	public void sepraraInfoXML(String xmlEnvio, char[] cnpj, char[] serie,	char[] numero){

		Namespace nsc1 = Namespace.getNamespace("", "http://www.portalfiscal.inf.br/nfe");
		
		try {
			
			SAXBuilder _reader = new SAXBuilder(false);
			
			int newLine = xmlEnvio.indexOf("\r"); //Retornar o index da quebra de linha.
				        
			// Only the text before the first carriage return is parsed.
			if (newLine != -1) xmlEnvio = xmlEnvio.substring(0, newLine); // Ler apenas a linha necessaria.
			
			StringReader xReaderStream = new StringReader(xmlEnvio); // Ler string xml.
			
			Document _document = _reader.build(xReaderStream); 
			Element xmld = _document.getRootElement();		
			Element NFe = xmld.getChild("infNFe", nsc1);
			
			Element Emitente = NFe.getChild("emit", nsc1);
			Element IDE = NFe.getChild("ide", nsc1);
			
			// Pegar as tags cnpj, serie e numero.		
			char[] c = Emitente.getChild("CNPJ", nsc1).getText().toCharArray();
			char[] s = IDE.getChild("serie", nsc1).getText().toCharArray();		
			char[] nNF = IDE.getChild("nNF", nsc1).getText().toCharArray();
						
			// Copiar conteudo Char - chars - cnpj, serie e numero.
			Utils.fnCharToChar(nNF, numero);
			Utils.fnCharToChar(s, serie);
			Utils.fnCharToChar(c, cnpj);
			
		} catch (Exception ex) {
			throw new TelleviaException(ErrorMessageBuilder.build(ex,
					new StringBuilder("Erro ao efetuar a leitura do XML de envio: ")));
		}
	}
}
