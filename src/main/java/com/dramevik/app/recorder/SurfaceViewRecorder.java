/*
 * Adds nothing to SurfaceView except the two constructors that layout inflation uses, so the
 * preview can be declared by class name in XML.
 */
package com.dramevik.app.recorder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** The camera screen's preview surface (layout id surface_camera). */
public class SurfaceViewRecorder extends SurfaceView {

    public SurfaceViewRecorder(Context context) {
        super(context);
    }

    public SurfaceViewRecorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
