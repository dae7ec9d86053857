// Stand-in for the text renderer's TOC link region.
package org.geometerplus.zlibrary.text.view;

/**
 * A link to a TOC entry; link is the entry's label.
 */
public final class TocLinkElement extends RegionElement {
	public final String link;

	TocLinkElement(String link) {
		this.link = link;
	}
}
