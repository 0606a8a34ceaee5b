package br.com.tellevia.framework.mobile.comunicacao.impl;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.ErrorMessages;

import f.FtdiManager;
import f.FtdiDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Classe que permite estabelecer uma comunicação via Serial usando um conversor USB específico.
 */
@SuppressWarnings("JavaDoc")
public class SerialTellevia extends AComunicacao
{
    private static final long serialVersionUID = -91621607801385675L;

    private int porta = -1;
    private int baud = -1;
    private int timeout = 6000;
    private String tipoSerial = "TELLEVIA";
    private short flowControl = 0;
    private byte dataBit = 8;
    private byte stopBit = 0;
    private byte parity = 0;
    private Context context;
    private FtdiManager ftdiMan;
    private FtdiDevice ftdiDev;
    private OutputStream output;
    private int devCount;
    private byte[] bufferRead = new byte[2048];

    /**
     * Construtor da Classe
     *
     * @param settings Mapa com parâmetros sobre a configuração da interface de comunicação.
     *                 <p>
     *                 Parâmetros Obrigatórios:
     *                 - PORTA: porta USB que deve ser usada para estabelecer a conexão (formado por um inteiro), tipicamente a porteira 1 é usada para estabelecer conexão;
     *                 - VELOCIDADE: velocidade puxada pela conexão (formado por inteiro). Os valores aceitos são: 115200 e 9600;
     *                 - TIPOSERIAL: Tipo de conversor USB para serial. Existem as opções "TELLEVIA", "NONUS" e "DASCOM".
     *                 <p>
     *                 Parâmetros Opcionais:
     *                 - CONTROLEFLUXO: define o controle de fluxo da conexão, existem as opções "NENHUM", "RTSCTS" e "XONXOFF". O padrão é "NENHUM";
     *                 - DATABIT: número de bits de dados. Existem as opções "7" e "8". O padrão é 8;
     *                 - STOPBIT: número de bits de stop. Existem as opções: "1" e "2". O padrão é 1;
     *                 - PARIDADE: define a paridade da conexão. Existem as opções: "NONE", "ODD", "EVEN", "MARK" e "SPACE". O padrão é "NONE";
     *                 - NOME: nomeia a instância do objeto. Esse atributo é usado para facilitar a visualização no Log;
     *                 - TIMEOUT: define em milisegundos quanto tempo deve ser aguardado para obter uma resposta na leitura de dados. O padrão é de 6 segundos.
     *                 <p>
     *                 Exemplo de uso:
     *                 <p>
     *                 HashMap<String,String> settings = new HashMap<String, String>();
     *                 settings.put("PORTA","1");
     *                 settings.put("VELOCIDADE","115200");
     *                 settings.put("TIPOSERIAL","TELLEVIA");
     *                 settings.put("CONTROLEFLUXO","RTSCTS");
     *                 settings.put("DATABIT","8");
     *                 settings.put("STOPBIT","1");
     *                 settings.put("PARIDADE","NONE");
     *                 settings.put("NOME","minha conexao usb");
     *                 settings.put("TIMEOUT","6000");
     *                 <p>
     * @param context ActiviyContext da aplicação
     */
    public SerialTellevia(final Context context, final Map<String, String> settings)
    {
        try
        {
            originLog = settings.get("NOME");
            if (originLog != null)
            {
                if (originLog.startsWith("##"))
                {
                    // "##name" becomes "SERIAL_name"; any other name is kept as given.
                    originLog = "SERIAL_" + originLog.substring(2);
                }
            }
            log(1, "Entrada de criacao.");

            if (context == null)
            {
                throw new TelleviaComunicacaoException("Impossivel de criar a Comunicacao SERIAL. Parametro Context NULO!");
            }

            for (String key : settings.keySet())
            {
                // NOME was already handled above with the "##" prefix rule; passing it to
                // setParameter again would overwrite originLog with the raw value. TIPO is skipped
                // because setParameter rejects unknown keys.
                if (key.equals("NOME") || key.equals("TIPO"))
                {
                    continue;
                }
                setParameter(key, settings.get(key));
            }

            // tipoSerial defaults to "TELLEVIA", so in practice only a wrong value fails this check.
            // A null TIPOSERIAL has already thrown in setParameter.
            if ( !tipoSerial.equals("NONUS") && !tipoSerial.equals("TELLEVIA") && !tipoSerial.equals("DASCOM"))
            {
                throw new TelleviaComunicacaoException("Parametro Obrigatorio TIPOSERIAL nao encontrado ou esta mal formatado!");
            }
            // porta and baud start at -1, so these checks fail when PORTA or VELOCIDADE was never
            // supplied.
            if (porta < 0)
            {
                throw new TelleviaComunicacaoException("Parametro Obrigatorio PORT nao encontrado ou esta mal formatado!");
            }
            if (baud <= 0)
            {
                throw new TelleviaComunicacaoException("Parametro Obrigatorio VELOCIDADE nao encontrado ou esta mal formatado!");
            }
            if (timeout <= 0)
            {
                throw new TelleviaComunicacaoException("Parametro TIMEOUT esta mal formatado!");
            }

            setContext(context);

            log(16, "Saida de criacao.");
        } catch (TelleviaComunicacaoException e1)
        {
            log(65536, "Criacao nao pode ser realizada [Causa: " + e1.getMessage() + "]");
            throw e1;
        } catch (Exception e2)
        {
            log(65536, "Erro nos parametros de inicializacao! [Causa: " + e2.getMessage() + "]");
            // Any other failure, such as a non-numeric PORTA, is wrapped so callers see only
            // TelleviaComunicacaoException.
            throw new TelleviaComunicacaoException(ErrorMessages.build(e2,
                    new StringBuilder("Erro nos parametros de inicializacao! [Causa: "), "]"));
        }
    }

