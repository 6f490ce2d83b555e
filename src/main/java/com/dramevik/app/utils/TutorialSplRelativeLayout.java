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
      // Turns 48dp into pixels using xdpi rather than density. At 320 xdpi this is 48 * 2 = 96 px.
      int pixels = Math.round(48 * (dpi/DisplayMetrics.DENSITY_DEFAULT));
       
      // Reports the width spec unchanged as the width. The height is half of the height spec left
      // after taking off Utils.actionBarHeight and the width spec.
      int heighty = (heightMeasureSpec-(Utils.actionBarHeight+widthMeasureSpec))/2;
      
      setMeasuredDimension(widthMeasureSpec, heighty); 
    } 
}
