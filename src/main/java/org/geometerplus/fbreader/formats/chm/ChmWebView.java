/*
 * WebView that feeds every touch to a GestureDetector whose callbacks all return false or do
 * nothing. It sends two-finger events to a ChmZoomHandler instead of the WebView's own handling.
 * Events with any other pointer count go to WebView.onTouchEvent as usual.
 */
package org.geometerplus.fbreader.formats.chm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

public class ChmWebView extends WebView implements GestureDetector.OnGestureListener {

	private float lastX;
	private float lastY;
	
	private GestureDetector gestureDetector = null;
	/**
	 * Made on the first two-finger event and then kept, so its stored finger positions carry over
	 * between the events of one pinch.
	 */
	private ChmZoomHandler zoomHandler = null;
	
	public ChmWebView(Context c, AttributeSet attrs) {
		super(c, attrs);

		this.gestureDetector = new GestureDetector(this);
	}
    public ChmWebView(Context c) { 
    	super(c);
    	
    	this.gestureDetector = new GestureDetector(this);
    }
    
    public ChmWebView(Context c, AttributeSet attrs, int defStyle) {
    	super(c, attrs, defStyle);
   
    	this.gestureDetector = new GestureDetector(this);
    }
    
    
    public boolean onDown(MotionEvent arg0) {
		return false;
	}
	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		
		return false;
	}
	
	public void onLongPress(MotionEvent arg0) {
		
	}
	
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent arg0) {
		
	}

	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	// Two-finger gestures go to the pinch-zoom handler instead of the WebView.
	public boolean onTouchEvent(MotionEvent e) {
		lastX = e.getX();
		lastY = e.getY();
		boolean toReturn;
		gestureDetector.onTouchEvent(e);
    	// With exactly two pointers the event is consumed here by returning true, so the WebView
    	// itself neither scrolls nor zooms.
    	if (e.getPointerCount()==2) {
    		if (zoomHandler == null) {
    			zoomHandler = new ChmZoomHandler();
    		}
    		zoomHandler.handleTouch(this, e);
    		toReturn = true;
    	} else {
    		toReturn = super.onTouchEvent(e);
    	}
    	return toReturn;
    }
    
}
