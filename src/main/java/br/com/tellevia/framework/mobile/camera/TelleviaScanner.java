/*
 * Builds a barcode scanner inside a caller's FrameLayout from a text configuration and drives the
 * camera through one reading cycle after another. inicializar parses the configuration and calls
 * the private constructor. lerCodigoDeBarrasAssincrono opens the camera and starts the decoder,
 * finalizarLeitura stops both, and surfaceDestroyed calls finalizarLeitura when the preview goes
 * away. hasSurface records whether the camera is open, the camera manager is a shared static, and
 * the handler from the last asynchronous call is kept for restarts. The trataExcecao setting
 * decides whether errors are thrown or reported as -1 or null.
 */
package br.com.tellevia.framework.mobile.camera;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.tellevia.framework.mobile.camera.dependencies.ISendHandler;
import br.com.tellevia.framework.mobile.camera.dependencies.ViewfinderView;
import br.com.tellevia.framework.mobile.camera.dependencies.camera.CameraManager;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaScanException;
import br.com.tellevia.framework.mobile.ErrorMessages;


/**
 * Places the camera preview, the viewfinder and the status text in the caller's container, and
 * runs asynchronous barcode reading. Decoding is delegated to TelleviaDecoder.
 */
public class TelleviaScanner implements ISendHandler, SurfaceHolder.Callback {

    /**
     * Static lock, so camera start-up is serialised across all scanner instances.
     */
    private static Object objSync = new Object();

    public static TelleviaScanner inicializar(Activity act, FrameLayout container, String conf) {
        return inicializar(act, container, "", conf);
    }

    /**
     * Uses the default configuration, since an empty configuration text leaves every setting
     * unchanged.
     */
    public static TelleviaScanner inicializar(Activity act, FrameLayout container) {
        return inicializar(act, container, "SCANNER", "");
    }

    /**
     * Returns null on failure, unless the configuration text contains TRATAEXCECAO=TRUE. In that
     * case a scan exception is rethrown and any other error is wrapped in TelleviaException. A null
     * strConf fails in this check itself with a NullPointerException.
     */
    public static TelleviaScanner inicializar(Activity act, FrameLayout container, String chaveFacha, String strConf) {
        try {
            // A null tag falls back to SCANNER.
            if (chaveFacha == null) {
                chaveFacha = "SCANNER";
            }

            TelleviaConfigScanner conf = initConfs(strConf, new TelleviaConfigScanner());
            return new TelleviaScanner(act, container, chaveFacha, conf);
        } catch (br.com.tellevia.framework.mobile.exception.TelleviaScanException e) {
            // The raw text is searched because the configuration may not have been parsed.
            // Example: for "@SCAN(TRATAEXCECAO=true)" the text after the first '=' is "true)",
            // which uppercased starts with TRUE, so the exception is rethrown.
            int ind = strConf.indexOf("TRATAEXCECAO");
            String s = null;
            if (ind != -1) {
                s = strConf.substring(ind);
                if (s.substring(s.indexOf("=") + 1).toUpperCase().startsWith("TRUE")) {
                    throw e;
                }
            }
        } catch (Exception e) {
            // Same check for any other failure, which is wrapped before it is thrown; without the
            // key, null is returned.
            int ind = strConf.indexOf("TRATAEXCECAO");
            String s = null;
            if (ind != -1) {
                s = strConf.substring(ind);

                if (s.substring(s.indexOf("=") + 1).toUpperCase().startsWith("TRUE")) {
                    throw new TelleviaException(ErrorMessages.build(e,
                            new StringBuilder("Nao pode construir o Scaner.[CAUSE : "), "]"));
                }
            }
        }
        return null;
    }

    private TextView statusView;
    private SurfaceView surface;
    private ViewfinderView viewfinderView;
    private FrameLayout container;
    private boolean hasSurface;
    private Activity parentAct;
    private Handler lerCodigoHandler;
    private TelleviaDecoder decoder;
    private TelleviaConfigScanner conf;

    private String nomeFachada;

