// Stands in for ExoPlayer r1's com.google.android.exoplayer.audio.AudioCapabilities (ExoPlayer r1 is not served):
// the code only receives it in AudioCapabilitiesReceiver.Listener.
package com.google.android.exoplayer.audio;

/** The audio output's capabilities. */
public final class AudioCapabilities {
}
