// Stands in for ExoPlayer r1's com.google.android.exoplayer.util.DebugTextViewHelper (ExoPlayer r1 is not served):
// the code only constructs it and never starts it.
package com.google.android.exoplayer.util;

import android.widget.TextView;

public final class DebugTextViewHelper {

    /** What the helper reads from the player. */
    public interface Provider {
        long getCurrentPosition();
    }

    public DebugTextViewHelper(Provider debuggable, TextView textView) {
    }
}