    /**
     * Parses strConf into the existing configuration, so only the keys it names change, then
     * rebuilds the decoder and the camera manager. If decoding was running, it is stopped first
     * and restarted afterwards with the handler kept from the last asynchronous read. Returns 0 on
     * success and -1 on a failure that is not thrown.
     */
    public int confParametros(String strConf) {
        int ret = 0;

        try {
            // initConfs changes this object in place, so parameters parsed before a faulty one
            // stay applied even when -1 is returned.
            this.conf = initConfs(strConf, this.conf);
            boolean recomecar = false;
            if (this.decoder.isDecoding()) {
                this.finalizarLeitura();
                recomecar = true;
            }

            this.decoder = new TelleviaDecoder(this, this.conf);
            CameraManager.init(this.parentAct.getApplication(), this.container, this.conf);

            if (recomecar) {
                this.lerCodigoDeBarrasAssincrono(this.lerCodigoHandler);
            }
        } catch (br.com.tellevia.framework.mobile.exception.TelleviaScanException e) {
            if (this.conf.trataExcecao) {
                throw e;
            }
            return -1;
        }
        catch (Exception e) {
            if (this.conf.trataExcecao) {
                throw new TelleviaException(ErrorMessages.build(e,
                        new StringBuilder("Falha na configuracao de parametros.[CAUSE : "), "]"));
            }
            return -1;
        }

        return ret;
    }

    /**
     * Returns 0, or -1 on a failure that is not thrown.
     */
    public int finalizarLeitura() {
        int ret = 0;
        try {
            // Cleared first so that the next lerCodigoDeBarrasAssincrono opens the camera again.
            this.hasSurface = false;
            if (decoder != null) {
                this.decoder.stopDecoding();
            }
            if (CameraManager.get() != null) {
                CameraManager.get().closeDriver();
            }

            // Clears the frame that the last result left in the viewfinder.
            viewfinderView.drawResultBitmap(null);
        } catch (Exception e) {

            if (this.conf.trataExcecao) {
                throw new TelleviaException(ErrorMessages.build(e,
                        new StringBuilder("Falha na finalizacao da leitura.[CAUSE : "), "]"));
            }
            return -1;
        }
        return ret;
    }

    /**
     * Resumes reading after a result with the camera still open; the decoder starts a handler only
     * if none exists.
     */
    public void continueLeitura() {
        resetStatusView();
        this.decoder.startDecoding();
        viewfinderView.drawViewfinder();
    }

    /**
     * Redraws the viewfinder only while the decoder has a handler.
     */
    public void drawViewfinder() {
        if (this.decoder.isDecoding()){
            this.viewfinderView.drawViewfinder();
        }
    }

    public Handler getCallBackHandle() {
        return this.lerCodigoHandler;
    }

    public CameraManager getCameraManager() {
        return CameraManager.get();
    }
    public TelleviaDecoder getDecode() {
        return this.decoder;
    }

    /**
     * The decoder's handler, which is null while decoding is stopped.
     */
    public Handler getHandler() {
        return this.decoder.getHandler();
    }
    public Activity getParentActivity() {
        return this.parentAct;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }


    public int lerCodigoDeBarras(String[] endereco, String[] strOutPara) {
        return -1;
    }

    /**
     * Stores the caller's handler, which getCallBackHandle returns and confParametros reuses on
     * restart. Then, under the shared lock, it opens the camera with the current display rotation
     * and starts decoding. While hasSurface is set, a call only replaces the stored handler.
     * Returns 0, or -1 on a failure that is not thrown.
     */
    public int lerCodigoDeBarrasAssincrono(Handler lerCodigoHandler) {
        int ret = 0;
        try {
            this.log(256, "Lendo Assincronamente...");

            this.lerCodigoHandler = lerCodigoHandler;

            synchronized (objSync) {

                if (!hasSurface) {
                    this.resetStatusView();

                    this.log(256, "Iniciando Camera...");
                    int rotation = this.parentAct.getWindowManager().getDefaultDisplay().getRotation();
                    // The camera manager is created only when none exists.
                    if (CameraManager.get() == null) {
                        CameraManager.init(this.parentAct.getApplication(), this.container, this.conf);
                    }
                    CameraManager.get().openDriver(rotation, surface.getHolder());
                    this.log(256, "Iniciando Decode...");
                    this.decoder.startDecoding();
                    // Set only once the camera opened, so a failed start is tried again.
                    hasSurface = true;
                }
            }
        } catch (Exception e) {

            if (conf.trataExcecao) {
                throw new TelleviaException(ErrorMessages.build(e,
                        new StringBuilder("Falha na inicializacao da leitura.[CAUSE : "), "]"));
            }
            return -1;
        }
        return ret;
    }

