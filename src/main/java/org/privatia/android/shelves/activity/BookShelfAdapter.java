/*
 * Fills the shelf grid with one text view per book, whose bottom compound drawable is a shelf
 * image with the book's cover drawn onto it. For positions 0 to 30, getView first looks for a
 * finished cover in the in-memory map, then in saved PNG files. Only if both miss does it build
 * one, either from the book's own cover image or from one of thirteen stock backgrounds chosen by
 * book id. Later positions keep the shared default shelf image. The default cover, watermark and
 * shelf drawable are static: the first adapter constructed loads them and every instance shares
 * them. setBooks must run before the grid asks for a count or a view.
 */
package org.privatia.android.shelves.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import org.privatia.android.shelves.drawable.BookShelf;
import org.privatia.android.shelves.drawable.CoverDrawable;
import org.privatia.android.shelves.view.BubbleTextView;
import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.formats.PluginCollection;
import org.geometerplus.fbreader.reader.ReaderApp;
import org.geometerplus.zlibrary.core.util.FileNameUtil;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.ui.androidfly.R;
import org.geometerplus.zlibrary.ui.androidfly.image.ZLAndroidImageData;
import org.geometerplus.zlibrary.ui.androidfly.image.ZLAndroidImageManager;

/**
 * Grid adapter that paints book covers onto shelf cells, caching finished covers both in
 * ReaderApp.shelfCovers and as PNG files under Paths.coverDirectory().
 */
public class BookShelfAdapter extends BaseAdapter {
    
	/**
	 * Shelf drawable built around defaultCover; this one instance goes on every newly inflated
	 * cell and on every cell past position 30.
	 */
	private static BookShelf coverCache;
	/**
	 * Background of every composite cover; its width divided by 138 gives the scale factor s that
	 * sizes and places the inset cover.
	 */
	private static Bitmap defaultCover;
	private ShelvesActivity activity = null;
	
    private LayoutInflater inflater;
    
    private List<BookItem> items;

    private Context context;    
 
    private static final Paint leftFadePaint;
    private static final Paint rightFadePaint;
    private static final Paint spinePaint;
    
