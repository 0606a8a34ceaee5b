/*
 * Sends and receives text or bytes over a TCP socket that is configured through string key/value
 * parameters. The constructor passes each map entry except NOME and TIPO to setParameter, then
 * requires HOST and a positive PORT. iniciar must then open the socket and its data streams before
 * escreverDados or lerDados, which use those streams directly. Writes are split into fixed-size
 * chunks and flushed, while reads poll the input stream until data stops arriving or the timeout
 * passes. I/O failures during a write close the connection, and errors are reported as
 * TelleviaComunicacaoException.
 */
package br.com.tellevia.framework.mobile.comunicacao.impl;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.ErrorMessages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;

public final class SocketTellevia extends AComunicacao {

    private Socket                  socket = null;
    private DataOutputStream        dosEnviaDados = null;
    private DataInputStream         disRecebeDados = null;
    private String                  ip = null;
    /**
     * The value -1 marks PORT as unset, so the constructor's porta <= 0 check rejects a parameter
     * map that has no PORT.
     */
    private int                     porta = -1;
    /**
     * Milliseconds, used both as the socket read timeout set in iniciar and as the polling
     * deadline in lerDados; it stays 6000 unless TIMEOUT is given.
     */
    private int                     timeout = 6000;
    private Context                 context;
    /**
     * Encodes outgoing strings and decodes incoming bytes; the CHARSET parameter replaces it.
     */
    private String                  charset = "ISO-8859-1";

    //-----Métodos----------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void setContext (Context context)
    {
        this.context = context;
    }

    /**
     * Construtor.
     */
    public SocketTellevia (Context context, Map<String, String> parametros) {
        try {
            originLog = parametros.get("NOME");

            if(originLog != null){
                // A name with the "##" prefix is rewritten, so "##POS" becomes "SOCKET_POS".
                if(originLog.startsWith("##")){
                    originLog = "SOCKET" + "_" + originLog.substring(2);
                }
            }
            log(1, "Entrada de criacao.");

            // Every other key goes through setParameter, which throws on unrecognised keys, so one
            // unknown entry aborts construction; NOME is skipped so the rewritten name above is
            // kept.
            for (String chave : parametros.keySet()) {
                if(!chave.equals("NOME") && !chave.equals("TIPO")){
                    this.setParameter(chave, parametros.get(chave));
                }
            }
            if (ip == null) {
                throw new TelleviaComunicacaoException("Parametro Obrigatorio HOST nao encontrado!");
            }
            if (porta <= 0) {
                throw new TelleviaComunicacaoException("Parametro Obrigatorio PORT nao encontrado ou esta mal formatado!");
            }

            if(timeout <= 0){
                throw new TelleviaComunicacaoException("Parametro TIMEOUT esta mal formatado!");
            }

            this.setContext(context);

            log(16, "Saida de criacao.");
        } 
        catch (TelleviaComunicacaoException err) {
            // This class's own exceptions are logged and rethrown unchanged, while anything else,
            // such as a NullPointerException from a null parametros map, is wrapped by the next
            // block.
            log(65536, "Criacao nao pode ser realizada [Causa: " + err.getMessage() + "]");
            throw err;
        } 
        catch (Exception err) 
        {
            log(65536, "Erro nos parametros de inicializacao! [Causa: " + err.getMessage() + "]");

            throw new TelleviaComunicacaoException(ErrorMessages.build(err, new StringBuilder("Erro nos parametros de inicializacao! [Causa: "), "]"));
        }
    }

