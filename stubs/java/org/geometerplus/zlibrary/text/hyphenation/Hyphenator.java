// Stand-in for the text renderer's hyphenation: the plain
// renderer breaks lines between words only, so the patterns of a language are not needed.
package org.geometerplus.zlibrary.text.hyphenation;

public final class Hyphenator {
	private static final Hyphenator ourInstance = new Hyphenator();

	public static Hyphenator Instance() {
		return ourInstance;
	}

	public void load(String language) {
	}
}
