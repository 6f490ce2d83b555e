/*
 * Measures each of the two tutorial layouts in a space 320 px wide and at most 700 px high. It
 * checks that their heights come from that space minus the action bar height and the width, and,
 * for the sub layout, minus a 48-unit strip as well.
 */
package com.dramevik.app.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TutorialSplRelativeLayoutTest {

    /** Measures the layout with one child that fills it, in a 320 x 700 px space; gives the child. */
    private static View measure(RelativeLayout layout) {
        View child = new View(layout.getContext());
        layout.addView(child, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.measure(makeMeasureSpec(320, EXACTLY), makeMeasureSpec(700, AT_MOST));
        return child;
    }

    @Test
    public void bothTutorialLayoutsTakeTheirSizeFromTheOfferedSpaceAndMeasureTheirChildren() {
        Context context = RuntimeEnvironment.getApplication();
        int bar = Utils.actionBarHeight;
        // 48 is scaled by xdpi / 160, so at xdpi 160 the strip is 48 px.
        int strip = Math.round(48 * context.getResources().getDisplayMetrics().xdpi / 160);

        RelativeLayout half = new TutorialSplRelativeLayout(context);
        View child = measure(half);
        assertEquals(320, half.getMeasuredWidth());
        // For example, with a 56 px action bar: (700 - 56 - 320) / 2 = 162.
        assertEquals((700 - bar - 320) / 2, half.getMeasuredHeight());
        assertEquals((700 - bar - 320) / 2, child.getMeasuredHeight());

        RelativeLayout rest = new TutorialSplSubRelativeLayout(context);
        child = measure(rest);
        assertEquals(320, rest.getMeasuredWidth());
        // With a 56 px bar and xdpi 160: 700 - 56 - 48 - 320 = 276.
        assertEquals(700 - bar - strip - 320, rest.getMeasuredHeight());
        assertEquals(320, child.getMeasuredWidth());
    }
}
