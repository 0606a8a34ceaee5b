/* Stand-in for the K2 depth camera SDK that TecToyService starts (vendor code, not served by any registry). */
package br.com.brirelor.tectoy.service;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import br.com.brirelor.tectoy.TecToyCameraProfundidadeCallback;

/**
 * Starts when a camera reports depth output; with none it throws, which TecToyService reports as
 * TecToyException(-511). It produces no depth frames, so the callback is not called.
 */
class TecToyDepthCam {

    TecToyDepthCam(Context context, TecToyCameraProfundidadeCallback callback) throws CameraAccessException {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        for (String id : manager.getCameraIdList()) {
            int[] capabilities = manager.getCameraCharacteristics(id).get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
            if (capabilities != null) {
                for (int capability : capabilities) {
                    if (capability == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT) {
                        return;
                    }
                }
            }
        }
        throw new IllegalStateException("no depth camera");
    }
}
