/*
 * Freehand drawing overlay. Each touch event adds a point both to a Path, drawn blue with rounded
 * corners, and to a fixed buffer of 20 strokes of 200 points. ACTION_UP closes the stroke. save
 * writes a size header and the externally supplied savedPaths, scaled from refWidth x refHeight.
 * It then writes the new strokes as they were drawn, one line per stroke, to a notes file named
 * from the book id and fileIndex.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.Paths;

public class SHView extends View {

	public SHView(Context c) {
		super(c);

		init();
		setLongClickable(true);
	}

	public Paint paint;
	Canvas canvas;

	public Path path;
	/**
	 * Slot for the next point in the current stroke.
	 */
	int pointCount;
	public int width = 0;
	public int height = 0;
	/**
	 * Number of finished strokes, which is also the index of the stroke being drawn.
	 */
	int strokeCount;
	/**
	 * Indexed [stroke][point][x or y]; an x of -1 ends a stroke early.
	 */
	int[][][] points;
	/**
	 * Lists of Point in refWidth x refHeight coordinates; they count toward the stroke limit and
	 * are rescaled in save.
	 */
	public List savedPaths;
	public int fileIndex;
	/**
	 * altWidth and altHeight replace the header size when ReaderView.useAltSize is set.
	 */
	public int altWidth;
	public int altHeight;
	public int refWidth;
	public int refHeight;

	/**
	 * Clears the new strokes and the drawn path; savedPaths is left as it is.
	 */
	public void init() {

		
		pointCount = 0;
		strokeCount = 0;
		points = new int[20][200][2];

		canvas = new Canvas();
		paint = new Paint();
		path = new Path();
		paint.setColor(0x700000FF);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setAntiAlias(true);
		// Rounds the corners of the polyline with a radius of 10 px.
		cornerEffect = new CornerPathEffect(10);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		paint.setPathEffect(cornerEffect);
		canvas.drawPath(path, paint);
	}

	/**
	 * Points of the stroke in progress; its first point clears the list.
	 */
	public List currentPoints = new ArrayList();
	private PathEffect cornerEffect;
	float lastX = 0;
	float lastY = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		int highlightPoints = 0;
		if (savedPaths != null)
			highlightPoints = savedPaths.size();
		// Saved paths plus new strokes reaching 20 shows a message and discards the new strokes
		// before this point is stored. For example, 5 saved paths and 15 strokes trigger it.
		if (highlightPoints + strokeCount >= 20) {
			Toast.makeText(getContext(), "笔画过于复杂,请重新输入", Toast.LENGTH_LONG)
					.show();
			init();
		}
		// Every event is stored, including down, move and up.
		points[strokeCount][pointCount][0] = (int) x;
		points[strokeCount][pointCount][1] = (int) y;

		// The first point of a stroke starts a new subpath, so separate strokes are not joined by
		// a line.
		if (pointCount == 0) {

			currentPoints.clear();
			currentPoints.add(new Point((int) x, (int) y));
			path.moveTo(x, y);
			lastX = x;
			lastY = y;

		} else {
			currentPoints.add(new Point((int) x, (int) y));
			path.lineTo(x, y);
			lastX = x;
			lastY = y;

		}
		pointCount++;
		// A full stroke buffer starts a new stroke
		if (pointCount >= 200) {
			// A stroke that fills all 200 slots gets no -1 marker; save's loop stops at 200
			// instead.
			pointCount = 0;
			strokeCount++;
			this.invalidate();

		} else {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// -1 marks the end of the stroke
				points[strokeCount][pointCount][0] = -1;
				points[strokeCount][pointCount][1] = -1;
				// The finished stroke stays in path, and the next event starts a new stroke.
				pointCount = 0;
				strokeCount++;
			}
			this.invalidate();
		}
		return true;
	}

	public boolean save() {

		// With no new strokes nothing is written, even if savedPaths has content.
		if (strokeCount <= 0)
			return false;
		String path = Paths.notesDirectory();

		File file = new File(path);
		if (!file.exists())
			file.mkdir();

		// One file per book id and fileIndex, replaced on each save.
		File saveFile = new File(path, MuPDFActivity.currentBook.getId() + "_"
				+ fileIndex + ".txt");

		if (saveFile.exists())
			saveFile.delete();
		try {

			PrintStream out = new PrintStream(saveFile);

			String ref = "";
			// Header size is altWidth,altHeight when ReaderView.useAltSize is set.
			if (ReaderView.useAltSize)
				ref = altWidth + "," + altHeight + "\r\n";
			else
				ref = width + "," + height + "\r\n";
			out.print(ref);
			if (savedPaths != null && savedPaths.size() > 0) {

				for (int j = 0; j < savedPaths.size(); j++) {
					List list = (List) savedPaths.get(j);
					for (int i = 0; i < list.size(); i++) {
						Point point = (Point) list.get(i);
						// Maps a point from the reference size to the current size. With refWidth
						// 360 and width 720, x 100 becomes 200.
						int x = (int) (point.x * ((float) width / refWidth));
						int y = (int) (point.y * ((float) height / refHeight));
						out.print(x + "," + y + ";");
					}
					// Each path ends as one line of "x,y;" pairs followed by CRLF.
					out.print("\r\n");

					out.flush();
				}
			}

			// New strokes are written in view coordinates without scaling, each until its -1
			// marker or 200 points.
			for (int i = 0; i < strokeCount; i++) {
				for (int j = 0; j < 200; j++) {
					if (points[i][j][0] == -1)
						break;
					int m = points[i][j][0];
					int n = points[i][j][1];

					out.print(m + ",");
					out.print(n + ";");
				}
				out.print("\r\n");
				out.flush();

			}

			out.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
