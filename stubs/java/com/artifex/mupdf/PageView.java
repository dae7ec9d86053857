// Stand-in for MuPDF's viewer classes PageView/MuPDFPageView: one page, fitted to the width, drawn by
// MuPDFCore.drawPage, with the search boxes over it; links are found by MuPDFCore.getPageLinks.
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

public class PageView extends View implements MuPDFView {
	private final MuPDFCore core;
	private int page;
	private PointF size;
	private RectF[] searchBoxes;
	private boolean linksEnabled;

	public PageView(Context c, MuPDFCore core) {
		super(c);
		this.core = core;
	}

	public void setPage(int page) {
		this.page = page;
		size = core.getPageSize(page);
		searchBoxes = null;
		requestLayout();
		invalidate();
	}

	// Draws the page again.
	public void update() {
		invalidate();
	}

	private float scale() {
		return getWidth() / size.x;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(w, (int)(w * size.y / size.x));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final float scale = scale();
		// The whole page is drawn on the UI thread at each onDraw, while MuPDF's PageView renders
		// its bitmaps in background tasks.
		core.drawPage(canvas, page, scale);
		final Paint paint = new Paint();
		if (searchBoxes != null) {
			paint.setColor(0x80FFFF00);
			for (RectF r : searchBoxes) {
				canvas.drawRect(r.left * scale, r.top * scale, r.right * scale, r.bottom * scale, paint);
			}
		}
		if (linksEnabled) {
			paint.setColor(0x400000FF);
			for (LinkInfo l : core.getPageLinks(page)) {
				canvas.drawRect(l.rect.left * scale, l.rect.top * scale, l.rect.right * scale, l.rect.bottom * scale, paint);
			}
		}
	}

	// x, y in the parent's coordinates, as the reader view gets them.
	public LinkInfo linkAt(float x, float y) {
		final float px = (x - getLeft()) / scale(), py = (y - getTop()) / scale();
		for (LinkInfo l : core.getPageLinks(page)) {
			if (l.rect.contains(px, py)) {
				return l;
			}
		}
		return null;
	}

	public void setSearchBoxes(RectF[] searchBoxes) {
		this.searchBoxes = searchBoxes;
		invalidate();
	}

	public void setLinksEnabled(boolean b) {
		linksEnabled = b;
		invalidate();
	}

	public void refresh() {
		invalidate();
	}

	public void setScale(float scale) {
	}

	public void setOnReady(Runnable runnable) {
	}

	/**
	 * Text selection does nothing in this stub, so hasSelection is always false and
	 * getSelectedText gives null; MuPDF's view can select text.
	 */
	public void setSelectable(boolean b) {
	}

	public boolean hasSelection() {
		return false;
	}

	public boolean onSingleTap(float x, float y) {
		return false;
	}

	public void cancelRender() {
	}

	public void deselect() {
	}

	public String getSelectedText() {
		return null;
	}

	public void clearSelection() {
	}

	public void onHide() {
	}

	public void drag(float x, float y, float x2, float y2) {
	}
}
