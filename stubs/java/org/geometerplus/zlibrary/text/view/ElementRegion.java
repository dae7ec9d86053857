// Stand-in for the text renderer's tapped region (GUIDE: plain text renderer in stubs/).
package org.geometerplus.zlibrary.text.view;

/**
 * The place of a region element on the screen.
 */
public final class ElementRegion {
	private final RegionElement myElement;
	public final int Left, Top, Right, Bottom;

	ElementRegion(RegionElement element, int left, int top, int right, int bottom) {
		myElement = element;
		Left = left;
		Top = top;
		Right = right;
		Bottom = bottom;
	}

	public RegionElement getElement() {
		return myElement;
	}
}
