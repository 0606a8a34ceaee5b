/*
 * Handlers dispatch on message.what alone, so each value must stay distinct; decode and quit go to
 * the decode thread, the others to the main handler.
 */
package br.com.tellevia.framework.mobile.camera.dependencies.integrator;

/**
 * Message ids of the scan pipeline. returnScanResult is the one the caller's handler receives,
 * with an Intent holding SCAN_RESULT, SCAN_RESULT_FORMAT and, when present, SCAN_RESULT_BYTES.
 */
public interface IVariaveisScaner {

    int returnScanResult = 1;
    int decode = 2;
    int decode_succeeded = 3;
    int decode_failed = 4;
    int quit = 5;
}
