// Stands in for ExoPlayer r1's com.google.android.exoplayer.audio.AudioCapabilitiesReceiver (ExoPlayer r1 is
// not served): the code only implements its Listener.
package com.google.android.exoplayer.audio;

public final class AudioCapabilitiesReceiver {

    private AudioCapabilitiesReceiver() {
    }

    /** Told when the audio output's capabilities change. */
    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }
}
