/*
 * Implements all three PlayerListener listener interfaces, so one object can be registered for
 * each of them, and every callback writes one log line. startSession records
 * SystemClock.elapsedRealtime. Every later line except videoSizeChanged carries the seconds since
 * then, to two decimals. A callback before startSession measures from 0, that is from boot.
 */
package com.dramevik.app.PlayerSupport;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.ExoPlayer;

import java.util.Locale;

/** Logs a player's events, each with the seconds since startSession. */
public class EventLogger implements PlayerListener.Listener, PlayerListener.InfoListener,
        PlayerListener.InternalErrorListener {

    private static final String TAG = "EventLogger";

    /**
     * Boot-relative milliseconds. elapsedRealtime keeps counting in deep sleep and is not changed
     * by wall-clock adjustments.
     */
    private long sessionStartTimeMs;

    public void startSession() {
        sessionStartTimeMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "start [0]");
    }

    public void endSession() {
        Log.d(TAG, "end [" + getSessionTimeString() + "]");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int state) {
        Log.d(TAG, "state [" + getSessionTimeString() + ", " + playWhenReady + ", "
                + getStateString(state) + "]");
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "playerFailed [" + getSessionTimeString() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + ", " + unappliedRotationDegrees
                + ", " + pixelWidthHeightRatio + "]");
    }

    @Override
    public void onInfo(int what, int extra) {
        Log.d(TAG, "info [" + getSessionTimeString() + ", " + what + ", " + extra + "]");
    }

    @Override
    public void onMediaPlayerError(int what, int extra) {
        Log.e(TAG, "internalError [" + getSessionTimeString() + ", " + what + ", " + extra + "]");
    }

    private String getSessionTimeString() {
        // Example: 1234 ms since the start gives "1.23".
        return String.format(Locale.US, "%.2f",
                (SystemClock.elapsedRealtime() - sessionStartTimeMs) / 1000f);
    }

    private static String getStateString(int state) {
        // Maps ExoPlayer's STATE_* values, the numbering PlayerListener reports, to short names;
        // any other value is logged as unknown.
        switch (state) {
            case ExoPlayer.STATE_IDLE:
                return "idle";
            case ExoPlayer.STATE_PREPARING:
                return "preparing";
            case ExoPlayer.STATE_BUFFERING:
                return "buffering";
            case ExoPlayer.STATE_READY:
                return "ready";
            case ExoPlayer.STATE_ENDED:
                return "ended";
            default:
                return "unknown";
        }
    }
}
