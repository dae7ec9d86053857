package org.geometerplus.zlibrary.core.html;

import java.nio.charset.CharsetDecoder;
import java.util.HashMap;

/**
 * A tag's attributes by lower-case name. The values come from an already decoded character
 * stream, so the decoder is not needed to read them.
 */
public final class ZLHtmlAttributeMap {
	private final HashMap<String, String> values = new HashMap<String, String>();

	void put(String name, String value) {
		values.put(name.toLowerCase(), value);
	}

	public String getStringValue(String name, CharsetDecoder decoder) {
		return values.get(name.toLowerCase());
	}
}
