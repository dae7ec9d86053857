/*
 * Draws two child drawables and fades the second in over the first across a set duration, with
 * each draw call advancing the fade. startTransition resets alpha to 0 and arms a small state
 * machine; the next draw records the start time. Later draws compute alpha from the elapsed time
 * and invalidate themselves until the fade is complete. The fade parameters live in the nested
 * CrossfadeState, so drawables made from the constant state keep alpha, duration and
 * fadeUnderneath.
 */
package org.privatia.android.shelves.drawable;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class CrossfadeDrawable extends SelectorHolder implements Drawable.Callback {
  private static final int TRANSITION_STARTING = 0;
  private static final int TRANSITION_RUNNING = 1;
  private static final int TRANSITION_NONE = 2;

  private CrossfadeState crossfadeState;

  /**
   * Goes from NONE to STARTING in startTransition, then to RUNNING on the first draw. It stays
   * RUNNING after the fade ends, where alpha keeps being clamped at toAlpha.
   */
  private int state;
  private long startTime;
  private boolean animating;
  private int duration;
  private int fromAlpha;
  private int toAlpha;

  CrossfadeDrawable() {
    this(new CrossfadeState(null, null));
  }

  private CrossfadeDrawable(CrossfadeState state) {
    super(state);
    crossfadeState = state;
    this.state = TRANSITION_NONE;
  }

  private CrossfadeDrawable(CrossfadeState state, Drawable... drawables) {
    super(state, drawables);
    crossfadeState = state;
    this.state = TRANSITION_NONE;
  }

  public CrossfadeDrawable(Drawable... drawables) {
    this(new CrossfadeState(null, null), drawables);
  }

  @Override
  MultiDrawableState createConstantState(MultiDrawableState state) {
    return new CrossfadeState((CrossfadeState) state, this);
  }

  /**
   * Hides the second child and stops the state machine; nothing animates again until
   * startTransition is called.
   */
  public void reset() {
    crossfadeState.alpha = 0;
    state = TRANSITION_NONE;
    invalidateSelf();
  }

  public void startTransition(int duration) {
    fromAlpha = 0;
    toAlpha = 255;

    crossfadeState.alpha = 0;
    crossfadeState.duration = this.duration = duration;
    animating = false;

    state = TRANSITION_STARTING;
    invalidateSelf();
  }

  @Override
  public void draw(Canvas canvas) {
    boolean done = true;

    CrossfadeState crossfadeState = this.crossfadeState;

    switch (state) {
      case TRANSITION_STARTING:
        startTime = SystemClock.uptimeMillis();
        done = false;
        state = TRANSITION_RUNNING;
        break;
      case TRANSITION_RUNNING:
        if (startTime >= 0) {
          // With duration 175 and 70 ms elapsed, normalized is 0.4 and alpha is 0 + 0.4 * 255 =
          // 102; from 175 ms on, normalized is clamped to 1 and alpha is 255. A duration of 0
          // yields Infinity, which is clamped too, so the fade ends at once.
          float normalized = (float) (SystemClock.uptimeMillis() - startTime) / duration;
          done = normalized >= 1.0f;
          normalized = Math.min(normalized, 1.0f);
          crossfadeState.alpha = (int) (fromAlpha + normalized * (toAlpha - fromAlpha));
        }
        break;
    }

    final int alpha = crossfadeState.alpha;
    final boolean fadeUnderneath = crossfadeState.fadeUnderneath;
    DrawableChild[] array = drawableState.drawables;

    Drawable d;
    d = array[0].drawable;
    // With fadeUnderneath the first child fades out as the second fades in, and its alpha goes
    // back to 255 right after drawing.
    if (fadeUnderneath) {
      d.setAlpha(255 - alpha);
    }
    d.draw(canvas);
    if (fadeUnderneath) {
      d.setAlpha(255);
    }

    // Needs at least two children; the second one is skipped while it is fully transparent.
    if (alpha > 0) {
      d = array[1].drawable;
      d.setAlpha(alpha);
      d.draw(canvas);
      d.setAlpha(255);
    }

    // Keeps requesting frames until done. The STARTING step leaves done false, so the first timed
    // frame follows.
    if (!done) {
      invalidateSelf();
    }
  }

  /**
   * Constant state of a crossfade: the children plus the fade parameters. Nested, because only
   * here can it reach the private state constructor.
   */
  static class CrossfadeState extends MultiDrawableState {
    int alpha;
    int duration;
    boolean fadeUnderneath;

    /**
     * Copies the fade fields from copy; with a null copy they keep the defaults 0, 0 and false.
     */
    CrossfadeState(CrossfadeState copy, CrossfadeDrawable owner) {
      super(copy, owner);
      if (copy != null) {
        alpha = copy.alpha;
        duration = copy.duration;
        fadeUnderneath = copy.fadeUnderneath;
      }
    }

    @Override
    public Drawable newDrawable() {
      return new CrossfadeDrawable(this);
    }
  }
}