    private static final Paint textPaint;
    private static final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG |
            Paint.ANTI_ALIAS_FLAG);
    
    /**
     * Decoded the first time the fixed-title book yields no bitmap, then reused for every later
     * bind.
     */
    private static Bitmap aboutCover;
    
    /**
     * The static images load only while defaultCover is still null, so later adapters reuse them;
     * resources come from activity, not context.
     */
    public BookShelfAdapter(Context context, ShelvesActivity activity) {
        this.context = context;
        this.activity = activity;
        
        if (defaultCover == null) {
        	defaultCover = BitmapFactory.decodeResource(activity.getResources(), R.drawable.unknown_cover);
			watermark = BitmapFactory.decodeResource(activity.getResources(), R.drawable.lianzaimb);
            coverCache = new BookShelf(defaultCover);
        }
    }

    /**
     * Stretches image to exactly w by h, ignoring aspect ratio, then darkens both 8-pixel edges
     * and paints a spine band from x 10 to x 26. The input bitmap is recycled once the scaled copy
     * exists, so callers must not use it afterwards. Returns null for null input.
     */
    public static Bitmap createCover(Bitmap image, int w, int h) {
        if (image == null) return null;

        try {
            final int imageWidth = image.getWidth();
            final int imageHeight = image.getHeight();

            final Matrix matrix = new Matrix();
            // The x and y factors are independent: a 236x302 source scaled to 118x151 gets 0.5 on
            // both axes, while a 200x302 source is squeezed to 0.59 horizontally.
            matrix.postScale((float) w / imageWidth, (float) h / imageHeight);
            Bitmap scaledCover = Bitmap.createBitmap(image, 0, 0, imageWidth, imageHeight, matrix, true);
            // At the same size the image itself comes back; the overlays go on a copy of it.
            if (scaledCover == image)
                scaledCover = image.copy(Bitmap.Config.ARGB_8888, true);
            if (image != null && !image.isRecycled()) {
            	image.recycle();
            }
            image = scaledCover;
        } catch (Exception e) {
        	e.printStackTrace();
		}

        if (image == null) return null;

        final Canvas canvas = new Canvas(image);
        
        canvas.drawRect(0, 0, 8, h, leftFadePaint);
        canvas.drawRect(10, 0, 26, h, spinePaint);
        // Moving the origin lets the right fade reuse the same 0-to-8 gradient coordinates; for w
        // = 118 it covers x 110 to 118.
        canvas.translate(w - 8, 0);
        canvas.drawRect(0, 0, 8, h, rightFadePaint);

        return image;
    }
    
    BookShelf getCoverCache() {
    	return coverCache;
    }
    
    static {
    	// With CLAMP, end colours extend past each gradient, but every rect drawn with these
    	// paints exactly matches its gradient span.
    	final Shader.TileMode tile = Shader.TileMode.CLAMP;
        leftFadePaint = new Paint();
        // Edge shading from roughly half-transparent black at x 0 to clear at x 8.
        leftFadePaint.setShader(new LinearGradient(0.0f, 0.0f, 8.0f, 0.0f, 0x7f000000, 0x00000000, tile));

        rightFadePaint = new Paint();
        // Reversed direction: clear on the inner side, darkening toward the cover's right edge.
        rightFadePaint.setShader(new LinearGradient(0.0f, 0.0f, 8.0f, 0.0f, 0x00000000, 0x4f000000, tile));

        // Three stops make the spine band darkest at its middle, x 18, and clear at both ends.
        final int[] colorSpine = new int[] { 0x00000000, 0x26000000, 0x00000000 };
        final float[] spinePos = new float[] { 0, 0.5f, 1 };

        spinePaint = new Paint();
        spinePaint.setShader(new LinearGradient(10.0f, 0.0f, 26.0f, 0.0f, colorSpine, spinePos, tile));

        textPaint = new Paint();
        textPaint.setShadowLayer(6.0f, 0.0f, 0.0f, 0x99000000);
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
    }

	/**
	 * Sets both items and inflater, which getCount and getView dereference, so it must come first.
	 * The caller's list is kept by reference, so later changes to it are seen by the adapter's
	 * next calls.
	 */
	public void setBooks(List<BookItem> items2) {
		this.items = items2;
		this.inflater = (LayoutInflater) this.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }
    
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, not book ids, so they shift whenever the list changes.
		return position;
	}

	private static Bitmap watermark;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean found = false;
		
		BookViewHolder holder;

        // A new cell starts with the shared default shelf drawable, which stays as a placeholder
        // until a cover replaces it; a recycled cell brings its holder back through the view tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.shelf_book, parent, false);
            holder = new BookViewHolder();
            holder.titleView = (TextView) convertView;
            convertView.setTag(holder);
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, 
            		null, coverCache);
            
            final CoverDrawable drawable = new CoverDrawable(defaultCover, null);
            drawable.setCallback(convertView);
            drawable.setFadeEnabled(true);
            holder.icon = drawable;
        } else {
            holder = (BookViewHolder) convertView.getTag();
        }
        
        // Reset on every bind, because a recycled cell may still have black text from a previous
        // book.
        holder.titleView.setTextColor(Color.WHITE);
        holder.titleView.getPaint().setFakeBoldText(true);
        
		BookItem book = this.items.get(position);
		if (book != null) {
			holder.titleView.setText(book.getTitle());
			// Titles longer than 40 characters are cut to their first 40; the size choice below
			// still uses the full length.
			if (book.getTitle().length() > 40) {
				holder.titleView.setText(book.getTitle().substring(0, 40));
			}
			// Shorter titles get larger text: length 2 gives 16dip, 4 gives 15, 7 gives 14, and 10
			// or more gives 11.
			if (book.getTitle().length() < 3) {
				holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			} else if (book.getTitle().length() < 5) {
				holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			} else if (book.getTitle().length() < 10) {
				holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			} else {
				holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			}
	        holder.bookId = book.getId();
	        holder.path = book.getKey();
	        holder.bookTitle = book.getTitle();
			// Only positions 0 to 30 get their own covers; later cells get the shared default
			// drawable, keep their title and skip all cover loading below.
			if (position > 30) {
				holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, 
		        		null, coverCache);
				holder.scale = defaultCover.getWidth()/138f;
			}
		}
		// The do-while(false) runs once, and break leaves the cover work as soon as a cover has
		// been set.
		if (book != null && position <= 30) {
			do {
				// Covers are cached under the book key, with "白" / "黑" appended when the title is drawn on them in white / black
				if (ReaderApp.shelfCovers.get(book.getKey()) != null) {
					final WeakReference<Bitmap> ref = ReaderApp.shelfCovers.get(book.getKey());
					Bitmap cachedBitmap = null;
					if (ref != null) {
			        	cachedBitmap = ref.get();
			        	if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
			        		// A cover under the plain key already shows the book's own image, so
			        		// the title text is hidden.
			        		holder.titleView.setText("");
			                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, 
			                		null, new BookShelf(cachedBitmap));
			        		found = true;
			        	}
		            }
				} else {
					// The white key is tried only when the plain key has no entry at all, and the
					// black key only when the white key has none. A cleared weak reference stops
					// the search at that key and leaves found false, so the files below decide.
					final WeakReference<Bitmap> ref = ReaderApp.shelfCovers.get(book.getKey() + "白");
					Bitmap cachedBitmap_white = null;
					if (ref != null) {
						cachedBitmap_white = ref.get();
			        	if (cachedBitmap_white != null && !cachedBitmap_white.isRecycled()) {
			        		holder.titleView.setText(book.getTitle());
			        		holder.titleView.setTextColor(Color.WHITE);
			                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, 
			                		null, new BookShelf(cachedBitmap_white));
			        		found = true;
			        	}
					} else {
						final WeakReference<Bitmap> ref_black = ReaderApp.shelfCovers.get(book.getKey() + "黑");
						Bitmap cachedBitmap_black = null;
						if (ref_black != null) {
							cachedBitmap_black = ref_black.get();
				        	if (cachedBitmap_black != null && !cachedBitmap_black.isRecycled()) {
				        		holder.titleView.setText(book.getTitle());
				        		holder.titleView.setTextColor(Color.BLACK);
				                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, 
				                		null, new BookShelf(cachedBitmap_black));
				        		found = true;
				        	}
						}
					}
				}
	        	
				// The three candidate files mirror the three cache keys; each name joins the book
				// id, an underscore and FileNameUtil.fromTitle of the title, with a suffix for
				// white or black.
				File file = new File(Paths.coverDirectory() + "/"+holder.bookId+ "_" + FileNameUtil.fromTitle(holder.bookTitle)+".png");
				File file_white = new File(Paths.coverDirectory() + "/"+holder.bookId+ "_" + FileNameUtil.fromTitle(holder.bookTitle)+"white.png");
				File file_black = new File(Paths.coverDirectory() + "/"+holder.bookId+ "_" + FileNameUtil.fromTitle(holder.bookTitle)+"black.png");
		        // s scales against a 138-pixel reference width: a 276-pixel default cover gives s
		        // = 2, so covers become 236 by 302 and are drawn at (20, 16).
		        float s = defaultCover.getWidth()/138f;
		        holder.scale = s;
		        // A file hit decodes at full size and refills the matching memory key, so later
		        // binds find it in memory until the weak reference is cleared.
		        if (!found && file.exists()) {
		    		holder.titleView.setText("");
		    		BitmapFactory.Options opts = new BitmapFactory.Options(); 
		    		opts.inSampleSize = 1;
		        	Bitmap b = BitmapFactory.decodeFile(Paths.coverDirectory() + "/"+holder.bookId+ "_" + FileNameUtil.fromTitle(holder.bookTitle)+".png", opts);
		        	ReaderApp.shelfCovers.put(book.getKey(), new WeakReference<Bitmap>(b));
		            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, 
		            		null, new BookShelf(b));
				} else if (!found && file_white.exists()) {
			        // White and black files hold generated stock covers, so the title stays
			        // visible in the colour that matches the suffix.
			        holder.titleView.setText(book.getTitle());
		    		holder.titleView.setTextColor(Color.WHITE);
		    		BitmapFactory.Options opts = new BitmapFactory.Options(); 
		    		opts.inSampleSize = 1;
		        	Bitmap b_white = BitmapFactory.decodeFile(Paths.coverDirectory() + "/"+holder.bookId+ "_" + FileNameUtil.fromTitle(holder.bookTitle)+"white.png", opts);
		        	ReaderApp.shelfCovers.put(book.getKey() + "白", new WeakReference<Bitmap>(b_white));
		            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, 
		            		null, new BookShelf(b_white));
				} else if (!found && file_black.exists()) {
			        holder.titleView.setText(book.getTitle());
		    		holder.titleView.setTextColor(Color.BLACK);
		    		BitmapFactory.Options opts = new BitmapFactory.Options(); 
		    		opts.inSampleSize = 1;
		        	Bitmap b_black = BitmapFactory.decodeFile(Paths.coverDirectory() + "/"+holder.bookId+ "_" + FileNameUtil.fromTitle(holder.bookTitle)+"black.png", opts);
			        ReaderApp.shelfCovers.put(book.getKey() + "黑", new WeakReference<Bitmap>(b_black));
		            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, 
		            		null, new BookShelf(b_black));
				} else if (!found) {
					// Nothing cached anywhere: the book's format plugin is asked for its cover
					// image.
					final  ZLImage image = PluginCollection.Instance().findPlugin(book.getBook().File).getCover(book.getBook());
					if (image instanceof org.geometerplus.zlibrary.core.image.ZLImageProxy) {
						org.geometerplus.zlibrary.core.image.ZLImageProxy loadable = (org.geometerplus.zlibrary.core.image.ZLImageProxy) image;
						// A proxy image is synchronized first, so getImageData below is handed a
						// synchronized image.
						if (!loadable.isSynchronized()) {
							loadable.synchronize();
						}
					}
					
					final ZLAndroidImageData imageCover = ZLAndroidImageManager.Instance().getImageData(image);
					
					Bitmap bp = null;
					if (imageCover != null) {
						// The bitmap is requested at the inset size, 118 by 151 pixels when s = 1.
						bp =  imageCover.getBitmap((int)(118f*s), (int)(151f*s));
					}
					// A real bitmap takes this branch, and so does the fixed-title book even
					// without one; any other book without a bitmap falls to a generated stock
					// cover.
					if (imageCover != null && (bp != null || book.getTitle().equals("关于FlyBook"))) {
					    	// For the fixed-title book with no bitmap, aboutCover is shown;
					    	// nothing is written to memory or disk, so this runs again on every
					    	// bind.
					    	if (bp == null) {
					    		if (book.getTitle().equals("关于FlyBook")) {
						    		holder.titleView.setText("");
					    			if (aboutCover == null) {
					    				aboutCover = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cover142);
					    			}
					                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, 
					                		null, new BookShelf((aboutCover)));
					    		} else {
						                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, 
						                		null, new BookShelf(defaultCover));
					    		}
					    		
					    		break;
					    	}
					    	
			                holder.titleView.setText("");
							// The composite has the default cover's size: background first, then
							// the cover inset at (10s, 8s), then the watermark from the top-left
							// corner when the book's sub-file contains a fixed host string.
							Bitmap b = Bitmap.createBitmap(defaultCover.getWidth(), defaultCover.getHeight(), Bitmap.Config.ARGB_8888);
							Canvas c = new Canvas();
							c.setBitmap(b);
			                Paint paint = new Paint();
			                c.drawBitmap(defaultCover, 0, 0, paint);//先画背景
			                c.drawBitmap(bp, 10*s, 8*s, paint);
			                if (book.getBook().getSubFile() != null) {
			                	if (book.getBook().getSubFile().indexOf("fb.shupeng.com") != -1) {
			                		c.drawBitmap(watermark, 0, 0, paint);
			                	}
			                }
					         //画好了
							c.save(Canvas.ALL_SAVE_FLAG);
							c.restore();
			                
			                // Saved under the plain file name and memory key, matching the first
			                // lookups above. mkdir creates only the last folder level, and any I/O
			                // failure is printed while the bitmap is still shown from memory. PNG
			                // ignores the quality value of 75.
			                File cacheFile = new File(Paths.coverDirectory()+"/"+holder.bookId+ "_" + FileNameUtil.fromTitle(holder.bookTitle)+".png");
			                try {
			                	File folder = new File(Paths.coverDirectory());
			                	if (!folder.exists()) {
			                		folder.mkdir();
			                	}
				                cacheFile.createNewFile();
								FileOutputStream out = new FileOutputStream(cacheFile);
								b.compress(Bitmap.CompressFormat.PNG, 75, out);
								out.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
			                ReaderApp.shelfCovers.put(book.getKey(), new WeakReference<Bitmap>(b));
			                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, 
			                		null, new BookShelf(b));
			                break;
					} else {
							holder.titleView.setTextColor(Color.WHITE);
							System.out.println("生成封面图:"+book.getTitle());
							// Book id modulo 13 picks the stock background, so a book always gets
							// the same one: id 27 gives 1 (cover2) and id 26 gives 0 (cover1).
							int random = (int) (holder.bookId % 13);
							Bitmap rb = null;
							if (random == 0) {
								rb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cover1);
							} else if (random == 1) {
								rb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cover2);
							} else if (random == 2) {
								rb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cover3);
							} else if (random == 3) {
								rb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cover4);
							} else if (random == 4) {
								rb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cover5);
							} else if (random == 5) {
								rb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cover6);
							} else if (random == 6) {
								rb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cover7);
							} else if (random == 7) {
								rb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cover8);
							} else if (random == 8) {
								rb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cover9);
							} else if (random == 9) {
								rb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cover10);
							} else if (random == 10) {
								rb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cover11);
							} else if (random == 11) {
								rb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cover12);
							} else if (random == 12) {
								rb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cover13);
							}

							// createCover recycles rb after scaling it; the result is inset
							// exactly like a real cover.
							Bitmap scaledCover_new = createCover(rb, (int)(118f*s), (int)(151f*s));
							Bitmap b = Bitmap.createBitmap(defaultCover.getWidth(), defaultCover.getHeight(), Bitmap.Config.ARGB_8888);
							Canvas c = new Canvas();
							c.setBitmap(b);
					        final Paint paint = new Paint();
					        c.drawBitmap(defaultCover, 0, 0, paint);//先画背景
					        c.drawBitmap(scaledCover_new, 10*s, 8*s, paint);

							c.save(Canvas.ALL_SAVE_FLAG);
							c.restore();
							
			                // The parity of the stock index picks the text colour: even means
			                // black text, black.png and the black key; odd means white. Id 26,
			                // index 0, is saved as black, and id 27, index 1, as white.
			                File cacheFile = new File(Paths.coverDirectory()+"/"+holder.bookId+ "_" + FileNameUtil.fromTitle(holder.bookTitle)+"white.png");
			                if (random % 2 == 0) {
			                	cacheFile = new File(Paths.coverDirectory()+"/"+holder.bookId+ "_" + FileNameUtil.fromTitle(holder.bookTitle)+"black.png");
			                }
			                try {
			                	File folder = new File(Paths.coverDirectory());
			                	if (!folder.exists()) {
			                		folder.mkdir();
			                	}
				                cacheFile.createNewFile();
								FileOutputStream out = new FileOutputStream(cacheFile);
								b.compress(Bitmap.CompressFormat.PNG, 75, out);
								out.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
					               
			                if (random % 2 == 0) {
			                	holder.titleView.setTextColor(Color.BLACK);
			                	ReaderApp.shelfCovers.put(book.getKey() + "黑", new WeakReference<Bitmap>(b));
			                } else {
			                	ReaderApp.shelfCovers.put(book.getKey() + "白", new WeakReference<Bitmap>(b));
			                }
			                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, 
			                		null, new BookShelf(b));
							
							break;
					}
				}
	        } while (false);
        }
        ((BubbleTextView) convertView).scale = holder.scale;
        return convertView;
	}
}
