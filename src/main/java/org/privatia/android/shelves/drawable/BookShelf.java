/*
 * Wraps a single bitmap as a Drawable, painting it unscaled with its top-left corner at the
 * top-left of the bounds and reporting the bitmap's size as its intrinsic size.
 */
package org.privatia.android.shelves.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Drawable holding one cover bitmap, drawn at its own size. The shelf cell paints the bitmap
 * itself through getBitmap().
 */
public class BookShelf extends Drawable {
  private final Bitmap bitmap;

  public BookShelf(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  @Override
  public void draw(Canvas canvas) {
    canvas.drawBitmap(bitmap, getBounds().left, getBounds().top, null);
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public void setAlpha(int alpha) {
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
  }

  @Override
  public int getIntrinsicWidth() {
    // -1 tells layout there is no intrinsic size when no bitmap is held; the same holds for the
    // height below.
    return bitmap == null ? -1 : bitmap.getWidth();
  }

  @Override
  public int getIntrinsicHeight() {
    return bitmap == null ? -1 : bitmap.getHeight();
  }

  public Bitmap getBitmap() {
    return bitmap;
  }
}