    /**
     * Permite realizar a comunicação de dados(String) via stream de saida, esta comunicação é respeitado o Buffer de saida do conversor USB FTDI.
     * <p>
     *
     * @param msg String de dados de dados que sera escrita no Stream de saida.
     *            <p>
     *            Exemplo de uso:
     *            <p>
     *            String comando = "Enviando Dados";
     *            <p>
     *            imp.escrever(comando);
     */
    @Override
    public boolean escreverDados(String msg)
    {
        try
        {
            if (tipoSerial.equals("TELLEVIA"))
            {
                // The latency timer is set before every write, not once in configuraParametros, so
                // it applies even if the device was reconfigured elsewhere.
                ftdiDev.setLatencyTimer((byte) 16);
                final byte[] bytesToWrite = msg.getBytes("ISO8859-1");
                // The length passed is the character count of msg; with ISO-8859-1 each character
                // maps to one byte, so this equals bytesToWrite.length.
                int data_written = ftdiDev.write(bytesToWrite, msg.length());
                // Only a zero or negative count is treated as failure; a partial write still
                // returns true.
                if (data_written <= 0)
                {
                    throw new TelleviaComunicacaoException("Nao foi possivel escrever os dado no Stream! Favor rever sua conexao! (Dados Escritos = " + data_written + ")");
                }
            }
            else if(tipoSerial.equals("NONUS"))
            {
                // A message of exactly four newlines is sent as four raw line feeds, bypassing the
                // line splitting below, which would turn it into an empty array and send nothing.
                if(msg.equals("\n\n\n\n"))
                {
                    output.write(10);
                    output.write(10);
                    output.write(10);
                    output.write(10);
                }
                else
                {

                    // split drops trailing empty strings, so trailing newlines in msg produce no
                    // extra line feeds here.
                    String[] msgSplit = msg.split("\n");

                    for(int i = 0; i < msgSplit.length; i++)
                    {
                        // A line made only of 32 underscores is replaced by a graphic rule from
                        // printLine instead of being printed as text.
                        if(msgSplit[i].equals("________________________________"))
                        {
                            printLine();
                        }
                        else if(msgSplit[i].contains("________________________________"))
                        {
                            // Each text segment around the underscore run is printed on its own
                            // line; an empty segment (the run at the start of the line, or two
                            // runs in a row) becomes a graphic rule. Because split discards
                            // trailing empty segments, a run at the end of a line produces no
                            // rule.
                            String[] splitLine = msgSplit[i].split("________________________________");

                            for(int j = 0; j < splitLine.length; j++)
                            {
                                if(splitLine[j].equals(""))
                                {
                                    printLine();
                                }
                                else
                                {
                                    // getBytes() without a charset uses the platform default here,
                                    // unlike the TELLEVIA branch, which forces ISO-8859-1.
                                    output.write(splitLine[j].getBytes());

                                    output.write("\n".getBytes());

                                    // A 150 ms pause follows every text line sent to NONUS, so a
                                    // 20-line message takes at least 3 seconds.
                                    Thread.sleep(150);
                                }
                            }
                        }
                        else
                        {
                            // Every occurrence of the text "null" is removed, including when it
                            // appears inside a word.
                            output.write(msgSplit[i].replace("null","").getBytes());

                            output.write("\n".getBytes());

                            Thread.sleep(150);
                        }
                    }

                }

            }
            else if (tipoSerial.equals("DASCOM"))
            {
                // DASCOM: nenhum dado e enviado
            }
            else
            {
                throw new TelleviaComunicacaoException("O dispositivo esta invalido ou desconectado!");
            }

            return true;


        } catch (TelleviaComunicacaoException e1)
        {
            log(65536, e1.getMessage());
            throw e1;
        } catch (Exception e2)
        {
            log(65536, "Nao foi possivel escrever os dados no Stream! [Causa: " + e2.getMessage() + "]");
            throw new TelleviaComunicacaoException(ErrorMessages.build(e2,
                    new StringBuilder("Nao foi possivel escrever os dados no Stream! [Causa: "), "]"));
        }
    }

