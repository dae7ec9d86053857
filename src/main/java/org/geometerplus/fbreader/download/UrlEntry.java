/*
 * A title and url pair, created only within this package.
 */
package org.geometerplus.fbreader.download;

public class UrlEntry {
	public final CharSequence title;
	public final CharSequence url;

	UrlEntry(CharSequence title, CharSequence url) {
		this.title = title;
		this.url = url;
	}
}
