/*
 * Sizes a RelativeLayout to the full offered width and to whatever height remains after the action
 * bar, a 48dp strip and a square of the offered width.
 */
package com.dramevik.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

public class TutorialSplSubRelativeLayout extends RelativeLayout { 

    public TutorialSplSubRelativeLayout(Context context, AttributeSet attrs) { 
        super(context, attrs); 
    } 
    public TutorialSplSubRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    } 
    
    public TutorialSplSubRelativeLayout(Context context) { 
        super(context); 
    } 

    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      float dpi= getContext().getResources().getDisplayMetrics().xdpi;
      // The strip is scaled by the horizontal dpi over the default 160, not by the display
      // density; for example, an xdpi of 320 gives 48 * 2 = 96 pixels.
      int pixels = Math.round(48 * (dpi/DisplayMetrics.DENSITY_DEFAULT));
      // The offered height minus the action bar height, the 48dp strip and the offered width.
      // Utils.actionBarHeight counts as 0 until it is set.
      int width = MeasureSpec.getSize(widthMeasureSpec);
      // For example, with a height of 1920, actionBarHeight 168, a 96-pixel strip and width 1080:
      // 1920 - 264 - 1080 = 576.
      int heighty = MeasureSpec.getSize(heightMeasureSpec)-(Utils.actionBarHeight + pixels)-width;
      super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heighty, MeasureSpec.EXACTLY)); 
    } 
}
