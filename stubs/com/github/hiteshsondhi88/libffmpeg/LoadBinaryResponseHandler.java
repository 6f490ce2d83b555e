// Stand-in for libffmpeg's LoadBinaryResponseHandler (com.github.hiteshsondhi88.libffmpeg), which is not served.
// Callers override the callbacks they need; all are called on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
