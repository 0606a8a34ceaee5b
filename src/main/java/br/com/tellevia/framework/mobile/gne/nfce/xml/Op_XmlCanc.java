package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;

import br.com.tellevia.framework.mobile.ErrorMessageBuilder;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ElementosXmlCancelamento;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;

import org.jdom2.input.SAXBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class Op_XmlCanc {
	ElementosXmlCancelamento gs_canc = new ElementosXmlCancelamento();
	
	// Gerar o xml de cancelamento de nfce.
	public String gerarXmlcancelamento(String numero, String serie, String chaveAcesso, String protocolo, String justificativa,
			boolean autorizacao, Context context) {	
				
		try {
			
			this.preencherXmlCanc(numero, serie, chaveAcesso, protocolo, justificativa, autorizacao, context);

			try {
				// A null protocolo throws here and ends in the outer catch as a TelleviaException.
				if(!protocolo.equals("")){
					gs_canc.vincularXml(true);
				}else{
					gs_canc.vincularXml(false);
				}
				
				return Utils.gravarArquivoXml(gs_canc.EnvioEvento, "XMl_Cancelamento.xml",context);
			} catch (Exception ex) {				
				// If binding fails, a copy from clone() is taken, detach() is called on it, and that
				// copy is saved instead.
				Element xml = gs_canc.EnvioEvento.clone();			
				xml.detach();

				return Utils.gravarArquivoXml(xml, "XMl_Cancelamento.xml",context);		
			}
			
		} catch (Exception ex) {
			throw new TelleviaException(ErrorMessageBuilder.build(ex,
					new StringBuilder("Erro ao criar xml de cancelamento: ")));
		}
	}
	
	// Preencher o xml de cancelamento de nfce.
	public void preencherXmlCanc(String numero, String serie, String chaveAcesso, String protocolo, String justificativa, boolean autorizacao, Context context){
	
		try{
			
			// Pegar a hora e utc atual.
						GregorianCalendar cal = new GregorianCalendar();
						cal.setTimeZone(TimeZone.getDefault());

						// Offset is cut to whole hours, so a zone such as UTC-03:30 yields -3 and
						// ":00"; -3 becomes "-03:00", but a positive offset gets no "+" or zero
						// pad (3 becomes "3:00").
						int utc = cal.getTimeZone().getOffset(cal.getTimeInMillis())/3600000;					
						String UTC = String.valueOf(utc).replace("-", "-0") + ":00";				
						
						// Date, hour, minute and second come from four separate clock reads, so a
						// second or minute boundary crossed between them can mix values.
						String dataAtual = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
						String hora = new SimpleDateFormat("HH").format((new Date(System.currentTimeMillis())));
						String min = new SimpleDateFormat("mm").format((new Date(System.currentTimeMillis())));
						String seg = new SimpleDateFormat("ss").format((new Date(System.currentTimeMillis())));
						
						int segundos = Integer.valueOf(seg);
						
						// Verificar se o tempo é menor que cinco, e diminuir os segundos em 5 segundos.
						if(segundos < 5){
							// Borrowing a minute: at 2 seconds, 2-5 = -3, then 60-3 = 57, so
							// 12:00:02 becomes 11:59:57.
							segundos = segundos - 5;
							segundos = 60 + segundos;
							
							int novoMin = Integer.valueOf(min);
							int novoHora = Integer.valueOf(hora);
							
							if(novoMin == 0){
								novoMin = 59;
								// At midnight (hour 00, minute 00) this gives hour -1, formatted
								// "-1", and the date in dataAtual is not moved back a day.
								novoHora = Integer.valueOf(hora)-1;
							}else{
								novoMin = novoMin - 1;
							}
							
							hora = String.format("%02d", novoHora);
							min =  String.format("%02d", novoMin);
							seg =  String.format("%02d", segundos);						
							
							
						}else{
							segundos = segundos - 5;
							seg =  String.format("%02d", segundos);
						}
						
						String horaAtual = dataAtual + "T" + hora + ":" + min + ":" + seg;
			
			
			// Pegar do xml auxiliar as config e emit.
						new Op_XmlAuxiliar();
						Op_XmlAuxiliar.lerXmlAuxiliar(context);				
		
			// Verificando os campos chave e numero nota.
			if (!chaveAcesso.equals("")) {
				// Sem série e número informados, retirá-los da chave de acesso.
				if (serie.equals("") && numero.equals("")) {
					// Taken by position in the access key: characters 26..33 give the number here,
					// 22..24 the series; a key shorter than 34 characters throws.
					numero = chaveAcesso.substring(26, 34);
					serie = chaveAcesso.substring(22, 25);
				}
			} 
			
			// Convertendo para inteiro localmente para retirar os 0 a esquerda.
			int numeroNota = Integer.parseInt(numero);
			int serieNota = Integer.parseInt(serie);
		
			// Preencher todos as tags.
			gs_canc.NtfNumero.setText(String.valueOf(numeroNota));			
			gs_canc.NtfSerie.setText(String.valueOf(serieNota));		
			gs_canc.ChaAcesso.setText(chaveAcesso);
			
			if(protocolo.trim().isEmpty()){
				gs_canc.retirarElemento(gs_canc.EvenProt);
			}else{
				gs_canc.EvenProt.setText(protocolo);
			}
			
			
			// Environment "3" is written into the event as "2".
			if(Op_XmlAuxiliar.o_c.getTipoAmbiente().equals("3")){
				gs_canc.tpAmb.setText("2");
			}else{
				gs_canc.tpAmb.setText(Op_XmlAuxiliar.o_c.getTipoAmbiente());
			}
			
			gs_canc.ModeloDocumento.setText("NFCe");
			gs_canc.Versao.setText("1.00");
			gs_canc.NtfCnpjEmissor.setText(Op_XmlAuxiliar.o_em.getCNPJ());
			gs_canc.EveDh.setText(horaAtual);
			gs_canc.EveFusoHorario.setText(UTC);
			gs_canc.EveTp.setText("110111");
			gs_canc.EvenSeq.setText("1");
			gs_canc.EveDesc.setText("Cancelamento");
		
			if(justificativa.equals("")){
				justificativa = "Cancelamento de NFCe";
				
				gs_canc.EvexJust.setText(justificativa);
			}else{
				gs_canc.EvexJust.setText(justificativa);
			}
			
			
		}catch(TelleviaException ex){
			throw new TelleviaException(ErrorMessageBuilder.build(ex,
					new StringBuilder("Erro ao gerar xml de cancelamento: ")));
		}
	}

	// Separar as tags da chave de cancelamento da nota e cnpj.
	public String[] separarInfo(Document xmlDocument) {
		// 0 - //Numero da nota.
		// 1 - //Serie.
		// 2 - //Cnpj.
		// 3 - //Chave Acesso.
		// 4 - //Tipo de Ambiente.
		String[] vetor = new String[5];
		try {
			Element xmle = xmlDocument.getRootElement();
			Namespace ns = xmle.getNamespace();			
			List gnl = xmle.getChildren("Evento",
					Namespace.NO_NAMESPACE);

			// When no "Evento" child exists, the children of evento/infEvento are read instead.
			if (gnl.size() == 0) {
				gnl = xmle.getChild("evento", ns).getChildren("infEvento",
						ns).get(0).getChildren();
			} 

			if (gnl.size() == 1)
				gnl = ((Element) gnl.get(0)).getChildren();

			for (Object node : gnl) {
				Element item = (Element) node;
				if (item.getName().equals("CNPJ") || item.getName().equals("NtfCnpjEmissor")) {
					vetor[2] = item.getText();// Cnpj.
				} else if (item.getName().equals("chNFe") || item.getName().equals("ChaAcesso")) {
					vetor[3] = item.getText(); // Chave Acesso.
					// Number here is taken from index 25, one position earlier than in
					// preencherXmlCanc, which starts at 26.
					vetor[0] = vetor[3].substring(25, 34); // Numero da nota.
					vetor[1] = vetor[3].substring(22, 25); // Serie.
				} else if (item.getName().equals("NtfNumero")) {
					vetor[0] = item.getText(); // Numero da nota.
				} else if (item.getName().equals("NtfSerie")) {
					vetor[1] = item.getText(); // Serie.
				} else if (item.getName().equals("tpAmb")) {
					vetor[4] = item.getText(); // tpAmb.
				}
			}

		} catch (Exception _ex) {

		}
		// Any parse failure is swallowed; slots not found stay null in the returned array.
		return vetor;
	}
		
	// Ler o Xml enviado para a Sefaz.
		public Document fnLerXmlCanc(String nomeArq, Context context) {			
			SAXBuilder _reader= new SAXBuilder();
			try {				
				String[] fn =  Utils.fnTratarStringCaminhoNomeArquivo(nomeArq);						
				
				// Without a directory part the whole name is used as the file name with an empty
				// folder.
				return _reader.build(Utils.fnLerLocalArquivoRetornaFile(fn[0].isEmpty() ? nomeArq : fn[1], fn[0].isEmpty() ? "" : fn[0], 1, context));				
			} catch (Exception ex) {
				throw new TelleviaException(-52,
						"Erro ao abrir arquivo");
			}			
		}
		
}
