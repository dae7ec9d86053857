package org.geometerplus.zlibrary.core.util;

/**
 * Array growing helper.
 */
public abstract class ZLArrayUtils {
	/**
	 * A new array of newLength holding the first oldLength items of array.
	 */
	public static byte[] createCopy(byte[] array, int oldLength, int newLength) {
		final byte[] copy = new byte[newLength];
		if (array != null) {
			System.arraycopy(array, 0, copy, 0, Math.min(oldLength, newLength));
		}
		return copy;
	}
}
