/*
 * Interns MIME type names, so equal names share one object and can be compared with ==. get(null)
 * gives NULL, which sits outside the map.
 */
package org.geometerplus.zlibrary.core.util;

import java.util.HashMap;

/**
 * A MIME type name. Equal names give the same object.
 */
public final class MimeType {
	/**
	 * Declared before IMAGE_AUTO because static fields initialize in text order and get() needs
	 * the map.
	 */
	private static final HashMap<String,MimeType> ourTypes = new HashMap<String,MimeType>();

	public static synchronized MimeType get(String name) {
		if (name == null) {
			return NULL;
		}
		MimeType type = ourTypes.get(name);
		if (type == null) {
			type = new MimeType(name);
			ourTypes.put(name, type);
		}
		return type;
	}

	public static final MimeType IMAGE_AUTO = get("image/auto");
	public static final MimeType NULL = new MimeType(null);

	private final String myName;

	private MimeType(String name) {
		myName = name;
	}

	public String getName() {
		return myName;
	}

	@Override
	public String toString() {
		return myName;
	}
}
