package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ReboundHScrollView extends HorizontalScrollView{

	public ReboundHScrollView(Context context) {
		super(context);
	}
	
	public ReboundHScrollView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public ReboundHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	 /**
	  * Unless the move lands exactly on an edge, horizontal steps are cut to 80% and truncated
	  * toward zero (10 becomes 8, 3 becomes 2). Horizontal overscroll is allowed up to 100 pixels.
	  */
	 @Override  
     protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,  
                int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {  
            int mdeltaX = deltaX;  
            int rangeX = 100;  
            if(scrollX+deltaX == 0 || scrollX-scrollRangeX+deltaX == 0){  
                mdeltaX = deltaX;  
            }else{  
                mdeltaX = (int) (deltaX*0.8f);  
                rangeX = 100;  
            }  
            return super.overScrollBy(mdeltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, rangeX, maxOverScrollY, isTouchEvent);  
       }  
}
