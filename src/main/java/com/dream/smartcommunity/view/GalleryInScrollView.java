/*
 * Lets a Gallery scroll sideways inside a ScrollView without stealing vertical scrolls.
 * onInterceptTouchEvent keeps the touch-down point and claims the gesture once movement is mostly
 * horizontal; onFling replaces momentum scrolling with a single step to the neighbouring item.
 */
package com.dream.smartcommunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 该控件主要实现在ScrollView中嵌套Gallory链接滚动
 * 
 */
public class GalleryInScrollView extends Gallery{
	
	private float gTouchStartX, gTouchStartY;


	public GalleryInScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public GalleryInScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	public GalleryInScrollView(Context context) {
		super(context);
	}

    @Override

    public boolean onInterceptTouchEvent(MotionEvent ev) {  
        
            boolean bFilter=false;  
          
            int iAction=ev.getAction();  
            switch (iAction){  
            case MotionEvent.ACTION_DOWN:{  
                gTouchStartX=ev.getX();  
                gTouchStartY=ev.getY();  
                // Gallery's onTouchEvent also sees the down event, so its gesture tracking has a
                // start point if a later move is intercepted.
                super.onTouchEvent(ev);  
            }break;  
            case MotionEvent.ACTION_MOVE:{ 
                float fDurX= Math.abs(ev.getX()-gTouchStartX);  
                float fDurY= Math.abs(ev.getY()-gTouchStartY);  
                // Horizontal distance must exceed twice the vertical: moving 50 across and 20 down
                // gives 40 < 50, intercepted; 30 down gives 60, not intercepted. Up and cancel
                // fall through and return false.
                if (fDurY*2<fDurX) {  
                    bFilter=true;  
                }else{  
                    bFilter=false;  
                }  
            }break;  
    }  

        return bFilter;  
    } 

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Compares end and start x only: moving right selects the previous item via DPAD_LEFT,
		// moving left the next via DPAD_RIGHT, one item per fling, skipping the superclass fling.
		if(e2.getX()>e1.getX()){ 
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null); 
		}else{  
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null); 
		} 
		return false;
	}
	
	
	
}
