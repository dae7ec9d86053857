package org.geometerplus.fbreader.formats.chm;

import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * Keeps the last two-finger positions between events. These start at zero until the second finger
 * goes down.
 */
public class ChmZoomHandler {

	private float prevX0 = 0.0f;
	private float prevX1 = 0.0f;
	private float prevY0 = 0.0f;
	private float prevY1 = 0.0f;
	private float curX0 = 0.0f;
	private float curY0 = 0.0f;
	private float curX1 = 0.0f;
	private float curY1 = 0.0f;
	
	public ChmZoomHandler() {
    	
    }

	// Pinch zoom: one zoom step whenever the distance between two fingers changes by 15 or more
	public void handleTouch(WebView webView, MotionEvent e) {		
	    switch (e.getAction()) {	    
        // getAction() includes the pointer index, so this matches only the second finger going
        // down. A third finger gives other values and is ignored.
        case MotionEvent.ACTION_POINTER_2_DOWN:
        	if (e.getPointerCount()==2) {
	        	for(int i=0 ; i<e.getPointerCount(); i++){
	        		if (i==0) {
		        		prevX0=e.getX(i);
		        		prevY0=e.getY(i);
	        		} else if (i==1) {
	        			prevX1=e.getX(i);
		        		prevY1=e.getY(i);
	        		}
	        	}
        	}
        	break;
        case MotionEvent.ACTION_MOVE:
        	
        	if (e.getPointerCount()==2) {
	        	for(int i=0 ; i<e.getPointerCount(); i++){
	        		if (i==0) {
		        		curX0=e.getX(i);
		        		curY0=e.getY(i);
	        		} else if (i==1) {
	        			curX1=e.getX(i);
	        			curY1=e.getY(i);
	        		}
	        	}
	        	
	        	float prevDist = (float) Math.sqrt( Math.pow(prevX1 - prevX0, 2)  + Math.pow(prevY1 - prevY0, 2) ) ;
	        	float curDist = (float) Math.sqrt( Math.pow(curX1 - curX0, 2)  + Math.pow(curY1 - curY0, 2) ) ;
	        	
	        	float delta = 15.0f;
	        	
	        	// Example: previous distance 100, current 84, gives 16 >= 15, so zoomOut. Current
	        	// 110 gives only 10, so there is no zoom.
	        	if (prevDist - curDist >= delta) {
	        		webView.zoomOut();
	        	} else if (curDist - prevDist >= delta) {
	        		webView.zoomIn();
	        	} else {
	        		break;
	        	}
	        	
	        	// The baseline moves only after a zoom, so a pinch that changes less than 15 per
	        	// event zooms once its changes add up to 15.
	        	prevX0 = curX0;
	        	prevX1 = curX1;
	        	prevY0 = curY0;
	        	prevY1 = curY1;
        	}
        	break;
    	}	    
	}
}
