// Stands in for ExoPlayer r1's com.google.android.exoplayer.drm.UnsupportedDrmException (ExoPlayer r1 is not served).
package com.google.android.exoplayer.drm;

/** The stream's DRM cannot be handled. */
public final class UnsupportedDrmException extends Exception {

    /** The DRM scheme is not supported. */
    public static final int REASON_UNSUPPORTED_SCHEME = 1;
    /** The DRM scheme is supported but could not be started. */
    public static final int REASON_INSTANTIATION_ERROR = 2;

    /** One of the REASON_* values. */
    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}
