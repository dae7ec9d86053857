/*
 * Overlay that shows a rectangle as four dashed lines across the whole view, with a handle at the
 * top-left and one at the bottom-right corner. Dragging a handle moves its two edges, which are
 * clamped to the outer quarters of the view. The edges start at fixed fractions of the size unless
 * ReaderView holds crop values. save writes the size and the four edges to a text file in the
 * notes directory.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;

import org.geometerplus.fbreader.Paths;
import org.geometerplus.zlibrary.text.view.SelectionCursor;

public class QBView extends View {

	/**
	 * width and height are assigned before init because the default edges are computed from them.
	 */
	public QBView(Context c,int width, int height) {
		super(c);
		this.width = width;
		this.height = height;
		init();
		setLongClickable(true);
	}
	/**
	 * Edges in view pixels; all four at 0 makes init use the default fractions.
	 */
	public int left = 0;
	public int top = 0;
	public int right = 0;
	public int bottom = 0;
	
	/**
	 * Fill alpha of both handles: 0 while a handle is pressed, so only its outline shows, and 192
	 * otherwise.
	 */
	int handleAlpha = 192;
	
	public Paint paint;
	Canvas canvas;
	
	public int width = 0;
	public int height = 0;
	public int spacingX;
	public int spacingY;	
	public int spacing; 

	float scrollX = 0;
	float scrollY = 0;
	

	/**
	 * The path starts at the last vertex and visits every vertex, so it is closed without a
	 * separate close call. x and y must have the same, nonzero length.
	 */
	public void drawPolygon(int[] x, int[] y, Paint paint,Canvas canvas) {
		Path polygon = new Path();
		int last = x.length - 1;
		polygon.moveTo(x[last], y[last]);
		for (int i = 0; i <= last; i++) {
			polygon.lineTo(x[i], y[i]);
		}
		canvas.drawPath(polygon, paint);
	}
	
	
	private void drawTopHandle(Point corner, Canvas canvas) {
		if (corner == null)
			return;
		int width = SelectionCursor.getWidth();
		int height = SelectionCursor.getHeight();
		int ext = SelectionCursor.getAccent();
		// Pentagon with its tip at the corner and its body below. For corner (100,50), width 20,
		// height 30 and accent 10, the vertices are (100,50), (110,60), (110,90), (90,90) and
		// (90,60).
		int x[] = new int[] {
				corner.x, corner.x + width/2, corner.x + width/2, corner.x - width/2, corner.x - width/2 };
		int y[] = new int[] {
				corner.y, 
				corner.y + ext,
				corner.y + ext + height,
				corner.y + ext + height,
				corner.y + ext};
		// The pentagon is filled with near-white at handleAlpha, then outlined at full opacity, so
		// the outline stays visible while the fill is hidden.
		Paint p = new Paint();
		p.setColor(Color.argb(handleAlpha, 0xFE, 0xFE, 0xFE));
		drawPolygon(x, y, p, canvas);
		p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(0xFF424952);
		drawPolygon(x, y, p, canvas);
	}
	private void drawBottomHandle(Point corner, Canvas canvas) {
		if (corner == null)
			return;
		int width = SelectionCursor.getWidth();
		// Negating height and accent mirrors the top handle vertically, so this body sits above
		// the corner.
		int height = -SelectionCursor.getHeight();
		int ext = -SelectionCursor.getAccent();
		int x[] = new int[] {
				corner.x, corner.x + width/2, corner.x + width/2, corner.x - width/2, corner.x - width/2 };
		int y[] = new int[] {
				corner.y, 
				corner.y + ext,
				corner.y + ext + height,
				corner.y + ext + height,
				corner.y + ext};
		Paint p = new Paint();
		p.setColor(Color.argb(handleAlpha, 0xFE, 0xFE, 0xFE));
		drawPolygon(x, y, p, canvas);
		p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(0xFF424952);
		drawPolygon(x, y, p, canvas);
	}
	public boolean hitTopHandle(int x, int y, int cornerX, int cornerY) {
		int width = SelectionCursor.getWidth();

		// The hit zone is cornerX ± 3 cursor widths, from 2 widths above the corner down to the
		// bottom of the view. With width 20, that is x within 60 px and y ≥ cornerY - 40.
		int margin = 2 * width;
		return x >= cornerX - width - margin &&
				x <= cornerX + width + margin &&
				y >= cornerY - margin &&
				y <= getHeight();
	}

	public boolean hitBottomHandle(int x, int y, int cornerX, int cornerY) {
		int width = SelectionCursor.getWidth();
		// Mirror of the top zone: same x span, from the top of the view down to 2 widths below the
		// corner.
		int margin = 2 * width;
		return x >= cornerX - width - margin &&
				x <= cornerX + width + margin &&
				y <= cornerY + margin &&
				y >= 0;
	}

	public boolean save() {
				
		// A missing notes directory is created; mkdir makes only its last level.
		String path= Paths.notesDirectory();
		File file = new File(path);
		if(!file.exists())
			file.mkdir();
		
		// One file per id, replaced on each save: first line width,height, then
		// left,top,right,bottom, each ending in CRLF. Returns false when the file can't be opened.
		File saveFile = new File(path, MuPDFActivity.currentBook.getId()+"_qb.txt");
		
		if(saveFile.exists())
			saveFile.delete();
		try {
	
			PrintStream out=new PrintStream(saveFile);
			
			// Writes the size given to the constructor, not the measured view size.
			String ref = width+","+height+"\r\n";
			out.print(ref);
		
				out.print(left+","+top+","+right+","+bottom+"\r\n");
				out.flush();
			
			out.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public void init() {

		canvas = new Canvas();
		paint = new Paint();
		// Semi-transparent green, 3 px wide, stroke only.
		paint.setColor(0x7000ff00);	
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setAntiAlias(true);
		
		float[] dash = { 5.0f, 5.0f, 5.0f, 5.0f };
		// Dashes are 5 px on and 5 px off, with a phase of 1.
		DashPathEffect effect = new DashPathEffect(dash, 1);
		paint.setPathEffect( effect );
			
		if(left==0&&top==0&&right==0&&bottom==0)
		{
		// For 720x1280 the defaults are left 120, right 600, top 182 and bottom 1097.
		left = width/6;
		right=width *5/6;
		top = height /7;
		bottom = height *6/7;
		}
		
		// Any nonzero ReaderView.cropLeft then overrides the default or earlier values.
		if(ReaderView.cropLeft!=0)
		{
			left=ReaderView.cropLeft;
			top=ReaderView.cropTop;
			right= ReaderView.cropRight;
			bottom=ReaderView.cropBottom;
		}
	}



	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		// Each edge line spans the whole view, so the edges cross at the corners rather than
		// forming a closed box.
		canvas.drawLine(0, top, width, top,paint);
		canvas.drawLine(0, bottom, width, bottom,paint);
		canvas.drawLine(left, 0, left, height, paint);
		canvas.drawLine(right, 0, right, height, paint);
		
		drawTopHandle(new Point(left, top), canvas);
		drawBottomHandle(new Point(right,bottom), canvas);
	}
	/**
	 * Offsets taken at press time keep the grabbed corner at the same distance from the finger
	 * while it moves.
	 */
	int downX, downY;
	int dragX1, dragY1, dragX2, dragY2;
	/**
	 * -1 means no handle, 0 the top-left handle and 1 the bottom-right handle; only ACTION_DOWN
	 * changes it.
	 */
	int activeHandle = -1;
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (activeHandle == -1) { // no active handle
			} else if (activeHandle == 0) {
				left = (int)event.getX() + dragX1;
				top = (int)event.getY() + dragY1;
				// left and top are capped at a quarter of the size, and values of 0 or less become
				// 5. With width 720, left stays between 5 and 180.
				if(left>width/4)
					left=width/4;
				if(top>height/4)
					top=height/4;
				if(left<=0)
					left=5;
				if(top<=0)
					top=5;
			} else if (activeHandle == 1) {
				right = (int)event.getX() + dragX2;
				bottom = (int)event.getY() + dragY2;
				// right and bottom are kept at least three quarters of the size, and reaching the
				// size sets them to size - 5. With width 720, right stays between 540 and 715.
				if(right<width*3/4)
					right=width*3/4;
				if(bottom<height*3/4)
					bottom=height*3/4;
				if(right>=width)
					right=width-5;
				if(bottom>=height)
					bottom=height-5;
					
			}
			this.invalidate();
		}
		else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
			downX = (int)event.getX();
			downY = (int)event.getY();
			// The top handle is tested first, so where both zones overlap it wins.
			if (hitTopHandle(downX, downY, left, top)) {
				handleAlpha = 0;
				activeHandle = 0;
				dragX1 = left - downX;
				dragY1 = top - downY;
			} else if (hitBottomHandle(downX, downY, right, bottom)) {
				handleAlpha = 0;
				activeHandle = 1;
				dragX2 = right - downX;
				dragY2 = bottom - downY;
			} else {
				activeHandle = -1;
				handleAlpha = 192;
				
			}
			this.invalidate();
		}
		else {
			// Other actions such as up or cancel restore the handle fill but keep activeHandle
			// until the next press.
			handleAlpha = 192;
			this.invalidate();
		}
		// Every event is consumed, so views below never receive these touches.
		return true;
	}

}
