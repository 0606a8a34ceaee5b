/*
 * Builds the printable text of a SAT fiscal coupon extract, for a sale or a cancellation, into a
 * StringBuffer of formatter commands and plain text. inicializaProcesso must run first: it reads
 * the configured printer model, stores the matching Formatacao in format, loads the sale or
 * cancellation XML through the inherited readers and fills extended info. xmlVenda and
 * xmlCancelamento then read the inherited maps and lists (retEmit, retIde, retDest, retTotal,
 * retEntrega, retMsg, listaDetArray, listaPagArray, vTroco) and write the extract top to bottom.
 * Each print method reads the printer setting again to choose its barcode and QR code path, and
 * its casts on format rely on that setting being unchanged since inicializaProcesso.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.JuncaoTresPartes;
import br.com.tellevia.framework.mobile.TelleviaMobile;
import br.com.tellevia.framework.mobile.FechamentoDuasPartes;
import br.com.tellevia.framework.mobile.gne.AberturaDuasPartes;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.imp.Q4;
import br.com.tellevia.framework.mobile.gne.nfce.AcrescimoTrecho;
import br.com.tellevia.framework.mobile.gne.nfce.FechamentoTrecho;
import br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlRetorno;

import java.util.HashMap;

public class Layout extends Op_XmlRetorno {
	
	/**
	 * Null until inicializaProcesso runs, so every print method needs that call first; it is the
	 * device-specific formatter that turns bold, centering, condensed mode, dividers, barcodes and
	 * QR codes into output.
	 */
	public Formatacao format = null;
	/**
	 * Holds the index chosen in inicializaProcesso: 7 for the two Daruma models, 8 for EPSON, 11
	 * for Q4 and 0 for any other value.
	 */
	int impressora;

	public Layout() {
	}

	
	/**
	 * Picks the formatter, then loads the XML named by file: impIndex 0 reads a sale and 1 reads a
	 * cancellation. Any other impIndex reads no XML, but extended info is still filled. The
	 * argsValue parameter is not read here.
	 */
	public void inicializaProcesso(String argsValue, String file,int impIndex, Context ctx) {

		int impressoraIndex = 0;
		// The value is compared with equals right away, so the lookup must return a non-null
		// string or this line throws NullPointerException.
		String impressoraValue = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2,ctx);

		// Any printer value not listed here falls back to the generic Tellevia formatter with index
		// 0.
		if (impressoraValue.equals("DARUMADR2100") || impressoraValue.equals("DRM380")) {
			impressoraIndex = 7;
			format = new Tellevia_2100(ctx);
		} else if (impressoraValue.equals("EPSON")) {
			impressoraIndex = 8;
			format = new br.com.tellevia.framework.mobile.gne.imp.EPSON(ctx);
		}else if (impressoraValue.equals("Q4")) {
			impressoraIndex = 11;
			format = new Q4(ctx);
		} else {
			impressoraIndex = 0;
			format = new br.com.tellevia.framework.mobile.gne.imp.Tellevia(ctx);
		}

		impressora = impressoraIndex;

		// The XML must be loaded here, because xmlVenda and xmlCancelamento only read the maps
		// these readers fill.
		if (impIndex == 0) {
			lerXMLVendaTellevia(file, ctx);
		} else if (impIndex == 1) {
			lerXMLCancelamentoTellevia(file, ctx);
		}
		
		// Runs after the XML read for either kind of document, so the extended info can build on
		// the parsed values.
		fnPreencherInfoEstendida(ctx);
		
	}


	/**
	 * Writes the whole sale extract in a fixed order: issuer header, environment banner, consumer,
	 * item table, totals, payments, change, delivery, notes, tax estimate, SAT serial, date and
	 * time, access key, barcode, and QR code. Formatter toggles are paired: each bold, centered or
	 * condensed block is switched on and later off so that it does not spill into the next block.
	 */
	public void xmlVenda(StringBuffer print_str, Context ctx) {

		format.logotipo(print_str, true);
		format.logotipo(print_str, false);
		// Resets printer parameters after the logo commands, so the header starts from a known
		// state.
		format.reiniciarParam(print_str);

		format.negrito(print_str, "", false);
		format.condensado(print_str, true,true);
		format.centralizar(print_str, true);

		// The trade name line is printed only when the value is present and non-empty; the legal
		// name and address lines below are always appended.
		if(this.retEmit.get("xFant") != null && !this.retEmit.get("xFant").equals(""))
			print_str.append(this.retEmit.get("xFant") + "\n");
		print_str.append(this.retEmit.get("xNome") + "\n");
		print_str.append(this.retEmit.get("xLgr") + " " + this.retEmit.get("nro") + " " + this.retEmit.get("xBairro") + " " + this.retEmit.get("xMun") + " " + this.retEmit.get("CEP") + "\n");
		
		format.centralizar(print_str, false);
		format.condensado(print_str, false,false);
				
		// The IM field and the line break both depend on IM being non-null. With no IM the newline
		// is still written, so the next divider starts on its own line.
		print_str.append("CNPJ:" + this.retEmit.get("CNPJ") + " IE:" + this.retEmit.get("IE"));
		if(this.retEmit.get("IM") != null)
			print_str.append(" IM:" + this.retEmit.get("IM") + "\n");
		else 
			print_str.append("\n");
		
		format.linhaDivisoria(print_str); 	
		print_str.append("\n");

		// In the test environment the extract number is printed as zeros, and a "TESTE" banner
		// with three arrow lines replaces the real nCFe.
		if(retIde.get("tpAmb").equals("2")) { //Homologacao - Ambiente de Teste

			format.centralizar(print_str, true);
			format.negrito(print_str, "Extrato No. 000000\n", true);
			format.centralizar(print_str, false);
			
			format.centralizar(print_str, true);	
			format.negrito(print_str, "CUPOM FISCAL ELETRÔNICO-SAT\n\n", true);
			format.centralizar(print_str, false);	
			
			format.centralizar(print_str, true);			
			format.negrito(print_str, "= TESTE =\n\n", true);
			format.negrito(print_str, "", false);

			print_str.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n");	
			print_str.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n");	
			print_str.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n");	

			format.centralizar(print_str, false);

		}else{

			format.centralizar(print_str, true);	
			// The production branch prints the real extract number from nCFe on the same bold line
			// as the document title.
			format.negrito(print_str, "Extrato No. " + retIde.get("nCFe") + "\n" + "CUPOM FISCAL ELETRÔNICO-SAT\n" , true);
			format.negrito(print_str, "", false);	
			format.centralizar(print_str, false);

		}
		
		format.linhaDivisoria(print_str);

		//Identificando o cliente caso ele tenha sido informado.
		if (this.retDest.get("CPF") != null && !this.retDest.get("CPF").equals("")){
			print_str.append("CPF/CNPJ do Consumidor: " + this.retDest.get("CPF"));
			print_str.append("\n");//Pulando linha
			format.linhaDivisoria(print_str); 			
		}
		else if (this.retDest.get("CNPJ") != null && !this.retDest.get("CNPJ").equals("")){
			print_str.append("CPF/CNPJ do Consumidor: " + this.retDest.get("CNPJ"));
			print_str.append("\n");//Pulando linha
			format.linhaDivisoria(print_str); 						
		}

		// The column header uses Utils.D_ASTERISCO as the field separator, the same separator the
		// item rows and total lines use below.
		format.escreverPadrao( "# " + Utils.D_ASTERISCO + "|COD " + Utils.D_ASTERISCO + "|DESC " +
				Utils.D_ASTERISCO + "|QTD " + Utils.D_ASTERISCO + "|UN " +
				Utils.D_ASTERISCO + "|VL UNIT R$ " + Utils.D_ASTERISCO + "|VL ITEM R$\n", print_str);
		format.linhaDivisoria(print_str);

		// Net item-level adjustment: each vDesc subtracts and each vOutro adds. For example, an
		// item with vDesc 1.50 and another with vOutro 0.30 leave -1.20, which is printed in the
		// totals.
		double totalDescontoAcrescimo = 0;
		//Caso existam itens
		int contadorItens = 1;
		for(int i=0; i<listaDetArray.size(); i++){
			HashMap<String, String> item = listaDetArray.get(i);

			String item_venda = "";

			// The counter is padded to three digits, so the first item prints as 001. It always
			// equals i + 1, and from 1000 on it simply grows wider.
			String cItem = String.format("%03d", contadorItens);

			item_venda = cItem + Utils.D_ASTERISCO;
			item_venda += item.get("cProd") + Utils.D_ASTERISCO;
			item_venda += item.get("xProd") + Utils.D_ASTERISCO;
			item_venda += item.get("qCom") + Utils.D_ASTERISCO;
			item_venda += item.get("uCom") + Utils.D_ASTERISCO;
			// A literal X column sits between the unit and the unit price, giving eight separated
			// fields per row to match the header.
			item_venda += "X" + Utils.D_ASTERISCO;
			item_venda += item.get("vUnCom") + Utils.D_ASTERISCO;
			item_venda += item.get("vProd");			


			format.escreverVenda(item_venda, print_str);

			if (item.get("vDesc") != null && !item.get("vDesc").equals("")){
				String formatValue = "%.2f";
				String vDesc = null;
				vDesc = item.get("vDesc");
				// Double.valueOf throws NumberFormatException on non-numeric text, which would
				// abort the whole extract.
				totalDescontoAcrescimo -= Double.valueOf(vDesc);
				// String.format uses the default locale, which can write a comma as the decimal
				// mark, for example 1,50. The replace turns it back into 1.50.
				vDesc = String.format(formatValue, Double.valueOf(vDesc));
				vDesc = vDesc.replace(",", ".");
				format.escreverPadrao("Desconto sobre item" + Utils.D_ASTERISCO + vDesc, print_str);
			}

			if (item.get("vOutro") != null && !item.get("vOutro").equals("")){
				String formatValue = "%.2f";
				String vOutro = null;
				vOutro = item.get("vOutro");
				totalDescontoAcrescimo += Double.valueOf(vOutro);
				vOutro = String.format(formatValue, Double.valueOf(vOutro));
				vOutro = vOutro.replace(",", ".");
				format.escreverPadrao("Acréscimo sobre item" + Utils.D_ASTERISCO + vOutro, print_str);
			}

			// The proration lines print the XML text as it stands, without reformatting, and do
			// not change totalDescontoAcrescimo.
			if (item.get("vRatDesc") != null && !item.get("vRatDesc").equals(""))
				format.escreverPadrao("Rateio de desconto sobre subtotal" + Utils.D_ASTERISCO + item.get("vRatDesc"),print_str);

			if (item.get("vRatAcr") != null && !item.get("vRatAcr").equals(""))
				format.escreverPadrao("Rateio de acréscimo sobre subtotal" + Utils.D_ASTERISCO + item.get("vRatAcr"),print_str);
			contadorItens++;	
			item = new HashMap<String, String>();
		}

		format.linhaDivisoria(print_str);	
		format.condensado(print_str, false, true);

		// Gross total of items, printed as the raw vProd text from the totals map.
		format.escreverPadrao( "\nTotal bruto de itens" +  Utils.D_ASTERISCO + retTotal.get("vProd") , print_str);

		// Printed only when the net is non-zero: a 1.00 discount and a 1.00 surcharge cancel out,
		// and no line appears.
		if(totalDescontoAcrescimo != 0){
			String vDiffItens;
			vDiffItens = String.format("%.2f", totalDescontoAcrescimo);
			vDiffItens = vDiffItens.replace(",", ".");
			format.escreverPadrao("\nTotal de desc/acresc sobre itens" + Utils.D_ASTERISCO  + vDiffItens,print_str);
		}

		if (retTotal.get("vDescSubtot") != null && !retTotal.get("vDescSubtot").equals(""))
			format.escreverPadrao("\nDesconto sobre subtotal" + Utils.D_ASTERISCO + retTotal.get("vDescSubtot"),print_str);

		if (retTotal.get("vAcresSubtot") != null && !retTotal.get("vAcresSubtot").equals(""))
			format.escreverPadrao("\nAcréscimo sobre subtotal" + Utils.D_ASTERISCO + retTotal.get("vAcresSubtot"),print_str);

		// The final total is printed in bold, and the following call switches bold off again.
		format.negrito(print_str, "\nTOTAL R$" + Utils.D_ASTERISCO + retTotal.get("vCFe"), true);
		format.negrito(print_str, "", false);

		//Caso existam meios de pagamentos
		HashMap<String, String> meioPagamento;
		int indice = 0;
		for(int i=0; i<listaPagArray.size(); i++){

			meioPagamento = listaPagArray.get(i);										
			// cMP is parsed as an integer, so "01" becomes 1, and Utils.indicesPagamento turns
			// that into the payment label. A missing or non-numeric cMP throws
			// NumberFormatException.
			indice = Integer.valueOf(meioPagamento.get("cMP"));
			format.escreverPadrao("\n" + Utils.indicesPagamento(indice) + Utils.D_ASTERISCO + meioPagamento.get("vMP"), print_str); 		
		}

		// se o valor de troco for maior que zero
		if (vTroco != null && !vTroco.equals("") && !vTroco.equals("0.00"))
			format.escreverPadrao("\nTroco R$" + Utils.D_ASTERISCO + vTroco, print_str);

		// Condensed mode is switched back on for the consumer, delivery, notes and footer
		// sections.
		format.condensado(print_str, true,true);

		//DADOS PARA ENTREGA
		if( (retEntrega.get("xLgr") == null || retEntrega.get("xLgr").equals("")) && this.retDest.get("xNome") != null && !this.retDest.get("xNome").equals("")){			

			print_str.append("\nDestinatário: " + retDest.get("xNome"));

		}
		print_str.append("\n");
		format.linhaDivisoria(print_str);


		// The delivery block needs a non-empty street. Inside it, the name is checked only for
		// null, so an empty name still prints the label.
		if((retEntrega.get("xLgr") != null && !retEntrega.get("xLgr").equals(""))){		
			print_str.append("DADOS PARA ENTREGA" + "\n" +
					"Endereço: " + retEntrega.get("xLgr")  + " " + retEntrega.get("nro") + " " + retEntrega.get("xBairro")  + " "+  retEntrega.get("xMun") + " " + retEntrega.get("UF") + "\n");
			if(this.retDest.get("xNome")!= null)
				print_str.append("Destinatário: " + retDest.get("xNome") + "\n");
			format.linhaDivisoria(print_str);
		}


		// Taxpayer notes are appended as-is whenever present, with no added trailing newline.
		if (this.retMsg.get("infCpl") != null){
			print_str.append("\nOBSERVAÇÕES DO CONTRIBUINTE:\n");
			print_str.append(retMsg.get("infCpl"));
		}

		//Lei da transparencia - aproximacao de tributos		
		if(retTotal.get("vCFeLei12741") != null){
			print_str.append("\nValor aproximado dos tributos deste cupom R$" + retTotal.get("vCFeLei12741") + "(conforme Lei Fed. 12.741/2012)\n");			
		}

		// Centering is switched on here and stays on through the serial, date, key and barcode,
		// until the QR branch switches it off.
		format.centralizar(print_str, true);
		format.linhaDivisoria(print_str);		

		String NumeroSerie = retIde.get("nserieSAT");
		// The nested calls run innermost first and take the serial's characters in ranges 0–3 and
		// 3–6, each with a "." separator, then close with range 6–9. The serial must therefore
		// have at least nine characters.
		NumeroSerie = FechamentoTrecho.fechar(NumeroSerie, 6, 9, AcrescimoTrecho.acrescentar(NumeroSerie, 3, 6, AcrescimoTrecho.acrescentar(NumeroSerie, 0, 3, new StringBuilder(), "."), "."));

		format.negrito(print_str, JuncaoTresPartes.juntar("\nSAT No. ", NumeroSerie, "\n"), true);
		format.negrito(print_str, "", false);							

		String data = retIde.get("dEmi");											

		// The innermost call takes range 6–8, then 4–6, then closes with 0–4, using "/" as the
		// separator. This reverses the order of the groups stored in dEmi.
		String dataFormatada = FechamentoTrecho.fechar(data, 0, 4, AcrescimoTrecho.acrescentar(data, 4, 6, AcrescimoTrecho.acrescentar(data, 6, 8, new StringBuilder(), "/"), "/"));

		String hora = retIde.get("hEmi");
		// The hour is cut into ranges 0–2, 2–4 and 4–6 in order, joined by ":".
		String horaFormatada = FechamentoTrecho.fechar(hora, 4, 6, AcrescimoTrecho.acrescentar(hora, 2, 4, AcrescimoTrecho.acrescentar(hora, 0, 2, new StringBuilder(), ":"), ":"));

		print_str.append(dataFormatada + " - " + horaFormatada +"\n\n");

		String chaveCFe = retIde.get("chave");
		// Eleven nested calls cut the 44-character access key into groups of four, each followed
		// by a space except the last, so the key prints in readable blocks.
		String chaveFormatada = FechamentoTrecho.fechar(chaveCFe,40,44,AcrescimoTrecho.acrescentar(chaveCFe,36,40,  AcrescimoTrecho.acrescentar(chaveCFe,32,36,  AcrescimoTrecho.acrescentar(chaveCFe,28,32,   AcrescimoTrecho.acrescentar(chaveCFe,24,28,    AcrescimoTrecho.acrescentar(chaveCFe,20,24,     AcrescimoTrecho.acrescentar(chaveCFe,16,20,       AcrescimoTrecho.acrescentar(chaveCFe,12,16,        AcrescimoTrecho.acrescentar(chaveCFe,8,12,         AcrescimoTrecho.acrescentar(chaveCFe, 4, 8, AcrescimoTrecho.acrescentar(chaveCFe,0,4, new StringBuilder(), " "), " "), " "), " "), " "), " "), " "), " "), " "), " "));

		format.negrito(print_str, chaveFormatada, true);
		format.negrito(print_str, "", false);

		print_str.append("\n");

		// The printer model is read again, and the casts below assume it still matches the
		// formatter built in inicializaProcesso. Otherwise they throw ClassCastException.
		String modelo = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2,ctx);
		
		// For these two models the key is printed as two barcodes of 22 characters each.
		// substring(22, 44) throws if the key is shorter than 44 characters.
		if(modelo.equals("DARUMADR2100") || modelo.equals("DRM380")){
			String sub1 = chaveCFe.substring(0, 22);
			String sub2 = chaveCFe.substring(22, 44);

			((Tellevia_2100)format).gerarCodBarras(sub1,print_str);
			print_str.append("\n");
			((Tellevia_2100)format).gerarCodBarras(sub2,print_str);
		}
		else if(modelo.equals("EPSON")){
			((br.com.tellevia.framework.mobile.gne.imp.EPSON)format).gerarCodBarras(chaveCFe,print_str);
		}else if(modelo.equals("Q4")){
			((Q4)format).gerarCodBarras(chaveCFe,print_str);
		}else{
			// For unrecognized printers, Utils.ImprimeCodBarras builds a CODE128 barcode string,
			// which is written as ordinary text.
			final String BC_type = "CODE128"; //CODE128
			String BC_data = chaveCFe;
			final String BC_flags = "H|0|0|N";
			final String BC = Utils.ImprimeCodBarras(BC_type, BC_data, "", BC_flags); 
			format.escreverPadrao(BC, print_str);
		}	
		print_str.append("\n");


		String parametros = "";
		// Starts the pipe-separated QR content: CFe plus the key, then the date and hour joined
		// with no separator, then the total added through the helper with "|".
		parametros = FechamentoDuasPartes.fechar(new StringBuilder("CFe").append(chaveCFe).append("|").append(data).append(hora).append("|"), retTotal.get("vCFe"), "|");

		String auxCPFCNPJ = null;

		if (this.retDest.get("CPF") != null && !this.retDest.get("CPF").equals(""))		
			auxCPFCNPJ = this.retDest.get("CPF");	
		else if (this.retDest.get("CNPJ") != null && !this.retDest.get("CNPJ").equals(""))
			auxCPFCNPJ = this.retDest.get("CNPJ");	



		// The consumer's document, CPF first and CNPJ otherwise, goes before the signature when
		// one exists. Without one, the helper adds the separator before the signature.
		if (auxCPFCNPJ != null)
			parametros = parametros + auxCPFCNPJ + "|" + retIde.get("assinaturaQRCODE");
		else
			parametros = AberturaDuasPartes.abrir(parametros, "|").append(retIde.get("assinaturaQRCODE")).toString();


			
		// These four models get a QR code either from the formatter or as a BMP. The QrcodeBMP
		// setting is read with mode 2 when isSatNativo is true, and with mode 1 otherwise.
		if (modelo.equals("DARUMADR2100") || modelo.equals("DRM380") || modelo.equals("EPSON") || modelo.equals("Q4")){
			String path = TelleviaMobile.isSatNativo() ? Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 2, ctx)
					: Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, ctx);
			if(path.equals("1")){
				//Grava os dados do QR Code no registro para impressao como BMP
				Utils.RegAlterarValor("PROD\\urlQRCode",parametros, 2, ctx);                
                print_str.append("\n");
                print_str.append("QRCODEBMP");
                print_str.append("\n");
                format.centralizar(print_str, false);

            }else{

				format.gerarQrCode(parametros,print_str);
				format.centralizar(print_str, false);
				format.condensado(print_str, false, true);
			}

			
		}else{

			// Other printers get the QR code as text built by Utils.montaQrCode, written through
			// escreverPadrao.
			String BC_data2 = Utils.montaQrCode(parametros, "M", "2");
			format.escreverPadrao(BC_data2, print_str);
			format.centralizar(print_str, false);
			format.condensado(print_str, false, true);
		}

		// Four blank lines end the extract.
		print_str.append("\n");
		print_str.append("\n");
		print_str.append("\n");
		print_str.append("\n");		
		
	}



	/**
	 * Writes the cancellation extract with the same header, serial, date, key, barcode and QR
	 * steps as the sale extract, but with no item, payment or delivery sections. The QR content
	 * uses the cancelled coupon's total.
	 */
	public void xmlCancelamento(StringBuffer print_str, Context ctx) {

		format.logotipo(print_str, true);
		format.logotipo(print_str, false); 
		format.reiniciarParam(print_str);

		format.condensado(print_str, true,true);
		format.negrito(print_str, "", false);
		format.centralizar(print_str, true);

		if(this.retEmit.get("xFant") != null && !this.retEmit.get("xFant").equals(""))
			print_str.append(this.retEmit.get("xFant") + "\n");
		print_str.append(this.retEmit.get("xNome") + "\n");
		print_str.append(this.retEmit.get("xLgr") + " " + this.retEmit.get("nro") + " " + this.retEmit.get("xBairro") + " " + this.retEmit.get("xMun") + " " + this.retEmit.get("CEP") + "\n");
		
		format.centralizar(print_str, false);
		
		// The IE and IM fields are always appended on one line here, with no presence check like
		// the one in xmlVenda.
		print_str.append("CNPJ:" + this.retEmit.get("CNPJ") + " IE:" + this.retEmit.get("IE") + " IM:" + this.retEmit.get("IM") + "\n");

		format.linhaDivisoria(print_str); 	
		print_str.append("\n");
		format.centralizar(print_str, true);
		
		// Extract number, title and CANCELAMENTO are printed as one bold, centered block.
		format.negrito(print_str, "Extrato No. " + retIde.get("nCFe") + "\n" + "CUPOM FISCAL ELETRÔNICO-SAT\n" + "CANCELAMENTO\n", true);
		format.negrito(print_str, "", false);
		format.linhaDivisoria(print_str);
		print_str.append("\n");
		
		format.negrito(print_str, "DADOS DO CUPOM FISCAL ELETRÔNICO CANCELADO\n\n", true);
		format.negrito(print_str, "", false);

		//Identificando o cliente caso ele tenha sido informado.
		if (this.retDest.get("CPF") != null && !this.retDest.get("CPF").equals("")){
			print_str.append("CPF/CNPJ do Consumidor: " + this.retDest.get("CPF") + "\n");
		}
		else if (this.retDest.get("CNPJ") != null && !this.retDest.get("CNPJ").equals("")){
			print_str.append("CPF/CNPJ do Consumidor: " + this.retDest.get("CNPJ"));
			print_str.append("\n");//Pulando linha
			format.linhaDivisoria(print_str); 

		}

		// Kept in a variable because the same total feeds both the bold TOTAL line and the QR
		// content below.
		String vCFe = retTotal.get("vCFe");
		format.negrito(print_str, "TOTAL R$ " + vCFe,  true);
		format.negrito(print_str, "", false);
	
		String NumeroSerie = retIde.get("nserieSAT");
		NumeroSerie = FechamentoTrecho.fechar(NumeroSerie, 6, 9, AcrescimoTrecho.acrescentar(NumeroSerie, 3, 6, AcrescimoTrecho.acrescentar(NumeroSerie, 0, 3, new StringBuilder(), "."), "."));

		// Centering is switched on for the serial, date and key lines, and stays on until the QR
		// branch switches it off.
		format.centralizar(print_str, true);
		print_str.append("\nSAT No. " + NumeroSerie +"\n");							

		String data = retIde.get("dEmi");											

		String dataFormatada = FechamentoTrecho.fechar(data, 0, 4, AcrescimoTrecho.acrescentar(data, 4, 6, AcrescimoTrecho.acrescentar(data, 6, 8, new StringBuilder(), "/"), "/"));

		String hora = retIde.get("hEmi");
		String horaFormatada = FechamentoTrecho.fechar(hora, 4, 6, AcrescimoTrecho.acrescentar(hora, 2, 4, AcrescimoTrecho.acrescentar(hora, 0, 2, new StringBuilder(), ":"), ":"));

		print_str.append(dataFormatada + " - " + horaFormatada +"\n\n");

		String chaveCFeCancel = retIde.get("chave");
		String chaveFormatada = FechamentoTrecho.fechar(chaveCFeCancel,40,44,AcrescimoTrecho.acrescentar(chaveCFeCancel,36,40,  AcrescimoTrecho.acrescentar(chaveCFeCancel,32,36,  AcrescimoTrecho.acrescentar(chaveCFeCancel,28,32,   AcrescimoTrecho.acrescentar(chaveCFeCancel,24,28,    AcrescimoTrecho.acrescentar(chaveCFeCancel,20,24,     AcrescimoTrecho.acrescentar(chaveCFeCancel,16,20,       AcrescimoTrecho.acrescentar(chaveCFeCancel,12,16,        AcrescimoTrecho.acrescentar(chaveCFeCancel,8,12,         AcrescimoTrecho.acrescentar(chaveCFeCancel, 4, 8, AcrescimoTrecho.acrescentar(chaveCFeCancel,0,4, new StringBuilder(), " "), " "), " "), " "), " "), " "), " "), " "), " "), " "));

		// The key is printed condensed and bold. The key must be 44 characters long for the
		// grouping and the split barcode below.
		format.condensado(print_str, true, true);
		format.negrito(print_str, chaveFormatada, true);
		format.negrito(print_str,"", false);

		print_str.append("\n");

		String modelo = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2,ctx);
		
		// The same model dispatch as in xmlVenda: two 22-character barcodes for the Daruma models,
		// and the formatter's own barcode for EPSON and Q4.
		if(modelo.equals("DARUMADR2100") || modelo.equals("DRM380")){
			String sub1 = chaveCFeCancel.substring(0, 22);
			String sub2 = chaveCFeCancel.substring(22, 44);

			((Tellevia_2100)format).gerarCodBarras(sub1,print_str);
			print_str.append("\n");
			((Tellevia_2100)format).gerarCodBarras(sub2,print_str);
		}
		else if(modelo.equals("EPSON")){
			((br.com.tellevia.framework.mobile.gne.imp.EPSON)format).gerarCodBarras(chaveCFeCancel,print_str);
		}else if(modelo.equals("Q4")){
			((Q4)format).gerarCodBarras(chaveCFeCancel,print_str);
		}else{
			final String BC_type = "CODE128"; //CODE128
			String BC_data = chaveCFeCancel;
			final String BC_flags = "H|0|0|N";
			final String BC = Utils.ImprimeCodBarras(BC_type, BC_data, "", BC_flags); 
			format.escreverPadrao(BC, print_str);
		}	
		print_str.append("\n");

		String parametros_cancelamento = "";
		// QR content is built the same way as for a sale: CFe plus the key, the date and hour, the
		// total, and the optional consumer document, then the signature.
		parametros_cancelamento = FechamentoDuasPartes.fechar(new StringBuilder("CFe").append(chaveCFeCancel).append("|").append(data).append(hora).append("|"), vCFe, "|");

		String auxCPFCNPJ_Cancel = null;

		if (this.retDest.get("CPF") != null && !this.retDest.get("CPF").equals(""))		
			auxCPFCNPJ_Cancel = this.retDest.get("CPF");	
		else if (this.retDest.get("CNPJ") != null && !this.retDest.get("CNPJ").equals(""))
			auxCPFCNPJ_Cancel = this.retDest.get("CNPJ");	

		if (auxCPFCNPJ_Cancel != null)
			parametros_cancelamento = parametros_cancelamento + auxCPFCNPJ_Cancel + "|" + retIde.get("assinaturaQRCODE");
		else 
			parametros_cancelamento = AberturaDuasPartes.abrir(parametros_cancelamento, "|").append(retIde.get("assinaturaQRCODE")).toString();

	
		// Unlike the sale path, the QrcodeBMP setting here is always read with mode 1, whatever
		// isSatNativo returns.
		if (modelo.equals("DARUMADR2100") || modelo.equals("DRM380") || modelo.equals("EPSON") || modelo.equals("Q4")){
			String path = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, ctx);
			if(path.equals("1")){
				//Grava os dados do QR Code no registro para impressao como BMP
				Utils.RegAlterarValor("PROD\\urlQRCode",parametros_cancelamento, 2, ctx);                
                print_str.append("\n");
                print_str.append("QRCODEBMP");
                print_str.append("\n");
                format.centralizar(print_str, false);

            }else{

				format.gerarQrCode(parametros_cancelamento,print_str);
				format.centralizar(print_str, false);
				format.condensado(print_str, false, true);
			}

			
		}
		else {

			// Printers outside the four known models get the text QR code from Utils.montaQrCode,
			// as in the sale extract.
			String calc_parametros_cancel = Utils.montaQrCode(parametros_cancelamento, "M", "2");
			format.escreverPadrao(calc_parametros_cancel,print_str);
			format.centralizar(print_str, false);
			format.condensado(print_str, false, true);
		}

		// Four blank lines end the extract, matching the sale extract.
		print_str.append("\n");
		print_str.append("\n");
		print_str.append("\n");
		print_str.append("\n");

		
	}

}
