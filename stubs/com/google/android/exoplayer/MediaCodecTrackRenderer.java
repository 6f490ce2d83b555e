// Stands in for ExoPlayer r1's com.google.android.exoplayer.MediaCodecTrackRenderer (ExoPlayer r1 is not served):
// only its DecoderInitializationException, which the code inspects.
package com.google.android.exoplayer;

public abstract class MediaCodecTrackRenderer {

    /** A decoder for the stream could not be found or started. */
    public static class DecoderInitializationException extends Exception {

        /** MIME type of the stream. */
        public final String mimeType;
        /** Whether a secure decoder was needed. */
        public final boolean secureDecoderRequired;
        /** The decoder that failed to start, or null if none was found. */
        public final String decoderName;

        public DecoderInitializationException(String mimeType, boolean secureDecoderRequired,
                                              String decoderName, Throwable cause) {
            super("Decoder init failed: " + decoderName + ", " + mimeType, cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }
}
