// Stand-in for the text renderer's word element (GUIDE: plain text renderer in stubs/).
package org.geometerplus.zlibrary.text.view;

/**
 * A word of a paragraph; a CJK character is a word of its own.
 */
public final class TextWord extends TextElement {
	public final String Data;
	public final int Length;
	final Hyperlink hyperlink;

	TextWord(String data, Hyperlink hyperlink) {
		Data = data;
		Length = data.length();
		this.hyperlink = hyperlink;
	}

	@Override
	public String toString() {
		return Data;
	}
}
