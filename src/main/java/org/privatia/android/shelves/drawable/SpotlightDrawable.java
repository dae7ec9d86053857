/*
 * Draws a glow bitmap with SCREEN blending at its bounds, but only while the parent view group has
 * window focus. setBounds replaces the given size with the bitmap's own size. Unless
 * setFixedPosition was called, it also shifts the left edge to center the glow on the parent's
 * first child. An optional overlay drawable receives the same bounds.
 */
package org.privatia.android.shelves.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import org.geometerplus.zlibrary.ui.androidfly.R;

public class SpotlightDrawable extends Drawable {
  private final Bitmap glow;
  private final Paint paint;

  private boolean fixedPosition;

  private final ViewGroup parent;
  private Drawable overlay;
  /**
   * Set only around overlay.setBounds, so a call back into this setBounds during that time is
   * ignored.
   */
  private boolean layingOut;

  public SpotlightDrawable(Context context, ViewGroup parent) {
    this(context, parent, R.drawable.spotlight);
  }

  public SpotlightDrawable(Context context, ViewGroup parent, int resource) {
    this.parent = parent;
    glow = BitmapFactory.decodeResource(context.getResources(), resource);
    paint = new Paint();
    // SCREEN blending only lightens what lies beneath, so the glow brightens the pixels under it.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
  }

  public void setFixedPosition() {
    fixedPosition = true;
  }

  public void setOverlay(Drawable overlay) {
    this.overlay = overlay;
  }

  @Override
  public void draw(Canvas canvas) {
    // Without window focus nothing is drawn; onStateChange invalidates the drawable so it redraws
    // when the state changes.
    if (parent.hasWindowFocus()) {
      Rect bounds = getBounds();
      canvas.save();
      canvas.drawBitmap(glow, bounds.left, bounds.top, paint);
      canvas.restore();
    }
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    paint.setColorFilter(cf);
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public void setBounds(int left, int top, int right, int bottom) {
    if (!layingOut) {
      if (!fixedPosition) {
        int width = getIntrinsicWidth();
        View child = parent.getChildAt(0);
        if (child != null) {
          // With a glow 120 px wide and a child 100 px wide, left moves 10 px to the left,
          // centering the glow on the child; a glow narrower than the child shifts right instead.
          left -= (width - child.getWidth()) / 2.0f;
        }

        right = left + width;
        bottom = top + getIntrinsicHeight();
      } else {
        right = left + getIntrinsicWidth();
        bottom = top + getIntrinsicHeight();
      }

      super.setBounds(left, top, right, bottom);

      if (overlay != null) {
        layingOut = true;
        overlay.setBounds(left, top, right, bottom);
        layingOut = false;
      }
    }
  }

  @Override
  protected boolean onStateChange(int[] state) {
    invalidateSelf();
    return super.onStateChange(state);
  }

  @Override
  public int getIntrinsicHeight() {
    return glow.getHeight();
  }

  @Override
  public int getIntrinsicWidth() {
    return glow.getWidth();
  }
}
