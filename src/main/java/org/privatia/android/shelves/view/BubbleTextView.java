/*
 * Text view for a book cell that paints a shelf bitmap behind its text.
 * setCompoundDrawablesWithIntrinsicBounds keeps the top and bottom drawables for itself instead of
 * passing them to TextView. draw then copies one of their bitmaps at an offset scaled by the
 * public scale field before the text is drawn. The background is taken off the view at
 * construction and kept only to forward state changes and to accept its callbacks.
 */
package org.privatia.android.shelves.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import org.privatia.android.shelves.drawable.BookShelf;
import org.geometerplus.zlibrary.ui.androidfly.R;

public class BubbleTextView extends TextView {

    private Drawable bubble;
    private Drawable background;
    /**
     * Multiplier set by the caller; draw offsets the bitmap by 4 and 24 times it, e.g. 8 and 48
     * pixels at 2.0.
     */
    public float scale;
	private Drawable altBubble;
	private Paint paint;

    public BubbleTextView(Context context) {
        super(context);
        init();
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The background is detached so TextView no longer paints it, but this view stays its
     * callback, so its redraw requests still arrive here.
     */
    private void init() {
    	background = getBackground();
        setBackgroundDrawable(null);

        if (background != null) {
        	background.setCallback(this);
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getContext().getResources().getColor(R.color.translucent_dark));
    }
    
    @Override
    public void draw(Canvas canvas) {
        // This branch needs setCompoundDrawablesWithIntrinsicBounds to have been called earlier
        // with a BookShelf as the bottom drawable.
        if (altBubble == null) {
        	Bitmap bitmap = ((BookShelf) bubble).getBitmap();
            if (bitmap != null) {
            	canvas.drawBitmap(bitmap, getScrollX()+4*scale, getScrollY()+24*scale, null);
             }
        }else{
        	// the alternative bubble wins, the regular one is the fallback
        	BookShelf altShelf = (BookShelf) altBubble;
        	Bitmap bitmap = altShelf.getBitmap();
        	if(bitmap==null){
        		bitmap = ((BookShelf) bubble).getBitmap();
        	}
        	// Nothing is drawn when both bitmaps are null.
        	if(bitmap!=null){
        		canvas.drawBitmap(bitmap, getScrollX()+4*scale, getScrollY()+24*scale, null);
        	}
        }
        // The bitmap is painted before super.draw, so the text lands on top of it.
        super.draw(canvas);
    }
    
    /**
     * Replaces TextView's version: left and right are dropped and nothing reaches super, so
     * TextView never lays out or draws these drawables itself.
     */
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
    	bubble = bottom;
    	altBubble = top;
    }

    @Override
    protected void drawableStateChanged() {
        // The detached background gets the pressed and focused state by hand, because TextView no
        // longer tracks it.
        Drawable d = background;
        if (d != null && d.isStateful()) {
            d.setState(getDrawableState());
        }
        super.drawableStateChanged();
    }
    
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        return super.setFrame(l, t, r, b);
    }

    @Override
    protected boolean verifyDrawable(Drawable dr) {
        // Claiming bubble and background as this view's drawables makes View accept callbacks from
        // them.
        return bubble == dr || dr == background || super.verifyDrawable(dr);
    }
    
    @Override
    public void invalidateDrawable(Drawable drawable) {
        // Repaints only the bubble's area, centred horizontally and resting on the bottom padding;
        // e.g. width 200, bubble 120x40, height 300, padding 10 and no scroll give left 40 and top
        // 250, so 40..160 by 250..290.
        if(drawable == bubble) {
            final Rect bounds = drawable.getBounds();
            final int bw = bounds.right - bounds.left;
            final int tw = getWidth() - bw;

            int scrollX = getScrollX();
            int scrollY = getScrollY();
            final int left = tw / 2 + scrollX;
            final int top = getHeight() - getPaddingBottom() - (bounds.bottom - bounds.top) + scrollY;

            invalidate(left, top, left + bw, top + bounds.bottom - bounds.top);
        } else {
            super.invalidateDrawable(drawable);
        }
    }
}
