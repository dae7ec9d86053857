// Stand-in for the text renderer's paragraph cursor.
package org.geometerplus.zlibrary.text.view;

import java.util.List;

/**
 * The elements of one paragraph of the text model.
 */
public final class ParagraphCursor {
	final ReaderTextView view;
	public final int Index;
	final List<TextElement> elements;

	ParagraphCursor(ReaderTextView view, int index) {
		this.view = view;
		Index = index;
		elements = view.elements(index);
	}

	public boolean isLast() {
		return Index + 1 >= view.paragraphsNumber();
	}
}
