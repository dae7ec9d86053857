// Stand-in for the text renderer's page indicator.
package org.geometerplus.zlibrary.text.view;

/**
 * Page number (from 1) and page count of the open text.
 */
public final class PagePosition {
	public final int current;
	public final int total;

	PagePosition(int current, int total) {
		this.current = current;
		this.total = total;
	}
}