    /**
     * Escrever dados
     */
    @Override
    public boolean escreverDados (String dados) {
        boolean ret = false;
        int tamanhoBuffer = 1000;

        try {

            // getBytes(String) throws UnsupportedEncodingException, which is an IOException, so an
            // unknown charset takes the first catch and closes the connection.
            byte[] buffer = dados.getBytes(charset);

            /*Adiciona "\n" ao final de cada dados enviados */
            buffer = Arrays.copyOf(buffer, buffer.length + 1);
            buffer[buffer.length -1] = '\n';


            // The payload including the newline is sent in 1000-byte slices, so 2500 bytes go out
            // as [0,1000), [1000,2000) and [2000,2500).
            if (buffer.length > tamanhoBuffer) {
                int from = 0;
                int to   = tamanhoBuffer;

                while (from < buffer.length) {
                    dosEnviaDados.write(Arrays.copyOfRange(buffer, from, to));
                    from = to;
                    // Clamping to buffer.length keeps the last slice from reading past the end;
                    // the loop stops once from reaches the length.
                    to = Math.min(to+tamanhoBuffer, buffer.length);
                }

            } else {
                dosEnviaDados.write(buffer);
            }

            dosEnviaDados.flush();
            // ret only becomes true here and every failure throws, so callers never receive false.
            ret = true;
        }
        catch (IOException err) {
        	fechar();
            throw new TelleviaComunicacaoException("Impossivel de escrever os dados! Erro de conexao! [Causa: " + err.getMessage() + "]");
        }
        catch (Exception err) {
            // Non-I/O failures land here, such as a null dados or streams that iniciar has not
            // opened yet; unlike the I/O case, the connection is left open.
            throw new TelleviaComunicacaoException(ErrorMessages.build(err, new StringBuilder("Nao foi possivel escrever os dados no Stream! [Causa: "), "]"));
        }

        return ret;
    }

    /**
     * Escrever dados
     */
    @Override
    public boolean escreverDados (byte[] dados) {
        boolean ret = false;

        int tamanhoBuffer = 1024;

        try {
            // Unlike the String overload, no newline is appended, and slices are 1024 bytes, so
            // 3000 bytes go out as 1024, 1024 and 952.
            if (dados.length > tamanhoBuffer) {
                int from = 0;
                int to   = tamanhoBuffer;

                while (from < dados.length) {
                    dosEnviaDados.write(Arrays.copyOfRange(dados, from, to));
                    // A 5 ms pause follows each slice; an InterruptedException from it reaches the
                    // generic catch without closing the connection.
                    Thread.sleep(5);
                    from = to;
                    to = Math.min(to+tamanhoBuffer, dados.length);
                }

            } else {
                dosEnviaDados.write(dados);
            }

            dosEnviaDados.flush();
            ret = true;
        }
        catch (IOException err) {
            fechar();
            throw new TelleviaComunicacaoException("Impossivel de escrever os dados! Erro de conexao! [Causa: " + err.getMessage() + "]");
        }
        catch (Exception err) {
            throw new TelleviaComunicacaoException(ErrorMessages.build(err, new StringBuilder("Nao foi possivel escrever os dados no Stream! [Causa: "), "]"));
        }

        return ret;
    }

    /**
     * Transfere o buffer recebido para o buffer de saída.
     *
     * @param sBuffer - buffer recebido pela interface de comunicação
     * @param cBuffer - buffer de saída
     * @return boolean
     */
    private boolean tranfereRetornoLeitura(String sBuffer, char[] cBuffer){
        boolean achou = false;

        // Any non-empty string qualifies, including one made only of spaces, because the length
        // check on the right of || accepts it.
        if(!sBuffer.trim().isEmpty() || sBuffer.length() != 0){
            achou = true;

            // Limpando o buffer de saida
            for(int i=0; i < cBuffer.length ; i++) cBuffer[i] = ' ';

            char[] aux = sBuffer.toCharArray();
            // The output buffer is already blanked when this check runs, so an oversized input
            // leaves cBuffer all spaces. With no error, "AB" into a char[4] gives 'A','B',' ',' '.
            if(aux.length > cBuffer.length) throw new TelleviaComunicacaoException("Tamanho de Retorno de Dados [" + aux.length + "] e maior que o Buffer de Leitura[" + cBuffer.length + "].");

            for(int i = 0; i < aux.length; i++) cBuffer[i] = aux[i];
        }

        return achou;
    }

    /**
     * Fechar
     */
    @Override
    public void fechar() {
        // The socket is closed first. Fields are not reset to null; isConnected() reports false
        // once the socket is closed.
        try {
            if (socket != null) {
                // Closing a Socket also closes its input and output streams, so the two stream
                // closes below act on streams that are already closed.
                socket.close();
            }
            if (dosEnviaDados  != null) {
                dosEnviaDados.close();
            }
            if (disRecebeDados != null) {
                disRecebeDados.close();
            }
        } catch (Exception err) {
            // If any close fails, the later closes in the sequence are skipped and the failure is
            // wrapped.
            throw new TelleviaComunicacaoException(ErrorMessages.build(err, new StringBuilder("O Stream nao pode ser fechado corretamente! [Causa: "), "]"));
        }
    }

