/*
 * Holds one bitmap under the object's lock, so set, get and clear do not interleave across
 * threads. Replacing the bitmap with a different one recycles the old one, but clear only drops
 * the reference.
 */
package com.artifex.mupdf;

import android.graphics.Bitmap;

public class BitmapHolder { 
	private Bitmap bitmap = null;
	
	public synchronized void clear() {
		bitmap = null;
	}
	
	public synchronized void set(Bitmap b) {
		if (bitmap != null && bitmap != b)
			bitmap.recycle();
		bitmap = b;
	}
	
	public synchronized Bitmap get() {
		return bitmap;
	}
}
