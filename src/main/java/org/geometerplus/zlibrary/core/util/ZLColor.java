/*
 * Holds an RGB colour as three parts of 0–255 that pack into one int; equality and hash are taken
 * from that int.
 */
package org.geometerplus.zlibrary.core.util;

/**
 * An RGB colour.
 */
public final class ZLColor {
	public final short Red;
	public final short Green;
	public final short Blue;

	public ZLColor(int r, int g, int b) {
		Red = (short)(r & 0xFF);
		Green = (short)(g & 0xFF);
		Blue = (short)(b & 0xFF);
	}

	public ZLColor(int intValue) {
		// Example: 0x123456 gives Red 0x12, Green 0x34 and Blue 0x56; higher bits are dropped.
		this((intValue >> 16) & 0xFF, (intValue >> 8) & 0xFF, intValue & 0xFF);
	}

	public int getIntValue() {
		return (Red << 16) + (Green << 8) + Blue;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ZLColor && ((ZLColor)o).getIntValue() == getIntValue();
	}

	@Override
	public int hashCode() {
		return getIntValue();
	}
}
