package sat.canal;

import android.content.Context;
import android.util.Log;
import enums.ParserState;
import ftdi.FtdiDevice;
import ftdi.FtdiManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.Deflater;
import java.util.zip.InflaterInputStream;

// Canal USB do SAT
public final class SatUsbChannel implements SatTransport {
	public static Context       appContext;
	public final byte[]         receiveBuffer;
	public static FtdiManager   ftdiDriver         = null;
	public FtdiDevice           deviceChannel      = null;
	public int                  deviceIndex        = 0;
	public int                  receiveCount       = 0;          // quantidade de recebimento
	public int                  satVersion         = 0;          // versão do SAT
	public int                  frameSize          = 4096;       // tamanho atual de frame
	public int                  preferredFrameSize =4096;     // tamanho de frame a configurar no SAT
	public int                  maxFrameSize       =  4096;      // maior tamanho de frame
	public String               lastResponse;
	public boolean              pingOk=false;

	public SatUsbChannel(Context ctx) {
		super();
		appContext=ctx;
		// Holds the bytes of the most recent readData call, starting at index 0.
		receiveBuffer = new byte[8192];
	}

	// retorna o valor sem sinal do byte
	public static long toUnsignedLong(byte value) {
		return ((long)value & 0xFF);
	}

	/*
     entrada:	int tamanho, byte[] dados
     saída:		Não tem
     lógica:	Método que escreve na device
  	*/
	public void writeBytes(int tamanho, byte[] dados) {
		if (deviceChannel == null) return;
		boolean aberto;
		synchronized (deviceChannel) {
			aberto = deviceChannel.opened;
		}
		if (!aberto) {
			return;			
		}
		
		// The transfer is begun with value 2 before the raw bytes are written.
		deviceChannel.beginWrite((byte)2);
		deviceChannel.write(dados, tamanho);
		
		return;
	}

	
	
	/*
  	recebe um limite de bytes para ler e um tempo limite
  	em bytes:=tamanho estipulado
  	em timeout:=tempo de leitura limite em milisegundos
  	return: int; quantidade de bytes lidos
  	 */
	public int readData(int bytes, int timeout) {
		long inicio;
		int totalLido=0;
		int leu;

		if (deviceChannel == null) return 0;
		boolean aberto;
		synchronized (deviceChannel) {
			aberto = deviceChannel.opened;
		}
		if (!aberto) {
			return 0;
		}

		if (bytes < 0 ) return 0;

		// inicia buffer recebimento
		receiveCount = 0;
		byte[] temp = new byte[bytes];
		inicio = System.currentTimeMillis();

		// Polls until the requested count arrives or the timeout in milliseconds elapses; a
		// partial count is returned on timeout.
		while ( (bytes > 0) && !( (timeout+inicio) < System.currentTimeMillis() ) )  {
			leu = deviceChannel.available();
			if ( leu > 0 ) {
				if(leu > bytes)  //limita o que vai ser lido
					leu = bytes;

				// le os dados recebidos
				leu = deviceChannel.read(temp, leu);

				for (int u=0;u<leu;u++)
					receiveBuffer[receiveCount + u]=temp[u];

				totalLido += leu;
				receiveCount += leu;
				bytes -= leu;

			}
		}
		if ( bytes > 0 )  {
			Log.i("CanalUSB", "leDados() timeout no recebimento");
		}
		return totalLido;
	}

