/*
 * Exposes SAT commands as Java methods that each follow the same path: check that the connection
 * manager holds an open connection, have a native method build the request string, send it through
 * the protocol parser and return the answer text. The constructor wires the connection manager to
 * the parser so that a USB connection starts the parser's I/O. Some methods declare their checked
 * exceptions, while others catch Throwable and let checked exceptions escape undeclared through
 * sneakyThrow. After a successful firmware update, the stored connection is dropped as if the
 * device had been detached.
 */
package com.gardera.gertec.sat.satger;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import java.io.IOException;

public class SatGerLib {

    private static final boolean DEBUG = false;
    /**
     * VersaoDllGerSAT returns this string as it is.
     */
    private static final String libVer = "GERSAT LIB Android Ver. 2.4";

    private String TAG = "SATdriver";
    private SatGerConnectionManager mConnectionManager;
    private OnDataReceived mDataReceivedListener;
    private SatGerProtocolParser mParser;
    private static Context context;
    private Logger logger;
    /**
     * Holds the request built by the most recent native call; each public method sets it just
     * before sendAcRequest reads it, so the two steps must stay together.
     */
    String mAcRequest;


    /**
     * These native methods come from the library loaded in the static block, and each returns a
     * request string that is trimmed before sending.
     */
    private native String NtvAssociarAssinatura(int numeroSessao, String codigoAtivacao, String cnpj, String assinatura);

    private native String NtvAtivarSAT(int tipoAtivacao, int numeroSessao, String codigoAtivacao, String cnpj, int certificado);

    private native String NtvAtualizarSoftwareSAT(int numeroSessao, String caminhoArquivo);

    private native String NtvBloquearSAT(int numeroSessao, String codigoAtivacao);

    private native String NtvCancelarUltimaVenda(int numeroSessao, String codigoAtivacao, String chaveCfe, String dadosCancelamento);

    private native String NtvConfigurarInterfaceDeRede(int numeroSessao, String codigoAtivacao, String dadosConfiguracao);

    private native String NtvConsultarNumeroSessao(int numeroSessao, String codigoAtivacao, int numeroCfe);

    private native String NtvConsultarSAT(int numeroSessao);

    private native String NtvConsultarStatusOperacional(int numeroSessao, String codigoAtivacao);

    private native String NtvDesbloquearSAT(int numeroSessao, String codigoAtivacao);

    private native String NtvEnviarDadosVenda(int numeroSessao, String codigoAtivacao, String dadosVenda);

    private native String NtvExtrairLogs(int numeroSessao, String codigoAtivacao);

    private native String NtvTesteFimAFim(int numeroSessao, String codigoAtivacao, String dadosVenda);

    private native String NtvTrocarCodigoDeAtivacao(int numeroSessao, String codigoAtivacaoAntigo, int opcao, String codigoAtivacaoNovo, String confNovoCodigoAtivacao);


    // Creating an interface to use at the caller Activity with available Methods
    public interface OnDataReceived {
        /**
         * The caller supplies this listener; in this class it is only stored.
         */
        public void onReceivedDataUpdate(String message);
        public void onError(Exception error);
    }

    /**
     * Order matters: the manager is built first because the parser takes it, and setListener
     * follows at once so the listener is in place before the manager's delayed first scan can
     * connect.
     */
    public SatGerLib(Context context, OnDataReceived mDataReceivedListener) {

        this.context = context;
        this.mDataReceivedListener = mDataReceivedListener;

        mConnectionManager = new SatGerConnectionManager(this.context);
        mParser = new SatGerProtocolParser(this.context, mConnectionManager);

        mConnectionManager.setListener(this.mParser.mIOListener);
    }

    static {
        // Runs once when the class is initialised, before any Ntv method can be called; if loading
        // fails, UnsatisfiedLinkError is thrown here.
        System.loadLibrary("SatGerLib");
    }

    /**
     * Sends the stored request without its first and last characters, then blocks until the parser
     * returns the answer; for example, a 12-character request sends the 10 characters at indexes 1
     * to 10.
     */
    private String sendAcRequest() throws IOException, InterruptedException {
        String ansBuf = "";

        mParser.sendData(mAcRequest.substring(1, mAcRequest.length()-1));
        ansBuf = mParser.receiveSATAnswer();

        return ansBuf;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown unchanged;
        // callers write throw sneakyThrow(e), T is inferred as RuntimeException, and no throws
        // clause is needed.
        throw (T) thrown;
    }

