/*
 * Keeps an opened camera together with the id it was opened by and its info, so these three travel
 * as one value.
 */
package com.dramevik.app.recorder;

import android.hardware.Camera;

/** An opened camera with its id and facts. */
public class CameraWrapper {

    private final Camera camera;
    private final int cameraId;
    private final Camera.CameraInfo cameraInfo;

    /**
     * Package-private, so only code in the recorder package, such as CameraHelper.getCamera,
     * creates wrappers.
     */
    CameraWrapper(Camera camera, int cameraId, Camera.CameraInfo cameraInfo) {
        this.camera = camera;
        this.cameraId = cameraId;
        this.cameraInfo = cameraInfo;
    }

    public Camera getCamera() {
        return camera;
    }

    public int getCameraId() {
        return cameraId;
    }

    public Camera.CameraInfo getCameraInfo() {
        return cameraInfo;
    }
}