	/*
	abre o primeiro dispositivo SAT disponível a partir de deviceIndex
	*/
	public boolean openDevice() {

		// Returns false when a device is already open, which also ends sendCommand's loop.
		if (deviceChannel != null ) return false;

		// retorno dispositivos Driver disponiveis
		try {
			ftdiDriver = FtdiManager.getInstance(appContext);
		} catch (FtdiManager.FtdiException e) {
			Log.i("CanalUSB", "CanalUSB() getInstance falhou");
			e.printStackTrace();
		}
		if (ftdiDriver == null) {
			Log.i("CanalUSB", "CanalUSB() ftdid2xx nulo");
			return false;			
		}

		FtdiManager.prepare();
		int DevCount = ftdiDriver.countDevices(appContext);

		// An out-of-range index is reset to 0 so the next attempt rescans from the first device.
		if (deviceIndex >= DevCount) {
			deviceIndex = 0;
			Log.i("CanalUSB", "CanalUSB() dispositivo nao encontrado no indice: " + deviceIndex);
			return false;
		}

		// le informações dos dispositivos encontrados
		FtdiManager.DeviceInfo[] DevInfoList = new FtdiManager.DeviceInfo[DevCount];
		synchronized (ftdiDriver) {
			for (int i = 0; i < DevCount; i++) {
				DevInfoList[i] = ftdiDriver.devices.get(i).info;
			}
			ftdiDriver.devices.size();
		}

		// encontra o primeiro dispositivo SAT_USB
		for (;(deviceIndex < DevCount) && (DevInfoList[deviceIndex].type != 5);deviceIndex++);
		if (deviceIndex >= DevCount) {
			deviceIndex = 0;
			return false;
		}

		// abre dispositivo CanalUSB
		deviceChannel = ftdiDriver.openByIndex(appContext, deviceIndex);

		if (deviceChannel == null) {
			Log.i("CanalUSB", "CanalUSB() openByIndex falhou");
			return false;
		}
		// verifica se conseguiu abrir o dispositivo
		if (!deviceChannel.isOpen()) {
			deviceChannel = null;
			return false;
		}

		// configura começo do dispositivo
		deviceChannel.reset();
		// Line setup: 3000000 baud, 8 data bits, no flow control.
		deviceChannel.setBaudRate(3000000);
		deviceChannel.setDataFormat((byte)8, (byte)0, (byte)0);
		deviceChannel.setFlowControl((short)(0));
		Log.i("CanalUSB", "CanalUSB() SAT encontrado no canal:" + deviceIndex);
		return true;
	}


	// envia dados pelo SAT
	@Override
	public String sendCommand(int timeOut, String comandoEnviar) {
		String result=null;

		try {
			// Each non-responding device is closed and the index advanced, so the loop tries
			// devices in turn until openDevice fails.
			while (openDevice()) {
				if (pingSat()) {
					// configura a velocidade do USB
					configureProtocol();
					// envia comandos e retorna resposta
					if (0 < sendFrames(comandoEnviar) && 0 < readSatResponse(timeOut) ) {
						result= lastResponse;
						break;
					}
					break;
				} else {
					// desliga o canal, não tem SAT conectado
					closeChannel();
					deviceIndex++;
				}
			}
		} catch (Exception ex) {
			Log.i("CanalUSB", "envia() Exception no envio");
			ex.printStackTrace();
			result=null;
		}

		// retornou nulo, vai deixar preparado para realizar o ping lá no começo
		if (result == null) {
			// A failure clears pingOk so the next command pings again before sending.
			pingOk=false;
			Log.i("CanalUSB", "envia() timeout default");
		}

		// fecha port device
		if (null != deviceChannel) {
			synchronized(deviceChannel) {
				if (true == deviceChannel.isOpen()) {
					deviceChannel.close();
				}
				deviceChannel = null;
			}
		}

		return result;
	}

	// calcula o checksum (XOR de palavras de 4 bytes, little-endian)
	public static byte[] computeChecksum(int dataLength,	byte[]     data) {
		// XOR of 4-byte little-endian words; a short tail is zero-padded: bytes 01 02 03 04 05
		// give 0x04030201 ^ 0x05.
		long checkSum = 0;
		int index = 0;

		while (dataLength > 0) {  //calcula o campo checksum
			int bc = 4;
			if (dataLength <= 4)
				bc = dataLength;
			long dummy = data[index] & 0xFF;
			if (bc > 1)
				dummy |= (((long)(data[index+1]) & 0xFF)<<8);
			if (bc > 2)
				dummy |= (((long)(data[index+2]) & 0xFF)<<16);
			if (bc > 3)
				dummy |= (((long)(data[index+3]) & 0xFF)<<24);
			checkSum ^= dummy;
			dataLength-=bc;
			index+=bc;
		}
		byte[] temp = new byte[4];
		temp[0]=(byte)(checkSum&0xFF);
		temp[1]=(byte)(checkSum>>8&0xFF);
		temp[2]=(byte)(checkSum>>16&0xFF);
		temp[3]=(byte)(checkSum>>24&0xFF);
		return temp;
	}

