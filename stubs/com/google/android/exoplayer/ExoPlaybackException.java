// Stands in for ExoPlayer r1's com.google.android.exoplayer.ExoPlaybackException (ExoPlayer r1 is not served).
package com.google.android.exoplayer;

/** An error that stops playback. */
public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }
}
