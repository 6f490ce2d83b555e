package com.dramevik.app.recorder;

import java.io.File;

/** A video recorder that reports what happens to an OnRecordingListener. */
public abstract class BaseRecorder {

    public interface OnRecordingListener {
        /** The recorder is ready to start. */
        void onPrepared();

        /** The recorder could not be made ready. */
        void onError(String error);

        /** Recording could not start, or stopped without a usable video. */
        void onFailure();

        /** Recording stopped and the video is in getOutputFile(). */
        void onSuccess();

        /** Recording stopped and its video was thrown away. */
        void onCancel();
    }

    protected OnRecordingListener onRecordingListener;

    public void setOnRecordingListener(OnRecordingListener listener) {
        onRecordingListener = listener;
    }

    public abstract void prepare();

    public abstract void startRecording();

    /** Stops recording; keepFile false deletes the video. */
    public abstract void stopRecording(boolean keepFile);

    public abstract boolean isRecording();

    public abstract void release();

    public abstract File getOutputFile();
}