	// envio de dados para o SAT pela conexão USB
	public int sendFrames(String strSend) {
		//envia CanalUSB no formato do protocolo
		int bytesDados;
		byte[] data;
		byte[] frame=new byte[6] ;


		lastResponse = null;
		// Strings longer than one character are deflate-compressed; single characters, such as the
		// ping, go raw.
		if ( strSend.length() > 1) {
			//comprime uma string,
			byte[] entrada = strSend.getBytes();
			Deflater compressor = new Deflater();
			compressor.setLevel(6);
			// Give the compressor the data to compress
			compressor.setInput(entrada);
			compressor.finish();

			// Create an expandable byte array to hold the compressed data.
			// It is not necessary that the compressed data will be smaller than
			// the uncompressed data.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			// Compress the data
			byte[] buf = new byte[8192];
			while (!compressor.finished()) {
				int count = compressor.deflate(buf, 0 , buf.length);
				bos.write(buf, 0, count);
			}

			// Get the compressed data
			data = bos.toByteArray();
			compressor.end();
		}
		else {
			data = strSend.getBytes();
		}

		// data[] contem a mensagem e data.length o tamanho da mesma

		bytesDados = data.length; // tamanho mensagem real

		// aborta qualquer recebimento anterior que possa estar ocorrendo
		if (deviceChannel != null) deviceChannel.purge(true, false);

		// envia cabeçalho do protocolo: STX, tamanho (little-endian), ETX
		frame[0] = 2;
		// The size is little-endian in bytes 1-4; only five header bytes are written here and ETX
		// is sent after the data.
		frame[1] = (byte)(bytesDados & 0xff);
		frame[2] = (byte)(bytesDados >> 8 & 0xff);
		frame[3] = (byte)(bytesDados >> 16 & 0xff);
		frame[4] = (byte)(bytesDados >> 24 & 0xff);
		frame[5] = 3;

		writeBytes(5, frame);

		if ( strSend.length() <= 1) {
			//envia um byte
			byte[] checkSum = computeChecksum(data.length,	data );
			writeBytes(data.length, data);
			writeBytes(4, checkSum);
			byte[] aux = new byte[1];
			System.arraycopy(frame,5,aux,0,1);
			writeBytes(1, aux);
			return 1;
		}
		else {
			//envia mais de um byte, em blocos de até 1024 bytes
			int bloco_enviado = 0;
			int bytesEnviados = 0;
			int bytesReenviar = 0;

			while (bytesDados > 0) {
				for (;;) {
					// Data goes in blocks of at most 1024 bytes, each followed by its checksum and
					// an acknowledgment.
					int bc = 1024 - bloco_enviado;  //limite de envio
					if (bytesDados <= bc)
						bc = bytesDados;

					// assinala valor a ser enviado
					int dataSend = data.length - bytesEnviados;

					if (dataSend > 0) {
						byte[] aux = new byte[data.length - bytesEnviados];
						System.arraycopy (data, bytesEnviados, aux, 0, dataSend);
						writeBytes(bc, aux);
					} else
						writeBytes(bc, null);
					bytesEnviados += bc;
					bytesDados -= bc;
					bloco_enviado += bc;
					if ((bloco_enviado >= 1024) || (bytesDados == 0))
						break;
				}
				byte[] check;
				int dataSend = data.length - bytesReenviar;
				if (dataSend > 0) {
					byte[] aux = new byte[data.length - bytesReenviar];
					System.arraycopy (data, bytesReenviar, aux, 0, dataSend);
					check = computeChecksum(bloco_enviado, aux);
				} else
					check = computeChecksum(bloco_enviado, null);

				// envia o checksum do bloco
				writeBytes(4, check);

				// espera receber o ACK do SAT
				byte ack = 0;
				if (readData(1, 1000) > 0) {
					ack = receiveBuffer[0];
				}

				if (ack != 0x15) {
					if (ack == 5) {
						// bloco recebido e validado, envia o proximo
						bytesReenviar = bytesEnviados;
					} else {
						Log.i("CanalUSB", "enviaProtocolo() Erro ack parcial: != " + String.format("%02X", ack));
						return 0;
					}
				} else {
					// manda reenviar o bloco
					bytesDados += bloco_enviado;
				}

				// zera bloco, volta ao inicio do bloco ainda não confirmado
				bloco_enviado = 0;
				bytesEnviados = bytesReenviar;
			}

			// envia o byte ETX
			byte[] aux = new byte[1];
			System.arraycopy(frame,5,aux,0,1);
			writeBytes(1, aux);

			// retorna o resultado
			return 1;
		}
	}

