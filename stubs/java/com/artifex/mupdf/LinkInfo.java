// Stand-in for MuPDF's viewer class LinkInfo: a link's rectangle on the page (page units).
package com.artifex.mupdf;

import android.graphics.RectF;

public abstract class LinkInfo {
	public final RectF rect;

	public LinkInfo(float l, float t, float r, float b) {
		rect = new RectF(l, t, r, b);
	}

	public abstract void acceptVisitor(LinkInfoVisitor visitor);
}