    /**
     * <pre>Não realiza nada pois esse objeto não possui.</pre>
     */
    @Override
    public void escreverQrCode (String dados) {

    }

    /**
     * Abrir conexão
     */
    @Override
    public void iniciar( ) {
        try {
            log(16, "Tenta conexao");

            // A live connection is closed before the fields are replaced, so the old socket and
            // streams are released.
            if(isConnected() == true){
                fechar();
            }
            /*Abre o Socket*/
            socket = new Socket(ip, porta);
            /*Seta o tempo limite de leitura de dados*/
            socket.setSoTimeout(timeout);
            /*Cria o Stream de envio*/
            dosEnviaDados = new DataOutputStream(socket.getOutputStream());
            /*Cria o Stream de recebimento*/
            disRecebeDados = new DataInputStream(socket.getInputStream());
        }
        catch (Exception err) {
            log(16, "ERRO:" + err.toString());
            // Closes whatever part of the connection was opened before the failure; if fechar
            // itself throws, its exception replaces the one built below.
            fechar();
            /*Lança uma Exceção personalizada*/
            throw new TelleviaComunicacaoException("O Stream nao pode ser aberto corretamente! [Causa: " + err.getMessage() +
                                                " - " + err.getLocalizedMessage() + "]");
        }
    }

    /**
     * Testa a conexão.
     * 
     * @return  <table>
     *              <tr><td>true</td><td>se conexão está OK.</td></tr>
     *              <tr><td>false</td><td>se a conexão está fechada.</td></tr>
     *          </table>
     */
    @Override
    public boolean isConnected () {
        boolean ret;
        
        if(socket != null){
            // Socket.isConnected() stays true after close(), so the closed state is checked too.
            ret = socket.isConnected() && !socket.isClosed();
        }
        else{
            ret = false;
        }
        
        return ret;
    }

    /**
     * Lê dados vindo do dispositivo
     */
    @Override
    public boolean lerDados (char[] buffer) {
        boolean conectado = false;
        boolean finalLeitura = false;
        int tentativas = 0;

        int retorno = 0;

        try {

            int tamanhoEnviado = 0;
            byte[] retornoBytes;
            // The deadline is absolute, so with the default 6000 ms the loop cannot run past six
            // seconds after entry, apart from a final sleep.
            long intervalo = System.currentTimeMillis() + timeout;
            // Only Socket.isConnected() is checked, and it stays true after close; reading a
            // closed stream then throws and is reported by the catch.
            conectado = socket.isConnected()? true : false;

            if(conectado == true){
                while (intervalo > System.currentTimeMillis()) {
                    int tamanhoPackage = disRecebeDados.available();

                    if (tamanhoPackage > 0) {
                        retornoBytes = new byte[tamanhoPackage];
                        // Only the bytes reported by available() are requested, so the read does
                        // not normally block on the socket timeout.
                        retorno = disRecebeDados.read(retornoBytes);

                        if (retorno > 0) {
                            // The bytes read are decoded with the configured charset.
                            char[] recebidos = new String(retornoBytes, 0, retorno, charset).toCharArray();
                            for (int i = 0 ; i < recebidos.length ; i++) {
                                // Characters are placed from index 0 onward, continuing after
                                // earlier reads in this call; the rest of buffer is left
                                // untouched, and an overflow ends up in the catch.
                                buffer[tamanhoEnviado++] = recebidos[i];
                            }
                            // Reading continues after data arrives, so several packets within the
                            // window are concatenated and the method returns true if any byte was
                            // received.
                            finalLeitura = true;
                        }
                    } else {
                        // tentativas counts empty polls over the whole call and is never reset, so
                        // at most 50 waits of 50 ms, about 2.5 s of sleep, happen before the loop
                        // gives up, even under a longer timeout.
                        if (++tentativas >= 50) {
                            break;
                        }

                        Thread.sleep(50);
                    }
                }
            }
        } 
        catch (Exception err) {
            // Every failure, including a null socket before iniciar, is reported with this fixed
            // message and no cause.
            throw new TelleviaComunicacaoException("Erro encontrado: Falha ao realizar leitura");
        }

        return finalLeitura;
    }

