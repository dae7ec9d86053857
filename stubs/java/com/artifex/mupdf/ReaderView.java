// Stand-in for MuPDF's viewer class ReaderView: shows the adapter's view of the current page at the
// full width (scrolled up and down when it is taller), turns pages by flings and by the smart
// moves, passes pinches to onScaleChild, and calls the subclass hooks as the viewer does.
package com.artifex.mupdf;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public class ReaderView extends ViewGroup implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {
	// Scrolls become drags on the page (MuPDFReaderView.setInputLocked).
	public static boolean inputLocked;
	// SHView writes its alternative size as the header.
	public static boolean useAltSize;
	// The last saved crop rectangle; QBView starts from it when cropLeft is not 0.
	public static int cropLeft, cropTop, cropRight, cropBottom;

	abstract static class ViewMapper {
		abstract void applyToView(View view);
	}

	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleGestureDetector;
	private Adapter adapter;
	private int current;
	/**
	 * This is the only page view held; MuPDF's ReaderView also keeps the neighbouring pages laid
	 * out beside the current one.
	 */
	private View child;
	private int yScroll;
	private float scale = 1.0f;

	public ReaderView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, this);
		scaleGestureDetector = new ScaleGestureDetector(context, this);
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		dropChild();
		requestLayout();
	}

	public int getDisplayedViewIndex() {
		return current;
	}

	public View getDisplayedView() {
		return child;
	}

	public void setDisplayedViewIndex(int i) {
		if (adapter != null && i >= 0 && i < adapter.getCount()) {
			if (i != current) {
				dropChild();
			}
			current = i;
			yScroll = 0;
			onMoveToChild(i);
			requestLayout();
		}
	}

	public void smartMoveForwards() {
		setDisplayedViewIndex(current + 1);
	}

	public void smartMoveBackwards() {
		setDisplayedViewIndex(current - 1);
	}

	public void resetupChildren() {
		if (child != null) {
			onChildSetup(current, child);
		}
	}

	void applyToChildren(ViewMapper mapper) {
		if (child != null) {
			mapper.applyToView(child);
		}
	}

	private void dropChild() {
		if (child != null) {
			onUnsettle(child);
			removeViewInLayout(child);
			onNotInUse(child);
			child = null;
		}
	}

	protected void onMoveToChild(int i) {
	}

	protected void onChildSetup(int i, View v) {
	}

	protected void onSettle(View v) {
	}

	protected void onUnsettle(View v) {
	}

	protected void onNotInUse(View v) {
	}

	protected void onScaleChild(View v, Float scale) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		if (child == null) {
			final View v = child = adapter.getView(current, null, this);
			addViewInLayout(v, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			onChildSetup(current, v);
			post(new Runnable() {
				public void run() {
					if (child == v) {
						onSettle(v);
					}
				}
			});
		}
		child.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		final int h = child.getMeasuredHeight();
		yScroll = Math.max(Math.min(yScroll, 0), Math.min(0, bottom - top - h));
		child.layout(0, yScroll, right - left, yScroll + h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleGestureDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	public boolean onDown(MotionEvent e) {
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (Math.abs(velocityX) > Math.abs(velocityY)) {
			// The page turns at once here; MuPDF's viewer animates the page sliding into place.
			if (velocityX < 0) {
				smartMoveForwards();
			} else {
				smartMoveBackwards();
			}
		}
		return true;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Only the vertical distance is used, so sideways drags never pan the page as they do in
		// MuPDF's viewer.
		yScroll -= (int)distanceY;
		requestLayout();
		return true;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScale(ScaleGestureDetector detector) {
		// The scale is kept between 1 and 5 and only handed to onScaleChild; the child is not
		// resized, unlike in MuPDF's viewer, which lays the page out again at the new scale.
		scale = Math.min(Math.max(scale * detector.getScaleFactor(), 1.0f), 5.0f);
		if (child != null) {
			onScaleChild(child, scale);
		}
		return true;
	}

	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	public void onScaleEnd(ScaleGestureDetector detector) {
	}
}
