// Stand-in for the text renderer's hyperlink region.
package org.geometerplus.zlibrary.text.view;

public final class HyperlinkElement extends RegionElement {
	public final Hyperlink hyperlink;

	HyperlinkElement(Hyperlink hyperlink) {
		this.hyperlink = hyperlink;
	}
}
