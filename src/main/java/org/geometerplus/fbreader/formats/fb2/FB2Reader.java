/*
 * Maps FictionBook elements onto the HTML reader's handlers. It keeps a chain of section nodes
 * rooted at contents, so titles nest like their sections, and tags it does not handle fall through
 * to the HTML handling.
 */
package org.geometerplus.fbreader.formats.fb2;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.formats.chm.ChmTocNode;
import org.geometerplus.fbreader.formats.html.HtmlBookReader;
import org.geometerplus.zlibrary.core.html.ZLHtmlAttributeMap;

/**
 * Reads FictionBook: each section's title becomes a contents entry, nested like the sections,
 * its id a link label; an l:href is a link; the description and the binaries are skipped.
 */
class FB2Reader extends HtmlBookReader {
	/**
	 * Innermost open section node. It equals contents outside every section, which is why a title
	 * there opens no heading.
	 */
	private ChmTocNode section = contents;

	FB2Reader(BookModel model) {
		super(model);
	}

	@Override
	public void startElementHandler(String tag, int offset, ZLHtmlAttributeMap attributes) {
		if (tag.equals("section")) {
			final ChmTocNode node = new ChmTocNode();
			node.parent = section;
			section = node;
			// The section's id becomes a link label, so l:href links can jump to it; a section
			// without an id passes null.
			addLabel(attributes.getStringValue("id", null));
		} else if (tag.equals("title") && section != contents) {
			startHeading(section, section.parent);
		} else if (tag.equals("description") || tag.equals("binary")) {
			// skipped is a nesting count, raised here and lowered at the matching end tag, so
			// nested skipped elements balance.
			++skipped;
		} else if (tag.equals("a")) {
			startLink(attributes.getStringValue("l:href", null));
		} else if (tag.equals("v") || tag.equals("subtitle") || tag.equals("empty-line") || tag.equals("text-author")) {
			newParagraph();
		} else {
			super.startElementHandler(tag, offset, attributes);
		}
	}

	@Override
	public void endElementHandler(String tag) {
		if (tag.equals("section")) {
			// Returns to the enclosing section; the node stays linked to its parent.
			section = section.parent;
		} else if (tag.equals("title")) {
			endHeading();
			// Starting a new paragraph keeps the body text out of the title's paragraph.
			newParagraph();
		} else if (tag.equals("description") || tag.equals("binary")) {
			--skipped;
		} else {
			super.endElementHandler(tag);
		}
	}
}
