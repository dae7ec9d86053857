/*
 * Grid that draws a shelf behind every row of book cells and arms a pull-to-refresh flag.
 * dispatchDraw paints an info panel above the first row when the grid is pulled down. It then
 * tiles a shelf strip for each row height down to the bottom, adds web images when the grid is
 * empty, and only then lets GridView draw the children on top. The shelf bitmaps are decoded into
 * static fields shared by all instances, and scaled copies are cached until the view width
 * changes. RefreshTouchListener reads and clears refreshPending after dispatchDraw sets it.
 */
package org.privatia.android.shelves.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.widget.GridView;

import org.privatia.android.shelves.drawable.CrossfadeDrawable;
import org.privatia.android.shelves.drawable.SelectorHolder;
import org.privatia.android.shelves.drawable.SpotlightDrawable;
import org.geometerplus.zlibrary.ui.androidfly.R;

/**
 * @name ShelvesView
 * @function the view to show books and their shelves
 */
public class ShelvesView extends GridView {
    /**
     * Center strip scaled to the width between the side pieces, reused while that width stays the
     * same; it is static, so all instances share it.
     */
    static Bitmap scaledShelf;
	private static Bitmap shelfCenter;
	private static Bitmap shelfLeft;
	private static Bitmap shelfRight;
	private static Bitmap webLeft;
    private static Bitmap webRight;
	private static int webRightWidth;
	/**
	 * Info panel scaled the same way as scaledShelf and cached on the same width rule.
	 */
	static Bitmap scaledShelfInfo;
	private static Bitmap shelfCenterInfo;
	/**
	 * Size of the unscaled center strip; shelfHeight is the row pitch used for tiling.
	 */
	private static int shelfWidth;
	private static int shelfHeight;
    /** 下拉标志位*/
	public boolean refreshPending = false;
	
