/*
 * getCallBackHandle must not return null while results can arrive, since a message with no target
 * cannot be sent.
 */
package br.com.tellevia.framework.mobile.camera.dependencies;

import android.os.Handler;

/**
 * What the scan handler needs from its host scanner: the caller's handler, which receives the
 * results, and the redraw of the viewfinder when reading restarts.
 */
public interface ISendHandler {

    Handler getCallBackHandle();

    void drawViewfinder();
}