    ////--------------USO GERAL ----------------////////////

    public String VersaoDllGerSAT(){
        return libVer;
    }

    /**
     * Like the other methods that declare their exceptions, it rejects the call when no connection
     * exists, builds the request natively and returns the device's answer without checking it.
     */
    public String TesteFimAFim(int numeroSessao, String codigoAtivacao, String dadosVenda) throws SatGerConnectionManager.ConnectionFailedException, IOException, InterruptedException {
        // The connection is null before the first successful connect and again after any detach of
        // the SAT.
        if(mConnectionManager.getSatConnection() == null)
            throw mConnectionManager.new ConnectionFailedException("Failed to find SAT device.");

        mAcRequest = NtvTesteFimAFim(numeroSessao, codigoAtivacao, dadosVenda);

        return sendAcRequest();
    }

    public String ExtrairLogs(int numeroSessao, String codigoAtivacao) throws SatGerConnectionManager.ConnectionFailedException, IOException, InterruptedException {
        if(mConnectionManager.getSatConnection() == null)
            throw mConnectionManager.new ConnectionFailedException("Failed to find SAT device.");

        mAcRequest = NtvExtrairLogs(numeroSessao, codigoAtivacao);

        return sendAcRequest();
    }

    public String TrocarCodigoDeAtivacao(int numeroSessao, String codigoAtivacaoAntigo, int opcao,String codigoAtivacaoNovo, String confNovoCodigoAtivacao) throws SatGerConnectionManager.ConnectionFailedException, IOException, InterruptedException {
        if(mConnectionManager.getSatConnection() == null)
            throw mConnectionManager.new ConnectionFailedException("Failed to find SAT device.");
        
        mAcRequest = NtvTrocarCodigoDeAtivacao(numeroSessao, codigoAtivacaoAntigo, opcao, codigoAtivacaoNovo, confNovoCodigoAtivacao);

        return sendAcRequest();
    }


    public String ConsultarNumeroSessao(int numeroSessao, String codigoAtivacao, int numeroCfe) throws SatGerConnectionManager.ConnectionFailedException, IOException, InterruptedException {
        if(mConnectionManager.getSatConnection() == null)
            throw mConnectionManager.new ConnectionFailedException("Failed to find SAT device.");
        
        mAcRequest = NtvConsultarNumeroSessao(numeroSessao, codigoAtivacao, numeroCfe);

        return sendAcRequest();
    }

    public String ConfigurarInterfaceDeRede(int numeroSessao, String codigoAtivacao, String dadosConfiguracao) throws SatGerConnectionManager.ConnectionFailedException, IOException, InterruptedException {
        if(mConnectionManager.getSatConnection() == null)
            throw mConnectionManager.new ConnectionFailedException("Failed to find SAT device.");
        
        mAcRequest = NtvConfigurarInterfaceDeRede(numeroSessao, codigoAtivacao, dadosConfiguracao);

        return sendAcRequest();
    }

    public String AssociarAssinatura(int numeroSessao, String codigoAtivacao, String cnpj, String assinatura) throws SatGerConnectionManager.ConnectionFailedException, IOException, InterruptedException {
        if(mConnectionManager.getSatConnection() == null)
            throw mConnectionManager.new ConnectionFailedException("Failed to find SAT device.");
        
        mAcRequest = NtvAssociarAssinatura(numeroSessao, codigoAtivacao, cnpj, assinatura);

        return sendAcRequest();
    }

