/*
 * Shows one page as HTML in a WebView. load fetches the page's HTML from the core on an AsyncTask
 * and hands it to the WebView as base64 data. When the page finishes loading, script reports the
 * content height through the HTMLOUT bridge. The bridge stores it in height and posts a relayout,
 * and onMeasure uses that height when the parent sets no limit. Most MuPDFView methods do nothing
 * here, and touches are not consumed.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MuPDFReflowView extends WebView implements MuPDFView {
	final MuPDFCore core;
	private final Point size;
	/**
	 * Page to load; the background task reads this field when it runs.
	 */
	int page;
	/**
	 * Starts as the parent height and is replaced by each reported content height; onMeasure uses
	 * it when the height spec is UNSPECIFIED.
	 */
	int height;
	AsyncTask<Void, Void, byte[]> loadTask;
	/**
	 * Reset by each load; setScale acts on at most the first three calls after that.
	 */
	public int zoomCount=0;
	
	@Override
	public void setScale(float scale) {
		if(zoomCount<3)
		{
		// A scale of 1.5 sets zoom to "150%". The height is then requested again, because zoom
		// changes the content height.
		loadUrl("javascript:document.getElementById('content').style.zoom=\""+(int)(100*scale)+"%\"");
		System.out.println("---"+scale);
		requestContentHeight();
		zoomCount++;
		}
	}

	@Override
	public LinkInfo linkAt(float x, float y) {
		return null;
	}

	@Override
	public void drag(float x, float y, float x2, float y2) {
		
	}

	@Override
	public void setOnReady(Runnable onReady) {
		
	}

	@Override
	public void setLinksEnabled(boolean linksEnabled) {
		
	}

	@Override
	public void setSearchBoxes(RectF[] searchBoxes) {
		
	}

	@Override
	public void setSelectable(boolean selectable) {
		
	}

	@Override
	public boolean hasSelection() {
		return false;
	}

	@Override
	public boolean onSingleTap(float x, float y) {
		return false;
	}

	@Override
	public void cancelRender() {
		if (loadTask != null) {
			// Cancelling with interruption stops onPostExecute, so a cancelled load never replaces
			// the page.
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	@Override
	public void deselect() {
		
	}

	@Override
	public String getSelectedText() {
		return null;
	}

	@Override
	public void clearSelection() {
		
	}

	@Override
	public void refresh() {
		
	}

	@Override
	public void onHide() {
		
	}

	public MuPDFReflowView(Context c, MuPDFCore core, Point parentSize) {
		super(c);
		
		this.core = core;
		this.size = parentSize;
		this.height = parentSize.y;
		System.out.println("MuPDFReflowView h:"+height+"  "+size.x);
		getSettings().setJavaScriptEnabled(true);
		// The script in requestContentHeight calls back through the name HTMLOUT.
		addJavascriptInterface(new ReflowBridge(this), "HTMLOUT");
		setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// Runs after each loadData finishes, so every loaded page reports its height.
				requestContentHeight();
			}
		});
	}

	/**
	 * Created on the thread that builds the view. Bridge calls arrive on a WebView background
	 * thread, so they post requestLayout here.
	 */
	final Handler handler = new Handler();

	final void requestContentHeight() {
		// The height is scaled to the view width as size.x * offsetHeight / offsetWidth. With
		// size.x 720 and a 360x1000 element, this reports 2000.
		loadUrl("javascript:elem=document.getElementById('content');window.HTMLOUT.reportContentHeight("+size.x
				+"*elem.offsetHeight/elem.offsetWidth)");
	}

	public void load(int page, PointF pageOffset) {
		zoomCount=0;
		this.page = page;
		// The previous task is cancelled, so a slower earlier load cannot overwrite this page.
		if (loadTask != null)
			loadTask.cancel(true);
		loadTask = new AsyncTask<Void, Void, byte[]>() {
			protected byte[] doInBackground(Void... params) {
				return core.html(MuPDFReflowView.this.page);
			}

			protected void onPostExecute(byte[] html) {
				// The HTML bytes are base64 encoded so that loadData can take them with the
				// "base64" encoding.
				String data = Base64.encodeToString(html, Base64.DEFAULT);
				loadData(data, "text/html; charset=utf-8", "base64");
			}
		};
		loadTask.execute();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w, h;
		switch (View.MeasureSpec.getMode(widthMeasureSpec))
		{
		// UNSPECIFIED width falls back to the parent width given at construction; any other mode
		// takes the spec size.
		case View.MeasureSpec.UNSPECIFIED:
			w = size.x;
			break;
		default:
			w = View.MeasureSpec.getSize(widthMeasureSpec);
			break;
		}
		switch (View.MeasureSpec.getMode(heightMeasureSpec))
		{
		case View.MeasureSpec.UNSPECIFIED:
			h = height;
			break;
		default:
			h = View.MeasureSpec.getSize(heightMeasureSpec);
			break;
		}

		setMeasuredDimension(w, h);
	}
	public boolean onTouchEvent(MotionEvent event) {
		
		
		// Returning false leaves touches to the enclosing views, which do the paging and zoom
		// gestures.
		return false;
	}

	

}
