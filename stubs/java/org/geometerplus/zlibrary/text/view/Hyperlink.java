// Stand-in for the text renderer's hyperlink.
package org.geometerplus.zlibrary.text.view;

/**
 * A link in the text: type 1 is internal (a label of the book), 2 external (an URL).
 */
public final class Hyperlink {
	public static final byte INTERNAL = 1;
	public static final byte EXTERNAL = 2;

	public final byte type;
	public final String id;

	public Hyperlink(byte type, String id) {
		this.type = type;
		this.id = id;
	}
}
