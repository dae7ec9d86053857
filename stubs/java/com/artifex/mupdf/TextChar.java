// Stand-in for MuPDF's viewer class TextChar: one character and its box on the page (page units).
package com.artifex.mupdf;

import android.graphics.RectF;

public class TextChar extends RectF {
	public char c;

	public TextChar(float l, float t, float r, float b, char c) {
		super(l, t, r, b);
		this.c = c;
	}
}
