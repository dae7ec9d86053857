/*
 * Operations the reader view calls on each page view: scale, link lookup, search boxes, selection,
 * refresh, render cancel, hide, tap and drag.
 */
package com.artifex.mupdf;

import android.graphics.RectF;

public interface MuPDFView {

	void setScale(float scale);

	LinkInfo linkAt(float x, float y);

	void setOnReady(Runnable runnable);

	void setLinksEnabled(boolean b);

	void setSearchBoxes(RectF[] searchBoxes);

	void setSelectable(boolean b);

	boolean hasSelection();

	boolean onSingleTap(float x, float y);

	void cancelRender();

	void deselect();

	String getSelectedText();

	void clearSelection();

	void refresh();

	void onHide();

	void drag(float x, float y, float x2, float y2);

}
