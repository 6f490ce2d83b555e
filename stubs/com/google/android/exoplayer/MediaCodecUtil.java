// Stands in for ExoPlayer r1's com.google.android.exoplayer.MediaCodecUtil (ExoPlayer r1 is not served):
// only its DecoderQueryException, which the code tests for.
package com.google.android.exoplayer;

public final class MediaCodecUtil {

    private MediaCodecUtil() {
    }

    /** The device's decoders could not be listed. */
    public static class DecoderQueryException extends Exception {

        public DecoderQueryException(Throwable cause) {
            super("Failed to query underlying media codecs", cause);
        }
    }
}
