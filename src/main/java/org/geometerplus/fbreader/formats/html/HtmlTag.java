/*
 * Maps tag names to byte codes: a tag's code is its position in NAMES, and strike also maps to the
 * code of s.
 */
package org.geometerplus.fbreader.formats.html;

import java.util.HashMap;

/**
 * HTML tag codes of the HTML readers; 0 for an unknown tag.
 */
public final class HtmlTag {
	public static final byte HEAD = 2;
	public static final byte P = 5;
	public static final byte H1 = 6;
	public static final byte H6 = 11;
	public static final byte A = 12;
	public static final byte BR = 15;
	public static final byte SCRIPT = 18;
	public static final byte LI = 21;
	public static final byte DIV = 23;
	public static final byte TR = 24;
	public static final byte STYLE = 25;

	/**
	 * The order matters: each constant above must equal its name's index here, for example
	 * NAMES[6] is "h1" and H1 is 6.
	 */
	private static final String[] NAMES = {
		"", "html", "head", "body", "title", "p", "h1", "h2", "h3", "h4", "h5", "h6", "a", "b", "i", "br",
		"strong", "img", "script", "ol", "ul", "li", "select", "div", "tr", "style", "s", "sub", "sup",
		"pre", "code", "em", "dfn", "cite",
	};
	private static final HashMap<String, Byte> CODES = new HashMap<String, Byte>();
	static {
		// Starts at 1, so the empty entry at index 0 is never a key and code 0 stays free for
		// unknown tags.
		for (byte i = 1; i < NAMES.length; ++i) {
			CODES.put(NAMES[i], i);
		}
		CODES.put("strike", (byte) 26);
	}

	public static byte getTagByName(String name) {
		// Lower-cased first, so "P" and "p" give the same code; an unknown name gives 0.
		final Byte code = CODES.get(name.toLowerCase());
		return code != null ? code : 0;
	}
}
