// Stand-in for the text renderer's selection handle sizes.
package org.geometerplus.zlibrary.text.view;

/**
 * Size of the selection handles, in pixels.
 */
public final class SelectionCursor {
	public static int getWidth() {
		return 20;
	}

	public static int getHeight() {
		return 30;
	}

	public static int getAccent() {
		return 10;
	}
}
