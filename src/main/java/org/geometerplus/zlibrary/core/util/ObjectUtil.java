package org.geometerplus.zlibrary.core.util;

public abstract class ObjectUtil {
	/**
	 * Null-safe equals: two nulls are equal.
	 */
	public static boolean equals(Object o0, Object o1) {
		return o0 == null ? o1 == null : o0.equals(o1);
	}
}