    /**
     * Declares no exceptions, yet it can still throw ConnectionFailedException, IOException or
     * InterruptedException through sneakyThrow.
     */
    public String AtualizarSAT(int numeroSessao, String caminhoArquivo) {
        try {
            String ansBuf = "";

            if(mConnectionManager.getSatConnection() == null)
                throw mConnectionManager.new ConnectionFailedException("Failed to find SAT device.");

            try{
                mAcRequest = NtvAtualizarSoftwareSAT(numeroSessao, caminhoArquivo);

                // Performs the same trim, send and wait as sendAcRequest, done inline so the
                // answer can be inspected before it is returned.
                mParser.sendData(mAcRequest.substring(1, mAcRequest.length()-1));
                ansBuf = mParser.receiveSATAnswer();

                // An answer that does not contain "Erro" counts as success, and a made-up detach
                // intent for the current SAT device is fed straight to the manager's receiver,
                // which clears the port and connection; later calls then fail until an attach
                // broadcast rescans.
                if (!ansBuf.contains("Erro")){
                    Intent intent = new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED);
                    intent.putExtra(UsbManager.EXTRA_DEVICE, mConnectionManager.getSatPort().getDevice());

                    mConnectionManager.usbManagerBroadcastReceiver.onReceive(context, intent);
                }

                return ansBuf;
            }
            catch(Exception e) {
                // Passes the exception unchanged to the outer catch, which hands it to
                // sneakyThrow.
                throw e;
            }
        } catch (Throwable e) {
            // Checked exceptions such as ConnectionFailedException escape undeclared, so callers
            // must catch Exception to see them.
            throw sneakyThrow(e);
        }
    }

    ////--------------USO FISCAL----------------////////////
    public String AtivarSAT(int tipoAtivacao, int numeroSessao, String codigoAtivacao, String cnpj, int certificado) throws SatGerConnectionManager.ConnectionFailedException, IOException, InterruptedException {
        if(mConnectionManager.getSatConnection() == null)
            throw mConnectionManager.new ConnectionFailedException("Failed to find SAT device.");

        mAcRequest = NtvAtivarSAT(tipoAtivacao, numeroSessao, codigoAtivacao, cnpj, certificado);

        return sendAcRequest();
    }

    public String DesbloquearSAT(int numeroSessao, String codigoAtivacao) throws SatGerConnectionManager.ConnectionFailedException, IOException, InterruptedException {
        if(mConnectionManager.getSatConnection() == null)
            throw mConnectionManager.new ConnectionFailedException("Failed to find SAT device.");

        mAcRequest = NtvDesbloquearSAT(numeroSessao, codigoAtivacao);

        return sendAcRequest();
    }

    public String BloquearSAT(int numeroSessao, String codigoAtivacao) throws SatGerConnectionManager.ConnectionFailedException, IOException, InterruptedException {
        if(mConnectionManager.getSatConnection() == null)
            throw mConnectionManager.new ConnectionFailedException("Failed to find SAT device.");

        mAcRequest = NtvBloquearSAT(numeroSessao, codigoAtivacao);

        return sendAcRequest();
    }

    /**
     * Follows the same steps as the declared methods but is wrapped so that checked exceptions
     * escape through sneakyThrow rather than a throws clause.
     */
    public String ConsultarStatusOperacional(int numeroSessao, String codigoAtivacao) {
        try {
            if(mConnectionManager.getSatConnection() == null)
                throw mConnectionManager.new ConnectionFailedException("Failed to find SAT device.");

            mAcRequest = NtvConsultarStatusOperacional(numeroSessao, codigoAtivacao);

            return sendAcRequest();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public String ConsultarSAT(int numeroSessao) throws SatGerConnectionManager.ConnectionFailedException, IOException, InterruptedException {
        if(mConnectionManager.getSatConnection() == null)
            throw mConnectionManager.new ConnectionFailedException("Failed to find SAT device.");

        mAcRequest = NtvConsultarSAT(numeroSessao);

        return sendAcRequest();
    }

    /**
     * The native builder gets dadosVenda unchanged, and any failure, including a missing
     * connection, surfaces as an undeclared checked exception.
     */
    public String EnviarDadosVenda(int numeroSessao, String codigoAtivacao, String dadosVenda) {
        try {
            if(mConnectionManager.getSatConnection() == null)
                throw mConnectionManager.new ConnectionFailedException("Failed to find SAT device.");

            mAcRequest = NtvEnviarDadosVenda(numeroSessao, codigoAtivacao, dadosVenda);

            return sendAcRequest();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Uses the same wrapper as EnviarDadosVenda; chaveCfe and dadosCancelamento are used only as
     * inputs to the native request builder.
     */
    public String CancelarUltimaVenda(int numeroSessao, String codigoAtivacao, String chaveCfe, String dadosCancelamento) {
        try {
            if(mConnectionManager.getSatConnection() == null)
                throw mConnectionManager.new ConnectionFailedException("Failed to find SAT device.");

            mAcRequest = NtvCancelarUltimaVenda(numeroSessao, codigoAtivacao, chaveCfe, dadosCancelamento);

            return sendAcRequest();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }
}
