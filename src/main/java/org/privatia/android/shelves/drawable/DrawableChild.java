/*
 * Holds one child drawable with its insets and gravity for MultiDrawableState.
 */
package org.privatia.android.shelves.drawable;

import android.graphics.drawable.Drawable;

class DrawableChild {
  public Drawable drawable;
  public int insetLeft, insetTop, insetRight, insetBottom;
  public int gravity;
}
