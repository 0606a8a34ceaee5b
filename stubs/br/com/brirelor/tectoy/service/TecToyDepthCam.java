/* Stand-in for the K2 depth camera SDK that TecToyService starts (vendor code, not served by any registry). */
package br.com.brirelor.tectoy.service;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import br.com.brirelor.tectoy.TecToyCameraProfundidadeCallback;

/**
 * Takes the first camera that reports depth output; with none it throws, which TecToyService
 * reports as TecToyException(-511).
 */
class TecToyDepthCam {

    private final String cameraId;
    private final TecToyCameraProfundidadeCallback callback;

    TecToyDepthCam(Context context, TecToyCameraProfundidadeCallback callback) throws CameraAccessException {
        this.cameraId = depthCamera((CameraManager) context.getSystemService(Context.CAMERA_SERVICE));
        this.callback = callback;
    }

    private static String depthCamera(CameraManager manager) throws CameraAccessException {
        for (String id : manager.getCameraIdList()) {
            int[] capabilities = manager.getCameraCharacteristics(id).get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
            if (capabilities != null) {
                for (int capability : capabilities) {
                    if (capability == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT) {
                        return id;
                    }
                }
            }
        }
        throw new IllegalStateException("no depth camera");
    }
}
