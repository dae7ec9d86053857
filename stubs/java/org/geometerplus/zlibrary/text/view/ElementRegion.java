// Stand-in for the text renderer's tapped region.
package org.geometerplus.zlibrary.text.view;

/**
 * A region element the reader tapped.
 */
public final class ElementRegion {
	private final RegionElement myElement;

	ElementRegion(RegionElement element) {
		myElement = element;
	}

	public RegionElement getElement() {
		return myElement;
	}
}
