package br.com.brirelor.tectoy;

/**
 * Entregue à câmera de profundidade do K2 em {@link TecToy#iniciarCameraProfundidade(TecToyCameraProfundidadeCallback)}.
 */
public interface TecToyCameraProfundidadeCallback {
}