    /**
     * nomeFachada is set before the first log because log uses it as the tag. Views are added as
     * preview, then viewfinder, then status text, so the FrameLayout draws each later view above
     * the earlier ones.
     */
    private TelleviaScanner(Activity act, FrameLayout container, String nomeFachada, TelleviaConfigScanner conf) {

        this.nomeFachada = nomeFachada;
        this.log(1, "Faz novo Scanner");
        this.hasSurface = false;
        this.parentAct = act;
        this.conf = conf;
        this.container = container;
        this.decoder = new TelleviaDecoder(this, this.conf);
        CameraManager.init(this.parentAct.getApplication(), container, this.conf);

        statusView = new TextView(this.parentAct, null);
        viewfinderView = new ViewfinderView(this.parentAct);
        surface = new SurfaceView(this.parentAct);
        SurfaceHolder holder = surface.getHolder();
        // Registers for surface events; only surfaceDestroyed acts, by ending the reading.
        holder.addCallback(this);
        holder.setType(3);

        container.addView(surface);
        container.addView(viewfinderView);
        container.addView(statusView);

        this.statusView.setTextColor(-1);
        this.statusView.setGravity(1);

        this.log(16, "Novo Scanner criado!");
    }

    private static TelleviaConfigScanner initConfs(String strConf, TelleviaConfigScanner configuration) {
        TelleviaConfigScanner conf = configuration;


        if (!strConf.equals("")) {
            if (strConf.startsWith("@")) {
                int ind = strConf.indexOf("@SCAN");
                if (ind == -1) {
                    throw new TelleviaScanException("Identificador de Scan nao encontrado!");
                }
                strConf = strConf.substring(ind);

                String[] tmp1, tmp2;
                int inicio = strConf.indexOf("(");
                int fim = strConf.indexOf(")");
                if (inicio != -1 && fim != -1) {
                    strConf = strConf.substring(0, strConf.indexOf(")") + 1);
                    // Example: "@SCAN(A=1;B=2)" splits into "", "", "A=1", "B=2", so parameters
                    // start at index 2 and index i is reported as parameter i-1.
                    tmp1 = strConf.split("@SCAN|\\(|\\)|;");

                    // With no parameter between the parentheses, fewer than three pieces remain.
                    if (tmp1.length < 3) {
                        throw new TelleviaScanException("Nao foi encontrado parametros para o identificador @SCAN. Pelo menos um deve ser configurado.");
                    }
                    for (int i = 2; i < tmp1.length; i++) {
                        if (tmp1[i].trim().equals("")) {
                            throw new TelleviaScanException("Parametro de inicializacao incorreto! Cheque o parametro "
                                    + (i - 1) + " do identificador @SCAN.");
                        } else {

                            tmp2 = tmp1[i].split("=");
                            // A pair such as "A=" or "A=1=2" does not split into exactly two parts
                            // and is rejected.
                            if (tmp2.length != 2) {
                                throw new TelleviaScanException("Parametro de inicializacao incorreto! Cheque o parametro "
                                        + (i - 1) + " do identificador @SCAN.");
                            } else {
                                conf.defineConfiguracao(tmp2[0].toUpperCase().trim(), tmp2[1].trim());
                            }
                        }
                    }
                } else
                    throw new TelleviaScanException("Formatacao incorreta. Nao foi identificado o \'(\' e o \')\' que delimitam o identificador de configuracao @SCAN");
            } else {
                throw new TelleviaScanException("Nao foi encontrado um identificador de configuracao inciado por '@'.");
            }
        }

        return conf;
    }

    private void log(int nivel, String msgLog) {
        Log.d(nomeFachada, msgLog);
    }

    /**
     * Shows the ready message and makes the status text and the viewfinder visible again.
     */
    public void resetStatusView() {
        statusView.setText("Pronto para Ler o Codigo de barras...");
        statusView.setVisibility(View.VISIBLE);
        viewfinderView.setVisibility(View.VISIBLE);
    }

    public void setStatusText(String text) {
        statusView.setText(text);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Losing the preview surface ends the reading and closes the camera; hasSurface becomes
        // false, so the next asynchronous read reopens the camera.
        this.finalizarLeitura();
    }
}
