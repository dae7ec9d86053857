// Stand-in for the text renderer's Android widget: draws the
// reader's text view and hands taps and long presses to the reader.
package org.geometerplus.zlibrary.ui.androidfly.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import org.geometerplus.fbreader.reader.ReaderApp;

public class ZLAndroidWidget extends View {
	private final GestureDetector myDetector;

	public ZLAndroidWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		myDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				final ReaderApp reader = ReaderApp.Instance();
				if (reader != null) {
					reader.onTap((int)e.getX(), (int)e.getY(), getWidth(), getHeight());
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				final ReaderApp reader = ReaderApp.Instance();
				if (reader != null) {
					reader.onLongPress((int)e.getX(), (int)e.getY());
				}
			}
		});
		final ReaderApp reader = ReaderApp.Instance();
		if (reader != null) {
			reader.setViewWidget(this);
		}
	}

	/**
	 * Forgets what was drawn; the next draw lays the page out anew.
	 */
	public void reset() {
	}

	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		final ReaderApp reader = ReaderApp.Instance();
		if (reader != null) {
			reader.getTextView().setSize(w, h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final ReaderApp reader = ReaderApp.Instance();
		if (reader != null) {
			reader.getTextView().paint(canvas, getWidth(), getHeight());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return myDetector.onTouchEvent(event);
	}
}
