// Stand-in for MuPDF's viewer class SearchTaskResult: the current search hit (text, page, boxes).
package com.artifex.mupdf;

import android.graphics.RectF;

public class SearchTaskResult {
	public final String txt;
	public final int pageNumber;
	public final RectF[] searchBoxes;
	private static SearchTaskResult singleton;

	SearchTaskResult(String txt, int pageNumber, RectF[] searchBoxes) {
		this.txt = txt;
		this.pageNumber = pageNumber;
		this.searchBoxes = searchBoxes;
	}

	public static SearchTaskResult get() {
		return singleton;
	}

	public static void set(SearchTaskResult r) {
		singleton = r;
	}
}
