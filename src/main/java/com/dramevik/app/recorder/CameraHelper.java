/*
 * Static helpers for the camera API. They check for a camera, open one by id into a CameraWrapper,
 * and set an opened camera's orientation, focus and torch. getCamera must succeed before
 * addCameraAttributes, which reads the wrapper's facing and mounting angle to turn the preview
 * upright.
 */
package com.dramevik.app.recorder;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;

import java.util.List;

/** Opens cameras and sets them up for recording video. */
public final class CameraHelper {

    private static final String TAG = "CameraHelper";

    private CameraHelper() {
    }

    /**
     * True when the device has a back camera or a front camera.
     */
    public static boolean isCameraSupported(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /** Opens camera cameraId; null if there is no such camera or it cannot be opened. */
    public static CameraWrapper getCamera(int cameraId, Context context) {
        // Any RuntimeException from reading the camera's info or opening it makes this return
        // null, which the caller must check.
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            return new CameraWrapper(Camera.open(cameraId), cameraId, info);
        } catch (RuntimeException e) {
            Log.e(TAG, "Camera " + cameraId + " cannot be opened", e);
            return null;
        }
    }

    /**
     * Turns the preview upright for the activity's screen, focuses continuously for video where
     * the camera can, and turns the torch on or off where the camera has one.
     */
    public static void addCameraAttributes(Activity activity, CameraWrapper cameraWrapper, Boolean flash) {
        Camera camera = cameraWrapper.getCamera();
        camera.setDisplayOrientation(getDisplayOrientation(activity, cameraWrapper.getCameraInfo()));

        // Changes to this Parameters object take effect only through setParameters at the end.
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        // A camera without a torch keeps its flash mode, and the flash flag is read only here,
        // when torch is listed.
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            parameters.setFlashMode(flash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        }
        camera.setParameters(parameters);
    }

    private static int getDisplayOrientation(Activity activity, Camera.CameraInfo info) {
        int degrees;
        // Screen rotation in degrees; any unlisted value counts as 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        // For a front camera mounted at 270, a screen at 0 gives 360 - 270 = 90, and a screen at
        // 90 gives 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // For a back camera, the result is the mounting angle minus the screen rotation, kept
        // within 0 to 359. Mounted at 90, a screen at 0 gives 90 and a screen at 90 gives 0.
        return (info.orientation - degrees + 360) % 360;
    }
}