	// SAT responde 1 byte; cabeçalho com o tamanho; bytes dados; ETX
	public int readSatResponse(int timeout) {
		int estado=1;
		int amountRead = 0, bir = 0;

		//recebe dados
		long inicio = 0;
		long frameSizeRead = 0;
		ByteArrayOutputStream bufferDados=new ByteArrayOutputStream( );

		int max_frame_size = frameSize;		// registra temporariamente frame_size

		// tenta ler um byte. Via normal.
		byte resposta = 0;
		// Discards bytes until 0x15 (failure, -2) or 0x06; with neither, returns 0.
		while (readData(1, 2000) > 0) {
			resposta = receiveBuffer[0];

			if ( (resposta == 0x15) || (resposta == 0x6) ) {
				break;
			}
		}

		if ( resposta == 0x15) {
			// falha no envio
			Log.i("CanalUSB", "respostaSAT() falha no envio");
			return -2;
		}

		if ( resposta != 6) {
			Log.i("CanalUSB", "respostaSAT() nada recebido");
			return 0;
		}

		// processa o estado do protocolo
		while ( true ) {

			switch (ParserState.ordinal(estado)) {
				case 0:  // Sincronizando
					inicio = System.currentTimeMillis(); // inicio recepcao byte
					readData(5, timeout * 1000); //Pergunta quantos bytes vai receber
				case 1:  // Aguardando o header
					if ( receiveCount < 5 ) {
						// ainda não recebeu todo o header
						if ( (timeout*1000+inicio) < System.currentTimeMillis() ) {
							Log.i("CanalUSB", "respostaSAT() timeout header");
							return -1;
						}
						estado = 2;
						continue;
					}
				case 2:  // Recebendo tamanho
					// The header must start with STX 2.
					if ( receiveBuffer[0] != 2 ) {
						Log.i("CanalUSB", "respostaSAT() STX invalido");
						return -1;
					}
					// coloca todo o tamanho do arquivo na frameSizeRead
					frameSizeRead = SatUsbChannel.toUnsignedLong(receiveBuffer[1]) | (toUnsignedLong(receiveBuffer[2])<<8)| (toUnsignedLong(receiveBuffer[3])<<16) | (toUnsignedLong(receiveBuffer[4])<<24);
					inicio = System.currentTimeMillis();
					amountRead = max_frame_size;
					bir = (int)frameSizeRead;
					estado = 4;
				case 3: { // Recebendo dados
					int bytes_ultimo = 0;
					while ( bir > 0 ) {
						int frame_size = amountRead- bytes_ultimo;
						if (bir <= frame_size) {
							frame_size = bir;
						}
						// Each chunk of up to the frame size is acknowledged with 5; a short read
						// gets 21 and is retried.
						int valor= readData(frame_size,200);
						if (valor == frame_size) {
							bufferDados.write(receiveBuffer,0,receiveCount);
							bytes_ultimo += frame_size;
							bir -= frame_size;
							amountRead += max_frame_size;
							byte[] aux = new byte[1];
							aux[0]=5;
							writeBytes(1, aux); //Envia ack
							continue;
						}
						if ( valor == 0) {
							// On a silent chunk the preferred frame size is halved, down to 32,
							// when it was in use.
							if ( frameSize == preferredFrameSize ) {
								if ( maxFrameSize > preferredFrameSize ) maxFrameSize = preferredFrameSize;
								preferredFrameSize /= 2;		// é mínimo de 32 bytes
								if ( preferredFrameSize < 32 ) preferredFrameSize = 32;
							}
							byte[] aux = new byte[1];
							aux[0]=3;
							writeBytes(1, aux); //Envia cancela
							Log.i("CanalUSB", "respostaSAT() nada recebido");
							return -1;
						}
						Log.i("CanalUSB", "respostaSAT() recebimento incompleto");
						byte[] aux = new byte[1];
						aux[0]=21;
						writeBytes(1, aux); //Envia nak
					}
					if ( bir != 0 ) {
						continue;
					}
				}
				case 4:  // Fim dos dados
					receiveBuffer[0] = 0;
					bufferDados.write(receiveBuffer, 0, 1);
					break;
				case 5:
					break;
				default:
					continue;
			}

			// acha o ETX
			if ( readData(1,100) < 1 ) {
				if ( frameSize == preferredFrameSize ) {	//se houver falha; diminui o tamanho do recebimento de bloco
					if ( maxFrameSize > preferredFrameSize ) maxFrameSize = preferredFrameSize;
					preferredFrameSize /= 2;		// é mínimo de 32 bytes
					if ( preferredFrameSize < 32 ) preferredFrameSize = 32;
				}

				byte[] aux = new byte[1];
				aux[0]=3;
				writeBytes(1, aux); //Envia cancela
				// Resposta inválida, ignora ...
				Log.i("CanalUSB", "respostaSAT() ETX nao recebido");
				return -1;
			}

			if ( receiveBuffer[0] != 3 ) {    // ETX inválido
				Log.i("CanalUSB", "respostaSAT() ETX invalido");
				if ( frameSize == preferredFrameSize ) {	//se houver falha; diminui o tamanho do recebimento de bloco
					if ( maxFrameSize > preferredFrameSize ) maxFrameSize = preferredFrameSize;
					
					preferredFrameSize /= 2;		// é mínimo de 32 bytes
					if ( preferredFrameSize < 32 ) preferredFrameSize = 32;
				}
				byte[] aux = new byte[1];
				aux[0]=3;
				writeBytes(1, aux); //Envia cancela
				return -1;
			}

			byte[] aux = new byte[1];
			aux[0]=6;
			writeBytes(1, aux); //Envia ack
			
			// Sizes of 0 and 1 mean an uncompressed ping answer and leave lastResponse unset;
			// larger payloads are inflated and decoded as UTF-8.
			if ( frameSizeRead == 0 ) frameSizeRead = 1;
			if ( frameSizeRead > 1 ) {
				byte[] entrada = bufferDados.toByteArray();
				// cria uma stream de byte array
				ByteArrayInputStream bais = new ByteArrayInputStream(entrada);
				// criando InflaterInputStream, passa o inputStream para ser descompactado.
				InflaterInputStream in = new InflaterInputStream(bais);
				// criando local onde ira gravar os dados descompactados
				ByteArrayOutputStream baos = new ByteArrayOutputStream(entrada.length);
				try {
					// lendo os dados compactados e escrevendo os dados descompactados.
					int i;
					while(( i = in.read()) != -1) {
						baos.write(i);
					}
					// liberando recursos alocados
					in.close();
					baos.close();
				} catch(IOException ex){
					Log.i("CanalUSB", "respostaSAT() falha ao descompactar");
					try {
						in.close();
					} catch (IOException e) {
					}
					return -1;
				}
				// pega o texto descompactado
				entrada = baos.toByteArray();
				Charset utf8 = Charset.forName("UTF8");
				lastResponse = new String(entrada, utf8);
			}
			return (int)frameSizeRead;
		}
	}

