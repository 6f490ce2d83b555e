/*
 * Sizes a RelativeLayout to the full offered width and to a height worked out from the offered
 * height, the offered width and the shared Utils.actionBarHeight.
 */
package com.dramevik.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

public class TutorialSplRelativeLayout extends RelativeLayout { 

    public TutorialSplRelativeLayout(Context context, AttributeSet attrs) { 
        super(context, attrs); 
    } 

    public TutorialSplRelativeLayout(Context context) { 
        super(context); 
    } 
    
    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
      float dpi= getContext().getResources().getDisplayMetrics().xdpi;
      int pixels = Math.round(48 * (dpi/DisplayMetrics.DENSITY_DEFAULT));
       
      // Keeps the offered width. The height is half of the offered height left after taking off
      // Utils.actionBarHeight and the width.
      int width = MeasureSpec.getSize(widthMeasureSpec);
      // For example, with an offered height of 1920, actionBarHeight 168 and width 1080, this
      // gives (1920 - 1248) / 2 = 336 pixels, passed as an exact height.
      int heighty = (MeasureSpec.getSize(heightMeasureSpec)-(Utils.actionBarHeight+width))/2;
      
      super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heighty, MeasureSpec.EXACTLY)); 
    } 
}