    /**
     * Seta um parâmetro
     */
    @Override
    public void setParameter (String chave, String valor) {
        try {
            log(257, "Definindo um parametro" + " [" + valor + "]");

            if (chave.equals("HOST")) {
                // Each field is assigned before it is validated, so a rejected value stays in
                // place after the exception; for example, PORT "0" leaves porta at 0.
                ip = valor;

                if(valor == null) {
                    throw new TelleviaComunicacaoException("[SOCKET] Parametro HOST nulo!");
                }
            }
            else if (chave.equals("PORT")) {
                // A non-numeric value makes parseInt throw NumberFormatException, which the last
                // catch wraps, and porta keeps its previous value.
                porta = Integer.parseInt(valor);

                if(porta <= 0) {
                    throw new TelleviaComunicacaoException("[SOCKET] Parametro PORT[" + porta + "] esta mal formatado!");
                }
            }
            else if(chave.equals("TIMEOUT")){
                timeout = Integer.parseInt(valor);

                if(timeout <= 0){
                    throw new TelleviaComunicacaoException("[SOCKET] Parametro TIMEOUT[" + timeout + "] esta mal formatado!");
                }
            }
            else if(chave.equals("NOME")){
                // Unlike in the constructor, no "##" prefix rewrite is applied here.
                originLog = valor;

                if(valor == null) {
                    throw new TelleviaComunicacaoException("[SOCKET] Parametro NOME nulo!");
                }
            }
            else if(chave.equals("TIPO")){
                // TIPO e aceito mas ignorado
            }
            else if(chave.equals("CHARSET"))
            {
                charset = valor;

                if(valor == null) {
                    throw new TelleviaComunicacaoException("[SOCKET] Parametro CHARSET nulo!");
                }
            }
            else {
                throw new TelleviaComunicacaoException("[SOCKET] Parametro '" + chave + "' nao reconhecido.");
            }

            log(272, "Novo parametro definido!");
        }
        catch(TelleviaComunicacaoException err) {
            log(65536, "Novo parametro nao pode ser definido!" + " [Causa: " + err.getMessage() + "]");

            throw err;
        }
        catch(Exception err) {
            log(65536, "Erro nos parametros de configuracao! [Causa: " + err.getMessage() + "]");

            throw new TelleviaComunicacaoException(ErrorMessages.build(err, new StringBuilder("Erro nos parametros de configuracao! [Causa: "), "]"));
        }
    }

    /**
     * Retorna o valor do parametro solicitado.
     */
    @Override
    public String getParameter (String chave) {
        String valor;

        try {
            log(257, "Retornando o valor da chave [" + chave + "]");
            
            if (chave.equals("HOST")) {
                valor = ip;
            }
            else if (chave.equals("PORT")) {
                // Numbers come back as decimal strings, so port 8080 gives "8080".
                valor = porta + "";
            }
            else if (chave.equals("TIMEOUT")) {
                valor = timeout + "";
            }
            else if (chave.equals("NOME")) {
                valor = originLog;
            }
            else if (chave.equals("CHARSET")) {
                valor = charset;
            }
            else {
                // TIPO is accepted by setParameter but cannot be read back, so it falls to this
                // branch, as does any other unknown key.
                throw new TelleviaComunicacaoException("[SOCKET] Chave '" + chave + "' nao reconhecida.");
            }

            log(272, "Retornando o Valor " + valor);
        } 
        catch (TelleviaComunicacaoException err) {
            log(65536, "Erro ao retornar o valor da chave '" + chave + "'! [Causa: " + err.getMessage() + "]");

            throw err;
        } 
        catch (Exception err) {
            log(65536, "Erro nos parametros de configuracao! [Causa: " + err.getMessage() + "]");

            throw new TelleviaComunicacaoException(ErrorMessages.build(err, new StringBuilder("Erro nos parametros de configuracao! [Causa: "), "]"));
        }
        
        return valor;
    }
}
