// Stand-in for libffmpeg's ExecuteBinaryResponseHandler (com.github.hiteshsondhi88.libffmpeg), which is not served.
// Callers override the callbacks they need; all are called on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    /** One line of ffmpeg's output (its log and progress lines). */
    public void onProgress(String message) {
    }

    /** ffmpeg exited with 0; message is its whole output. */
    public void onSuccess(String message) {
    }

    /** ffmpeg exited with an error or could not be run; message is its output or the error. */
    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
