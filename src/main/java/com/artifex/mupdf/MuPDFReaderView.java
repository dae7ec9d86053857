/*
 * Extends ReaderView to set up each MuPDF page child and to route touch gestures. When a child is
 * set up it gets the current search boxes and link setting, plus a ready callback that refreshes
 * all children. The static inputLocked flag switches gestures between two modes: normal scrolling
 * and tap navigation, or drags passed to the displayed page. A tap goes to the page, then to a
 * link, then to the edge bands of width tapMargin. The scaling flag keeps the rest of a pinch
 * gesture from scrolling or navigating.
 */
package com.artifex.mupdf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class MuPDFReaderView extends ReaderView {
	/**
	 * Applied to every child in onChildSetup; setLinksEnabled runs that setup again, so the change
	 * reaches views that already exist.
	 */
	private boolean linksEnabled = false;
	/**
	 * True from onScaleBegin until the next ACTION_DOWN; while it is set, scrolls skip
	 * onScrollStart and taps skip page, link and edge handling.
	 */
	private boolean scaling = false;
	private int tapMargin;
	final Context context; 
	public MuPDFReaderView(Activity activity) {
		super(activity);
		this.context=activity;
		DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The band width is about one inch of screen, clamped to at least 100 px and then at most
		// a third of the width. With xdpi 320 and width 720 it is 240; with width 240 the later
		// cap gives 80.
		tapMargin = (int)dm.xdpi;
		if (tapMargin < 100)
			tapMargin = 100;
		if (tapMargin > dm.widthPixels/3)
			tapMargin = dm.widthPixels/3;
	}
	
	@Override
	protected void onMoveToChild(int n) {
		// Drops the stored search result and calls resetupChildren() once n no longer matches its page.
		if(SearchTaskResult.get()!=null){
			if(SearchTaskResult.get().pageNumber!=n)
			{
				SearchTaskResult.set(null);
				resetupChildren();
			}
		}

	}
	@Override
	protected void onChildSetup(int i, View v) {
		// In reflow mode the children are MuPDFReflowView, a WebView, so the PageView cast and
		// update happen only outside that mode.
		if(!MuPDFActivity.reflowMode)
			((PageView)v).update();
		
		// Only the page that owns the stored result shows its boxes; every other page has them
		// cleared, so boxes do not stay on an old page.
		if (SearchTaskResult.get()!=null && SearchTaskResult.get().pageNumber == i)
			((MuPDFView)v).setSearchBoxes(SearchTaskResult.get().searchBoxes);
		else
		((MuPDFView)v).setSearchBoxes(null);

		((MuPDFView)v).setLinksEnabled(linksEnabled);
		 ((MuPDFView)v).setOnReady(new Runnable() {
			 @Override
			    public void run() {
				 // When any child reports that it is ready, every child is refreshed, not only
				 // that one.
				 applyToChildren(new ViewMapper() {
					 @Override
					    void applyToView(View view) {
						 ((MuPDFView)view).refresh();
					 }
				 });
			 }
		

	 });

	}
	
	@Override
	protected void onSettle(View v) {
		// The settled view can be null, and then nothing is done.
		if (v != null)
			((MuPDFView)v).setSelectable(false);
	}
	
	@Override
	protected void onScaleChild(View v, Float scale) {
		((MuPDFView)v).setScale(scale);
	}
	
	public void setLinksEnabled(boolean b) {
		linksEnabled = b;
		resetupChildren();
	}

	/**
	 * Empty hook, called on a tap that hits no page handler, link or edge band.
	 */
	protected void onCenterTap() {
	}
	
	/**
	 * Empty hook, called when an unlocked scroll starts outside a pinch.
	 */
	protected void onScrollStart() {
	}

	@Override
	protected void onUnsettle(View v) {
		((MuPDFView)v).onHide();
	}
	
	public void setInputLocked(boolean b) {
		// inputLocked is static, so this switches gesture handling for every instance.
		MuPDFReaderView.inputLocked = b;
		
	}
	@Override
	protected void onNotInUse(View v) {
		((MuPDFView)v).cancelRender();
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// While input is locked by setInputLocked, flings are consumed and do nothing.
		if (inputLocked) {
			return true;
		}
		return super.onFling(e1, e2, velocityX, velocityY);
	}
	
	@Override
	public boolean onScaleBegin(ScaleGestureDetector d) {
		scaling=true;
		return super.onScaleBegin(d);
		
		
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		
		// While locked, the scroll becomes a drag on the displayed page, from the gesture's start
		// point e1 to its current point e2, and it is consumed without scrolling.
		if (!inputLocked) {
			if (!scaling)
				onScrollStart();
			return super.onScroll(e1, e2, distanceX, distanceY);
		} else {
			MuPDFView pageView = (MuPDFView) getDisplayedView();
			if (pageView != null)
				pageView.drag(e1.getX(), e1.getY(), e2.getX(), e2.getY());
			return true;
		}
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		// Locked input and pinch gestures skip every tap branch below and go only to the
		// superclass.
		if (inputLocked) {
			return super.onSingleTapUp(e);
		}
		if(scaling)
			return super.onSingleTapUp(e);
		MuPDFView pageView = (MuPDFView)getDisplayedView();
		LinkInfo link;
		// Tap priority: the page's own handling (only with JavaScript support), then links, then
		// edge bands, then the centre. The x bands are tested before the y bands, so corners go by
		// x: left or top moves backwards, right or bottom moves forwards.
		if (MuPDFCore.javascriptSupported() && pageView != null && pageView.onSingleTap(e.getX(), e.getY())) {
			// The page consumed the tap
		}
		else if (linksEnabled && pageView != null && (link = pageView.linkAt(e.getX(), e.getY())) != null) {
			// The visitor picks the action by link type: internal links change the displayed page,
			// external links open a URL, and remote links do nothing.
			link.acceptVisitor(new LinkInfoVisitor() {
				@Override
				public void visitInternal(LinkInfoInternal li) {
					// Clicked on an internal (GoTo) link
					MuPDFReaderView.this.setDisplayedViewIndex(li.pageNumber);
				}

				@Override
				public void visitExternal(LinkInfoExternal li) {
					// The URL is opened with ACTION_VIEW through the activity passed to the
					// constructor.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(li.url));
					context.startActivity(intent);
					
				}

				@Override
				public void visitRemote(LinkInfoRemote li) {
					// Not handled
				}

			});
		} else if (e.getX() < tapMargin) {
			// Example with tapMargin 240 on a 720x1280 view: a tap at x=100 goes back, and one at
			// x=650 goes forward because 650 > 480. A tap at (300,100) goes back, one at
			// (300,1100) goes forward because 1100 > 1040, and (300,600) is a centre tap.
			super.smartMoveBackwards();
		} else if (e.getX() > super.getWidth() - tapMargin) {
			super.smartMoveForwards();
		} else if(e.getY() < tapMargin)
			super.smartMoveBackwards();
		else if(e.getY() >super.getHeight()-tapMargin)
			super.smartMoveForwards();
		else
			onCenterTap();
		// Every branch still reaches the superclass, so its own tap handling always runs.
		return super.onSingleTapUp(e);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each new touch sequence clears the pinch flag set by onScaleBegin.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			scaling = false;
		return super.onTouchEvent(event);
	}
}
