// Stand-in for the text renderer's word element.
package org.geometerplus.zlibrary.text.view;

/**
 * A word of a paragraph; a CJK character is a word of its own.
 */
public final class TextWord extends TextElement {
	public final String Data;
	public final int Length;
	final Hyperlink hyperlink;
	/** Whitespace stood before the word, so a space is drawn before it. */
	final boolean spaceBefore;

	TextWord(String data, Hyperlink hyperlink, boolean spaceBefore) {
		Data = data;
		Length = data.length();
		this.hyperlink = hyperlink;
		this.spaceBefore = spaceBefore;
	}

	@Override
	public String toString() {
		return Data;
	}
}