	/*
    	saída:		bool
    	lógica:	Testa a conexão com o SAT pelo ping e lê a versão
	*/
   public boolean pingSat() {
	   String resposta;

		if (pingOk) return true;

		sendFrames( "\0");

	  	// A reply over 2 bytes starting with "SAT" marks the ping good; the digits after it give
	  	// the version, 0 if they do not parse.
	  	if( readSatResponse(1) > 2) {
		 	resposta = lastResponse;
		 	if ( resposta.substring(0,3).compareTo("SAT") == 0) {
		 		try {
			 		String aux = lastResponse.substring(3);
				    satVersion = Integer.parseInt(aux);
				} catch ( Exception vr) {
					satVersion = 0;
			    }
		 		pingOk=true;
		 		Log.i("CanalUSB", "PingSat() ping: sucesso");
		 	}
			Log.i("CanalUSB","PingSat() ping: " + resposta);

	  		return pingOk;
	  	} else {
			Log.i("CanalUSB", "PingSat() ping: falha");
	  	}

	  	return false; // não responde ao ping, suspeito ...
	}

   	public void sendControl(byte value) {
	   byte[] tmp = new byte[1];
	   tmp[0] = value;
	   writeBytes(1, tmp);
   	}

   	/*
   		configura conexão USB
  		configuraProtocolo;
  	*/
   	public void configureProtocol() {
 		// Without a known version, or when the preferred size is still 4096, the default frame is
 		// kept.
 		frameSize=4096;

		// sem versão do SAT mantém o frame padrão
		if (satVersion == 0) return;

		if ( preferredFrameSize == 4096) return;
		else {
	  		Log.i("CanalUSB","configuraProtocolo() Configurando protocolo em: " + preferredFrameSize);
	  		// Asks the SAT to use the preferred size and adopts it only when the reply is over 2
	  		// bytes.
	  		String CL_CONFIG_PROTOCOLO = "0|0|1|" + preferredFrameSize;
			sendFrames(CL_CONFIG_PROTOCOLO);
			if ( readSatResponse(1) > 2  ) frameSize = preferredFrameSize;
		}
   	}

	public void closeChannel() {
		if (deviceChannel != null) {
			synchronized (deviceChannel) {
				if (deviceChannel.isOpen()) {
					deviceChannel.close();
				}
				deviceChannel = null;

			}
		}
	}
}
