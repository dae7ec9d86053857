/*
 * Combines several drawables into one. Each child is wrapped with its insets, drawn in order, and
 * handed the same state, alpha and color filter. A bounds change lays every child out inside its
 * insets and gives any overlay the full bounds. Child invalidations and scheduling requests pass
 * up through this drawable's own callback.
 */
package org.privatia.android.shelves.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Drawable made of layered children kept in a MultiDrawableState. Children are laid out over the
 * whole bounds and drawn in order; an optional overlay is kept at the same bounds.
 */
public class SelectorHolder extends Drawable implements Drawable.Callback {
  MultiDrawableState drawableState;
  private Drawable overlay;
  private boolean layingOut;

  SelectorHolder(MultiDrawableState state) {
    // The shared state is made per holder through createConstantState, which a subclass can
    // override to supply its own state type.
    drawableState = createConstantState(state);
  }

  SelectorHolder(MultiDrawableState state, Drawable... drawables) {
    this(state);
    final int count = drawables.length;
    DrawableChild[] children = new DrawableChild[count];
    for (int i = 0; i < count; i++) {
      children[i] = new DrawableChild();
      children[i].drawable = drawables[i];
      // Registering as callback lets each child's invalidate and schedule requests reach the three
      // callback methods at the end.
      drawables[i].setCallback(this);
    }
    drawableState.drawables = children;
    drawableState.count = count;
  }

  MultiDrawableState createConstantState(MultiDrawableState state) {
    return new MultiDrawableState(state, this);
  }

  public void setOverlay(Drawable overlay) {
    this.overlay = overlay;
  }

  @Override
  public void draw(Canvas canvas) {
    for (int i = 0; i < drawableState.count; i++) {
      drawableState.drawables[i].drawable.draw(canvas);
    }
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    // The overlay may hold this drawable, so its setBounds can lead back here.
    if (layingOut) return;
    layingOut = true;
    for (int i = 0; i < drawableState.count; i++) {
      DrawableChild child = drawableState.drawables[i];
      // Child bounds are the holder's bounds shrunk by that child's insets. For example, bounds
      // 0,0,100,200 with a left inset of 5 and a bottom inset of 10 give 5,0,100,190.
      child.drawable.setBounds(bounds.left + child.insetLeft, bounds.top + child.insetTop,
          bounds.right - child.insetRight, bounds.bottom - child.insetBottom);
    }
    if (overlay != null) {
      // The overlay gets its bounds only here, not in setOverlay, so a newly set overlay keeps its
      // old bounds until the next bounds change.
      overlay.setBounds(bounds);
    }
    layingOut = false;
  }

  @Override
  public boolean isStateful() {
    return drawableState.isStateful();
  }

  @Override
  protected boolean onStateChange(int[] state) {
    boolean changed = false;
    for (int i = 0; i < drawableState.count; i++) {
      // The |= operator calls setState on every child even after one has reported a change; the
      // result is true if any child changed.
      changed |= drawableState.drawables[i].drawable.setState(state);
    }
    return changed;
  }

  @Override
  public void setAlpha(int alpha) {
    for (int i = 0; i < drawableState.count; i++) {
      drawableState.drawables[i].drawable.setAlpha(alpha);
    }
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    for (int i = 0; i < drawableState.count; i++) {
      drawableState.drawables[i].drawable.setColorFilter(cf);
    }
  }

  @Override
  public int getOpacity() {
    return drawableState.getOpacity();
  }

  @Override
  public ConstantState getConstantState() {
    // When checkConstantState fails, no ConstantState is handed out, so no new drawable can be
    // made from this one's state.
    return drawableState.checkConstantState() ? drawableState : null;
  }

  public void invalidateDrawable(Drawable who) {
    invalidateSelf();
  }

  public void scheduleDrawable(Drawable who, Runnable what, long when) {
    scheduleSelf(what, when);
  }

  public void unscheduleDrawable(Drawable who, Runnable what) {
    unscheduleSelf(what);
  }
}