	public ShelvesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadBitmaps(context, attrs, defStyle);
		//设置selector
		initSelector(context);
	}
	
	public ShelvesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadBitmaps(context, attrs, 0);
		initSelector(context);
	}
	
	/**
	 * This constructor skips loadBitmaps, so another instance must have filled the static bitmaps
	 * before dispatchDraw runs.
	 */
	public ShelvesView(Context context) {
		super(context);
		initSelector(context);
	}
	
	/**
	 * Each axis is stretched on its own to exactly the target size; e.g. 100x20 to 300x20 uses
	 * scale factors 3 and 1.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int widthNew, int heightNew) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix(); 
        float scaleWidth = ((float) widthNew) / width;
        float scaleHeight = ((float) heightNew) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return result;
	}
	
	/**
	 * Pressed cells get a crossfade from the dark spotlight to the blue one, and every other state
	 * gets a plain spotlight. Both are given the state list as their overlay, and the selector is
	 * drawn beneath the cells.
	 */
	private void initSelector(Context context){
		  StateListDrawable staBookSelector =  new StateListDrawable();
          SpotlightDrawable dark = new SpotlightDrawable(context, this);
          dark.setFixedPosition();
          SpotlightDrawable blue = new SpotlightDrawable(context, this, R.drawable.spotlight_blue);
          blue.setFixedPosition();
          CrossfadeDrawable crossfade = new CrossfadeDrawable(dark,blue);
          staBookSelector.addState(new int[] {android.R.attr.state_pressed},crossfade);
          SpotlightDrawable sd = new SpotlightDrawable(context, this);
          staBookSelector.addState(new int[] {}, sd);
          sd.setOverlay(staBookSelector);
          crossfade.setOverlay(staBookSelector);
          setSelector(staBookSelector);
          setDrawSelectorOnTop(false);
	}
	
	
	private void loadBitmaps(Context context, AttributeSet attrs, int defStyle) {
        // One null check on shelfCenter guards the whole group, so the resources are decoded once
        // and later views reuse them.
        if (shelfCenter == null) {
            Resources resources = getResources();

            shelfCenter = BitmapFactory.decodeResource(resources, R.drawable.bookshelf_layer_center);
            shelfLeft = BitmapFactory.decodeResource(resources, R.drawable.bookshelf_layer_left);
            shelfRight = BitmapFactory.decodeResource(resources, R.drawable.bookshelf_layer_right);
            shelfCenterInfo = BitmapFactory.decodeResource(resources, R.drawable.bookshelf_layer_centerinfo);
            
            ShelvesView.shelfWidth = shelfCenter.getWidth();
            ShelvesView.shelfHeight = shelfCenter.getHeight();
        }
    }
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Find the top of the first item being drawn
        final int count = getChildCount();
        final int top = count > 0 ? getChildAt(0).getTop() : 0;
        final int childHeight = ShelvesView.shelfHeight;
        final int width = getWidth();
        final int height = getHeight();
        // This is the combined width of both side pieces, using the left piece's width for each;
        // the center strips are scaled to the rest of the width.
        final int sidePaddingHeight = shelfLeft.getWidth() * 2;
        // When the first row is pulled down by more than one shelf height, the whole gap above it
        // is filled with the info panel stretched to that height, and all three bitmaps are
        // rescaled on every frame.
        if (top > childHeight) {
        	//下拉到书架里以上
	    	Bitmap infoMid = scaleBitmap(shelfCenterInfo, width-sidePaddingHeight, top);
	        Bitmap extraLeft = scaleBitmap(shelfLeft, shelfLeft.getWidth(), top);
	        Bitmap extraRight = scaleBitmap(shelfRight, shelfLeft.getWidth(), top);
	        canvas.drawBitmap(infoMid, shelfLeft.getWidth(), 0, null);
	        canvas.drawBitmap(extraLeft, 0, 0, null);
	        canvas.drawBitmap(extraRight, width - shelfLeft.getWidth(), 0, null);
	        // A pull past 80 pixels arms refreshPending, which RefreshTouchListener acts on when
	        // the finger lifts.
	        if (top > 80) {refreshPending = true;}
        } else if (top >= 0) {
        	//正好贴上第一层书架
        	if(scaledShelfInfo == null && shelfCenterInfo.getWidth()!=(width-sidePaddingHeight)){
        		// The branches build the cached scaledShelfInfo: scale it when uncached and the
        		// width differs, reuse the original when it already fits, and rescale when the
        		// width has changed.
        		System.out.println("--图片转变1---");
            	scaledShelfInfo = scaleBitmap(shelfCenterInfo, width-sidePaddingHeight, shelfCenterInfo.getHeight());
            }else if(scaledShelfInfo == null){
            	scaledShelfInfo = shelfCenterInfo;
            }else if(scaledShelfInfo.getWidth() != (width-sidePaddingHeight)){
            	System.out.println("--图片转变11---");
        		scaledShelfInfo = scaleBitmap(shelfCenterInfo, width-sidePaddingHeight, shelfCenterInfo.getHeight());
        	}
            // The panel sits one shelf height above the first row, so only its lower part shows;
            // e.g. top 30 with shelf height 100 draws it at -70.
            canvas.drawBitmap(scaledShelfInfo, shelfLeft.getWidth(), top - childHeight, null);
            canvas.drawBitmap(shelfLeft, 0, top - childHeight, null);
            canvas.drawBitmap(shelfRight, width - shelfLeft.getWidth(), top - childHeight, null);
            if (top > 80) {refreshPending = true;}
        }
        //draw每个书架条
        for (int y = top; y < height; y += childHeight) {
            // Rows start at the first child's top and step by the shelf height to the bottom edge;
            // rows starting more than one shelf height above the view are skipped.
            if (y >= -childHeight) {
            	// The same three-way caching as for scaledShelfInfo keeps the strip matched to the
            	// current width.
            	if(scaledShelf == null && shelfCenter.getWidth()!=(width-sidePaddingHeight)){
            		System.out.println("--图片转变---");
	            	scaledShelf = scaleBitmap(shelfCenter, width-sidePaddingHeight, shelfCenter.getHeight());
	            }else if(scaledShelf == null){
	            	scaledShelf = shelfCenter;
	            }else if(scaledShelf.getWidth()!=(width-sidePaddingHeight)){
	            	System.out.println("--图片转变-0--");
                    scaledShelf = scaleBitmap(shelfCenter, width-sidePaddingHeight, shelfCenter.getHeight());
                }
	             canvas.drawBitmap(scaledShelf, shelfLeft.getWidth(), y, null);
                 canvas.drawBitmap(shelfLeft, 0, y, null);
                 canvas.drawBitmap(shelfRight, width - shelfLeft.getWidth(), y, null);
            }
        }
        // With no children, the web images are decoded on every draw and placed at the first row
        // and at the row below it.
        if(count == 0){
        	webLeft = BitmapFactory.decodeResource(getResources(), R.drawable.web_left);
        	webRight = BitmapFactory.decodeResource(getResources(), R.drawable.web_right);
        	webRightWidth = webRight.getWidth();
        	canvas.drawBitmap(webLeft, 0, top+1, null);
        	canvas.drawBitmap(webRight, width-webRightWidth, top+childHeight+1, null);
        }
        // Children are drawn last, so the books sit on top of the shelves.
        super.dispatchDraw(canvas);
	}
	
	
	/**
	 * When the current selector state is the crossfade, pressing starts the fade over the
	 * long-press timeout, so it ends as a long press is recognised; releasing resets it.
	 */
	@Override
	public void setPressed(boolean isPressed) {
		super.setPressed(isPressed);
		Drawable sele = getSelector().getCurrent();
		if(sele instanceof CrossfadeDrawable){
			if(isPressed){
				((CrossfadeDrawable)sele).startTransition(ViewConfiguration.getLongPressTimeout());
			}else{
				((CrossfadeDrawable)sele).reset();
			}
		}
	}
}