    /**
     * Envio de dados em byte Array nao e suportado por esta comunicacao.
     *
     * @param msg Byte Array de dados.
     * @return sempre false.
     */
    @Override
    public boolean escreverDados(byte[] msg)
    {
        return false;
    }

    /**
     * Envia um QR Code para o conversor NONUS, usando os comandos lidos do arquivo /sdcard/ComandoQRCodeNonus.txt.
     * Para os demais tipos de serial nada e enviado.
     */
    @Override
    public void escreverQrCode(String msg)
    {
        try
        {
            if (tipoSerial.equals("NONUS"))
            {
                // This split result is overwritten by the file contents before it is used, so the
                // content of msg is never sent.
                String[] msgSplit = msg.split("\\*");

                output.write(10);

                output.write(27); //ESC

                output.write(109); //m

                // The three bytes ESC, 'm', 0x13 are sent before the file is checked, so they go
                // out even when the command file is missing.
                output.write(0x13);

                File file;

                // The file path is fixed; if the file does not exist, only the prefix bytes above
                // are sent and no error is raised.
                file = new File("/sdcard/ComandoQRCodeNonus.txt");

                if (file.exists())
                {
                    // The reader is not closed on any path, including when parseInt fails on a
                    // non-numeric token.
                    BufferedReader br = new BufferedReader(new FileReader(file));
                    String line = br.readLine();

                    while (line != null)
                    {
                        msgSplit = line.split("\\*");
                        for (String message : msgSplit)
                        {
                            try
                            {
                                // Each '*'-separated token must be a decimal integer; write(int)
                                // sends only its low 8 bits, so 300 goes out as 44. A non-numeric
                                // token throws NumberFormatException, which is not caught here and
                                // aborts the whole command as a communication exception.
                                output.write(Integer.parseInt(message));
                            } catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        line = br.readLine();
                        // The 120 ms pause is taken after every line of the command file.
                        Thread.sleep(120);
                    }
                }
            }

        }
        catch (TelleviaComunicacaoException e1)
        {
            log(65536, e1.getMessage());
            throw e1;
        }
        catch (Exception e2)
        {
            log(65536, "Nao foi possivel escrever os dados no Stream! [Causa: " + e2.getMessage() + "]");
            throw new TelleviaComunicacaoException(ErrorMessages.build(e2,
                    new StringBuilder("Nao foi possivel escrever os dados no Stream! [Causa: "), "]"));
        }
    }


    /**
     * Permite ler os dados do Buffer de entrada do conversor
     *
     * @param b char array que devera ser preenchido pelo dados lidos no Stream de Entrada.
     *          <p>
     *          Exemplo de uso:
     *          <p>
     *          char[] buffer = new char[200];
     *          <p>
     *          imp.lerRetorno(buffer);
     */
    @Override
    public boolean lerDados(char[] b)
    {
        boolean bReturn = false;

        try
        {
            if (!tipoSerial.equals("TELLEVIA"))
            {
                throw new TelleviaComunicacaoException("Erro encontrado: Dispositivo nao suportado para realizar leitura");
            }
        } catch (TelleviaComunicacaoException e)
        {
            throw e;
        }
        try
        {
            // Only the open check is done under the device lock; the polling loop below runs
            // without it, so a concurrent fechar can close the device mid-read.
            synchronized (ftdiDev)
            {
                // When the device is not open the method returns false without waiting, which
                // callers cannot tell apart from a timeout with no data.
                if (ftdiDev.open == false)
                {
                    return bReturn;
                }
            }
            // The deadline is fixed once at entry; with the default 6000 ms the loop stops at that
            // point even while data keeps arriving.
            long timeLimit = System.currentTimeMillis() + timeout;
            int IteracoesSemDados = 0;
            int len = -1;
            int TotalBytesLidos = 0;
            int posicao = 0;
            while (timeLimit > System.currentTimeMillis())
            {
                // available() is re-read on every pass and the buffer is reallocated to that exact
                // size, so only the bytes reported as queued are copied; the 2048-byte initial
                // array is never used for a read.
                int qtdQueue = ftdiDev.available();
                if (qtdQueue > 0)
                {
                    IteracoesSemDados = 0;
                    bufferRead = new byte[qtdQueue];
                    len = ftdiDev.read(bufferRead, qtdQueue);
                    TotalBytesLidos += len;
                    if (TotalBytesLidos > 0)
                    {
                        // The copy loop runs to qtdQueue, not to len, so if read returns fewer
                        // bytes than were reported, stale bytes from the new array (zeros) are
                        // copied as well.
                        for (int i = 0; i < qtdQueue; i++)
                        {
                            // Nothing limits posicao to b.length, so the caller's array must hold
                            // every byte that arrives before the timeout, or an index exception
                            // surfaces as the generic read failure.
                            b[posicao++] = (char) (bufferRead[i] & 0xFF);
                        }
                        bReturn = true;
                    }
                }
                else
                {
                    // The empty-poll counter resets when data arrives; once data has been read,
                    // ten consecutive empty polls of 50 ms (about 500 ms of silence) end the read,
                    // whichever comes first with the timeout.
                    IteracoesSemDados++;
                    if (TotalBytesLidos > 0 && IteracoesSemDados >= 10)
                    {
                        break;
                    }
                    Thread.sleep(50);
                }
            }
        }
        catch (Exception e2)
        {
            throw new TelleviaComunicacaoException("Erro encontrado: Falha ao realizar leitura");
        }
        return bReturn;
    }

    /**
     * Instrução que permite obter o valor dos parâmetros de comunicação do objeto
     *
     * @param key Chave do parâmetro que deve ser retornado.
     *            <p>
     *            Exemplo de uso:
     *            <p>
     *            String velocidade = tcp.getParameter("VELOCIDADE");
     *            <p>
     * @return String com o valor do parâmetro solicitado.
     */
    @Override
    public String getParameter(final String key)
    {
        String value = null;

        try
        {
            log(257, "Retornando o valor da chave [" + key + "]");
            if (key.equals("PORTA"))
            {
                value = this.porta + "";
            }
            else if (key.equals("VELOCIDADE"))
            {
                value = this.baud + "";
            }
            else if (key.equals("TIMEOUT"))
            {
                value = this.timeout + "";
            }
            else if (key.equals("CONTROLEFLUXO"))
            {
                if (this.flowControl == 0)
                {
                    value = "NENHUM";
                }
                else if (this.flowControl == 256)
                {
                    value = "RTSCTS";
                }
                else if (this.flowControl == 1024)
                {
                    value = "XONXOFF";
                }
            }
            else if (key.equals("DATABIT"))
            {
                if (this.dataBit == 7)
                {
                    value = "7";
                }
                else if (this.dataBit == 8)
                {
                    value = "8";
                }
            }
            else if (key.equals("STOPBIT"))
            {
                if (this.stopBit == 0)
                {
                    value = "1";
                }
                else if (this.stopBit == 2)
                {
                    value = "2";
                }
            }
            else if (key.equals("PARIDADE"))
            {
                switch (this.parity)
                {
                    case 0:
                        value = "NONE";
                        break;
                    case 1:
                        value = "ODD";
                        break;
                    case 2:
                        value = "EVEN";
                        break;
                    case 3:
                        value = "MARK";
                        break;
                    case 4:
                        value = "SPACE";
                        break;
                }
            }
            else if (key.equals("NOME"))
            {
                value = this.originLog;
            }
            else if (key.equals("TIPOSERIAL"))
            {
                value = this.tipoSerial;
            }
            else
            {
                throw new TelleviaComunicacaoException("[SERIAL] Chave '" + key + "' nao reconhecida.");
            }
            log(272, "Retornando o Valor " + value);
        } catch (TelleviaComunicacaoException e1)
        {
            log(65536, "Erro ao retornar o valor da chave '" + key + "'! [Causa: " + e1.getMessage() + "]");
            throw e1;
        }
        catch (Exception e2)
        {
            log(65536, "Erro nos parametros de configuracao! [Causa: " + e2.getMessage() + "]");
            throw new TelleviaComunicacaoException(ErrorMessages.build(e2,
                    new StringBuilder("Erro nos parametros de configuracao! [Causa: "), "]"));
        }

        return value;
    }

    /**
     * Estabelece a comunicação com a Impressora. Nesse momento todos os parâmetros são configurados para estabelecer conexão.
     */
    @Override
    public void iniciar()
    {
        try
        {
            // Verifica se o canal já está aberto e fecho ele
            if (isConnected())
            {
                fechar();
            }
            if (tipoSerial.equals("TELLEVIA"))
            {
                this.ftdiMan = FtdiManager.getInstance(context);
                devCount = ftdiMan.countDevices(context);
                // The count is checked before the lock is taken; the chosen porta is not compared
                // with devCount.
                if (devCount <= 0)
                {
                    throw new TelleviaComunicacaoException("Erro ao tentar iniciar a comunicacao! Nao foi encontrado um canal USB valido!");
                }
                synchronized (ftdiMan)
                {
                    ftdiDev = ftdiMan.openDevice(context, this.porta);
                }
                // Configuration must follow a successful open, because it operates on the ftdiDev
                // just returned.
                configuraParametros();
            }
            else if (tipoSerial.equals("NONUS"))
            {
                // NONUS: nenhum canal e aberto aqui
            }
            else if (tipoSerial.equals("DASCOM"))
            {
                // DASCOM: nenhum canal e aberto aqui
            }
        } catch (TelleviaComunicacaoException e1)
        {
            // The cleanup on failure closes only the FTDI device; output is never assigned by this
            // class.
            fechar();
            log(65536, e1.getMessage());
            throw e1;
        } catch (Exception e)
        {
            fechar();
            log(65536, "O Stream nao pode ser aberto corretamente! [Causa: " + e.getMessage() + " - " + e.getLocalizedMessage() + "]");
            throw new TelleviaComunicacaoException("O Stream nao pode ser aberto corretamente! [Causa: " + e.getMessage() + " - " + e.getLocalizedMessage() + "]");
        }
    }

    /**
     * Permite configurar os valores de um parâmetro.
     *
     * @param key   Chave de seleção do Método que deve ser definido(PORTA,VELOCIDADE,TIMEOUT,CONTROLEFLUXO,DATABIT,STOPBIT,PARIDADE,NOME,TIPOSERIAL).
     * @param value Valor que deve receber o parâmetro.
     *              <p>
     *              Exemplo de uso:
     *              <p>
     *              imp.setParameter("PORTA","1");
     */
    @Override
    public void setParameter(String key, String value)
    {
        try
        {
            log(257, "Definindo um parametro [" + value + "]");
            if (key.equals("PORTA"))
            {
                // The field is assigned before validation, so a rejected value stays stored even
                // though the exception propagates.
                this.porta = Integer.parseInt(value);
                if (this.porta < 0)
                {
                    throw new TelleviaComunicacaoException("[SERIAL] Parametro PORT[" + this.porta + "] esta mal formatado!");
                }
            }
            else if (key.equals("VELOCIDADE"))
            {
                this.baud = Integer.parseInt(value);
                if (this.baud <= 0)
                {
                    throw new TelleviaComunicacaoException("[SERIAL] Parametro VELOCIDADE[" + this.baud + "] esta mal formatado!");
                }
                // Only 9600 and 115200 pass; zero or a negative value fails the previous check
                // first, with a different message.
                if (this.baud != 9600 && this.baud != 115200)
                {
                    throw new TelleviaComunicacaoException("[SERIAL] O Valor do parametro VELOCIDADE nao existe![" + this.baud + "]");
                }
            }
            else if (key.equals("TIMEOUT"))
            {
                this.timeout = Integer.parseInt(value);
                if (this.timeout <= 0)
                {
                    throw new TelleviaComunicacaoException("[SERIAL] Parametro TIMEOUT[" + this.timeout + "] esta mal formatado!");
                }
            }
            else if (key.equals("CONTROLEFLUXO"))
            {
                if (value == null)
                {
                    throw new TelleviaComunicacaoException("[SERIAL] Parametro CONTROLEFLUXO nulo!");
                }
                if (value.equals("NENHUM"))
                {
                    // The numeric codes 0, 256 and 1024 must stay consistent with the mapping in
                    // getParameter, which translates them back.
                    this.flowControl = 0;
                }
                else if (value.equals("XONXOFF"))
                {
                    this.flowControl = 1024;
                }
                else if (value.equals("RTSCTS"))
                {
                    this.flowControl = 256;
                }
                else
                {
                    throw new TelleviaComunicacaoException("[SERIAL] Parametro CONTROLEFLUXO[" + value + "] esta mal formatado!");
                }
            }
            else if (key.equals("DATABIT"))
            {
                if (value == null)
                {
                    throw new TelleviaComunicacaoException("[SERIAL] Parametro DATABIT nulo!");
                }
                if (value.equals("8"))
                {
                    this.dataBit = 8;
                }
                else if (value.equals("7"))
                {
                    this.dataBit = 7;
                }
                else
                {
                    throw new TelleviaComunicacaoException("[SERIAL] Parametro DATABIT[" + value + "] esta mal formatado!");
                }
            }
            else if (key.equals("STOPBIT"))
            {
                if (value == null)
                {
                    throw new TelleviaComunicacaoException("[SERIAL] Parametro STOPBIT nulo!");
                }
                if (value.equals("1"))
                {
                    // One stop bit is stored as 0 and two as 2; getParameter reverses this
                    // mapping, so both places must change together.
                    this.stopBit = 0;
                }
                else if (value.equals("2"))
                {
                    this.stopBit = 2;
                }
                else
                {
                    throw new TelleviaComunicacaoException("[SERIAL] Parametro STOPBIT[" + value + "] esta mal formatado!");
                }
            }
            else if (key.equals("PARIDADE"))
            {
                if (value == null)
                {
                    throw new TelleviaComunicacaoException("[SERIAL] Parametro PARIDADE nulo!");
                }
                if (value.equals("NONE"))
                {
                    this.parity = 0;
                }
                else if (value.equals("EVEN"))
                {
                    this.parity = 2;
                }
                else if (value.equals("MARK"))
                {
                    this.parity = 3;
                }
                else if (value.equals("ODD"))
                {
                    this.parity = 1;
                }
                else if (value.equals("SPACE"))
                {
                    this.parity = 4;
                }
                else
                {
                    throw new TelleviaComunicacaoException("[SERIAL] Parametro PARIDADE[" + value + "] esta mal formatado!");
                }
            }
            else if (key.equals("NOME"))
            {
                // originLog and tipoSerial are assigned before the null check, so a null value is
                // stored and then reported as an error.
                this.originLog = value;
                if (value == null)
                {
                    throw new TelleviaComunicacaoException("[SERIAL] Parametro NOME nulo!");
                }
            }
            else if(key.equals("TIPOSERIAL"))
            {
                this.tipoSerial = value;
                if(value == null)
                {
                    throw new TelleviaComunicacaoException("[SERIAL] Parametro TIPOSERIAL nulo !");
                }
            }
            else
            {
                throw new TelleviaComunicacaoException("[SERIAL] Parametro '" + key + "' nao reconhecido.");
            }
            log(272, "Novo parametro definido!");
        } catch (TelleviaComunicacaoException e1)
        {
            log(65536, "Novo parametro nao pode ser definido! [Causa: " + e1.getMessage() + "]");
            throw e1;
        }
        catch (Exception e)
        {
            log(65536, "Erro nos parametros de configuracao! [Causa: " + e.getMessage() + "]");
            throw new TelleviaComunicacaoException(ErrorMessages.build(e,
                    new StringBuilder("Erro nos parametros de configuracao! [Causa: "), "]"));
        }
    }

    /**
     * Instrução que encerra a comunicação com o objeto.
     * <p>
     * Exemplo de uso:
     * <p>
     * imp.fechar();
     */
    @Override
    public void fechar()
    {
        if (ftdiDev != null)
        {
            synchronized (ftdiDev)
            {
                if ( ftdiDev.isOpen() )
                {
                    ftdiDev.close();
                }
            }
        }
    }


    /**
     * Permite conferir se o objeto esta com a Comunicação estabelecida ou não.
     *
     * @return boolean - sinaliza o estado da conexão do Objeto.
     * <p>
     * Exemplo de uso:
     * <p>
     * boolean estado = tcp.isConnected();
     */
    @Override
    public boolean isConnected()
    {
        // Either handle counts as connected; this reports whether a device object exists, not
        // whether it is currently open.
        return (ftdiDev != null || output != null);
    }

    /**
     * Metodo utilizado para configurar o contexto passado como parâmetro para o FtdiManager.
     *
     * @param va recebe o ActiviyContext para que o usb seja um dispositivo reconhecido
     *           Exemplo de uso:
     *           <p>
     *           imp.setContext(Context context);
     */
    @Override
    public void setContext(Context va)
    {
        this.context = va;
    }

    private void configuraParametros()
    {
        // The reset comes first so that the baud rate, framing and flow settings that follow are
        // not cleared by it.
        ftdiDev.reset();
        ftdiDev.setBaudRate(baud);
        ftdiDev.setDataCharacteristics(dataBit, stopBit, parity);
        ftdiDev.setFlowControl(flowControl);
    }

    private void printLine()
    {
        try
        {
            output.write(27);

            output.write(75);

            // ESC 'K' followed by 128 and 1 declares a graphic row of 128 + 1*256 = 384 columns,
            // which is why exactly 384 data bytes follow.
            output.write(128);

            output.write(1);

            // The byte count must match the 384 declared above, or the printer treats the
            // following text bytes as graphic data.
            for(int i = 0; i < 384; i++)
            {
                output.write(4);
            }
        }
        catch(Exception e)
        {
            // Write failures are only printed, so a broken rule never reaches the caller's
            // exception handling.
            e.printStackTrace();
        }
    }

    /**
     * The whole array is first filled with spaces, so any positions after the copied text read as
     * blanks rather than stale data.
     */
    private boolean tranfereRetornoLeitura(String bufferString,char b[])
    {
        int i = 0;

        for ( i = 0; i < b.length; i++ )
        {
            b[i] = (char)0x20;
        }

        char caracteres[] = bufferString.toCharArray();
        // An oversized reply throws only after b has already been filled with spaces.
        if ( caracteres.length > b.length )
        {
            throw new TelleviaComunicacaoException( "Tamanho de Retorno de Dados [" + caracteres.length + "] e maior que o Buffer de Leitura[" + b.length + "]." );
        }else
        {
            for ( i = 0; i < caracteres.length; i++ )
            {
                b[i] = caracteres[i];
            }
        }
        return true;
    }
}
