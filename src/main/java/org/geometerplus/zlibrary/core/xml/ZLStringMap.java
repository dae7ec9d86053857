package org.geometerplus.zlibrary.core.xml;

import java.util.LinkedHashMap;

/**
 * Attributes of an element, by name.
 */
public final class ZLStringMap extends LinkedHashMap<String,String> {
	public String getValue(String name) {
		return get(name);
	}
}
