package org.privatia.android.shelves.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

/**
 * Book cover that fades from its first bitmap to the cover set with setCover. The shelf cell shows
 * getBitmap(): the cover once a transition has started, the first bitmap before.
 */
public class CoverDrawable extends BookShelf {
  private Bitmap cover;
  private boolean fadeEnabled;
  private long startTime = -1;
  private int duration;
  private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

  public CoverDrawable(Bitmap start, Bitmap cover) {
    super(start);
    this.cover = cover;
  }

  public void setFadeEnabled(boolean fadeEnabled) {
    this.fadeEnabled = fadeEnabled;
  }

  public void setCover(Bitmap cover) {
    this.cover = cover;
  }

  public void startTransition(int duration) {
    this.duration = duration;
    startTime = SystemClock.uptimeMillis();
    invalidateSelf();
  }

  @Override
  public Bitmap getBitmap() {
    return startTime >= 0 && cover != null ? cover : super.getBitmap();
  }

  @Override
  public void draw(Canvas canvas) {
    if (startTime < 0 || cover == null) {
      super.draw(canvas);
      return;
    }
    float done = duration > 0 ? Math.min(1f, (float) (SystemClock.uptimeMillis() - startTime) / duration) : 1f;
    int alpha = (int) (done * 255);
    // With fading on, the first bitmap fades out while the cover fades in.
    paint.setAlpha(fadeEnabled ? 255 - alpha : 255);
    canvas.drawBitmap(super.getBitmap(), getBounds().left, getBounds().top, paint);
    paint.setAlpha(alpha);
    canvas.drawBitmap(cover, getBounds().left, getBounds().top, paint);
    if (done < 1f) {
      invalidateSelf();
    }
  }
}
