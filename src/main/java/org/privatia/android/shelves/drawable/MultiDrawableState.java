/*
 * Serves as the shared constant state for a drawable built from several children: the child array
 * with insets and gravity, plus lazily cached opacity and statefulness. The copy constructor
 * clones every child through its own constant state and points the clone at the new owner, so a
 * copy gets its own child instances; the caches and readiness flags carry over. newDrawable wraps
 * this state in a SelectorHolder.
 */
package org.privatia.android.shelves.drawable;

import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

class MultiDrawableState extends Drawable.ConstantState {
  DrawableChild[] drawables;
  int count;
  int changingConfigs;
  int density;
  private boolean opacityCached;
  private int opacity;
  private boolean statefulCached;
  private boolean stateful;
  private boolean constantStateReady;
  private boolean constantStateChecked;

  MultiDrawableState(MultiDrawableState copy, SelectorHolder callback) {
    opacityCached = false;
    statefulCached = false;
    if (copy != null) {
      final DrawableChild[] drawableChildren = copy.drawables;
      final int count = copy.count;
      this.count = count;
      drawables = new DrawableChild[count];

      changingConfigs = copy.changingConfigs;
      density = copy.density;

      for (int i = 0; i < count; ++i) {
        drawables[i] = new DrawableChild();
        // Requires every child to have a non-null constant state; checkConstantState reports
        // whether that holds.
        drawables[i].drawable = drawableChildren[i].drawable.getConstantState().newDrawable();
        drawables[i].drawable.setCallback(callback);
        drawables[i].insetLeft = drawableChildren[i].insetLeft;
        drawables[i].insetTop = drawableChildren[i].insetTop;
        drawables[i].insetRight = drawableChildren[i].insetRight;
        drawables[i].insetBottom = drawableChildren[i].insetBottom;
        drawables[i].gravity = drawableChildren[i].gravity;
      }

      opacityCached = copy.opacityCached;
      opacity = copy.opacity;

      statefulCached = copy.statefulCached;
      stateful = copy.stateful;

      // A copy is built from constant states by construction, so it is marked checked and ready.
      constantStateReady = true;
      constantStateChecked = true;
    } else {
      // A fresh state starts with no children, which makes getOpacity return TRANSPARENT and
      // isStateful return false.
      count = 0;
      drawables = null;
    }
  }

  @Override
  public Drawable newDrawable() {
    return new SelectorHolder(this);
  }

  @Override
  public int getChangingConfigurations() {
    return changingConfigs;
  }

  /**
   * Combines child opacities with Drawable.resolveOpacity, starting from the first child. The
   * result is computed once, since nothing here clears opacityCached after construction.
   */
  public final int getOpacity() {
    if (!opacityCached) {
      //noinspection ConstantConditions
      int op = count > 0 ? drawables[0].drawable.getOpacity() : PixelFormat.TRANSPARENT;
      for (int i = 1; i < count; ++i) {
        op = Drawable.resolveOpacity(op, drawables[i].drawable.getOpacity());
      }
      opacity = op;
      opacityCached = true;
    }

    return opacity;
  }

  /**
   * Returns true if any child is stateful, and stops at the first one found; the answer is cached
   * after the first call.
   */
  public final boolean isStateful() {
    if (!statefulCached) {
      final int N = count;
      boolean isStateful = false;
      final DrawableChild[] drawables = this.drawables;
      for (int i = 0; i < N; ++i) {
        if (drawables[i].drawable.isStateful()) {
          isStateful = true;
          break;
        }
      }
      stateful = isStateful;
      statefulCached = true;
    }

    return stateful;
  }

  /**
   * Answers whether every child can supply a constant state. With no child array the check is not
   * recorded, and it returns the current flag, which is false for a fresh state.
   */
  public synchronized boolean checkConstantState() {
    if (constantStateChecked) {
      return constantStateReady;
    }
    DrawableChild[] array = drawables;
    if (array != null) {
      constantStateReady = true;
      final int N = count;
      for (int i = 0; i < N; ++i) {
        if (array[i].drawable.getConstantState() == null) {
          constantStateReady = false;
          break;
        }
      }
      constantStateChecked = true;
    }
    return constantStateReady;
  }
}
