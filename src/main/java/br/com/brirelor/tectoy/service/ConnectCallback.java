/*
 * UsbControl calls exactly one of these before connect returns.
 */
package br.com.brirelor.tectoy.service;

/**
 * Resultado de {@link Control#connect}.
 */
public interface ConnectCallback {
    void onSuccess();

    void onfailed();
}
