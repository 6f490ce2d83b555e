/*
 * Drives one MediaRecorder through prepare, start and stop for the camera given to bindCamera, and
 * reports each outcome to the listener. The prepared and recording flags gate the steps:
 * startRecording needs a successful prepare, and stopRecording acts only while recording. Each
 * start uses up its prepare, so every take needs a new prepare and gets a new file. bindCamera and
 * setOnRecordingListener must both be called before prepare.
 */
package com.dramevik.app.recorder;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records the bound camera and its microphone with MediaRecorder, at the camera's high quality
 * profile, into a new file under testifyDir/Testify for each prepare(). The caller shows the
 * camera's preview and locks the camera again after release().
 */
public class DefaultVideoRecorder extends BaseRecorder {

    private static final String TAG = "DefaultVideoRecorder";

    private CameraWrapper cameraWrapper;
    private MediaRecorder mediaRecorder;
    private File outputFile;
    private boolean prepared;
    private boolean recording;

    public void bindCamera(CameraWrapper cameraWrapper) {
        this.cameraWrapper = cameraWrapper;
    }

    /** Makes the recorder ready to start; tells onPrepared, or onError if it cannot. */
    @Override
    public void prepare() {
        // One MediaRecorder is reused across takes, and reset returns it to its starting state
        // before it is set up again.
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        } else {
            mediaRecorder.reset();
        }
        prepared = false;
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "testifyDir/Testify");
            dir.mkdirs();
            // Each prepare gets a new file name from the current time in milliseconds, so takes do
            // not overwrite each other.
            outputFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");

            Camera camera = cameraWrapper.getCamera();
            // The camera must be unlocked before MediaRecorder can take it over.
            camera.unlock();
            mediaRecorder.setCamera(camera);
            // The audio and video sources are set before setProfile, which then sets the format
            // and encoders; MediaRecorder requires this order.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setProfile(CamcorderProfile.get(cameraWrapper.getCameraId(), CamcorderProfile.QUALITY_HIGH));
            // The camera's mounting angle is written into the file as its rotation hint.
            mediaRecorder.setOrientationHint(cameraWrapper.getCameraInfo().orientation);
            mediaRecorder.setOutputFile(outputFile.getPath());
            mediaRecorder.prepare();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "prepare failed", e);
            // Reset leaves the recorder ready for another prepare. A null exception message
            // reaches onError as the text "null".
            mediaRecorder.reset();
            onRecordingListener.onError(String.valueOf(e.getMessage()));
            return;
        }
        prepared = true;
        onRecordingListener.onPrepared();
    }

    @Override
    public void startRecording() {
        if (!prepared) {
            onRecordingListener.onFailure();
            return;
        }
        // The flag is cleared before start, so a failed start also needs a new prepare.
        prepared = false;
        try {
            mediaRecorder.start();
            recording = true;
        } catch (RuntimeException e) {
            Log.e(TAG, "start failed", e);
            onRecordingListener.onFailure();
        }
    }

    @Override
    public void stopRecording(boolean keepFile) {
        if (!recording) {
            return;
        }
        // The flag is cleared first, so a failed stop still counts as not recording.
        recording = false;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any video was written.
            Log.e(TAG, "stop failed", e);
            mediaRecorder.reset();
            outputFile.delete();
            onRecordingListener.onFailure();
            return;
        }
        // The recorder is reset after a good stop as well, so the next prepare starts from a fresh
        // recorder.
        mediaRecorder.reset();
        if (keepFile) {
            onRecordingListener.onSuccess();
        } else {
            outputFile.delete();
            onRecordingListener.onCancel();
        }
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void release() {
        // After release, the field is null again, so a later prepare makes a new MediaRecorder.
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        prepared = false;
        recording = false;
    }

    /** The file of the last prepare(); after stopRecording(true) it holds the video. */
    @Override
    public File getOutputFile() {
        return outputFile;
    }
}
