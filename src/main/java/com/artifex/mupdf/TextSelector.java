package com.artifex.mupdf;

import android.graphics.RectF;

import java.util.ArrayList;

abstract class TextSelector
{
	private final RectF b;
	private final TextWord[][] a;

	public TextSelector(TextWord[][] wordGrid, RectF selection)
	{
		this.a = wordGrid;
		this.b = selection;
	}

	// Called before the words of a line are passed in.
	protected abstract void a();

	// Receives the start x, end x and the vertical centres of the first and last selected lines.
	protected abstract void a(float left, float right, float top, float bottom);

	// Called for each selected word of the current line.
	protected abstract void a(TextWord word);

	// Returns the bounds of the line just processed, or null.
	protected abstract RectF b();

	public void c()
	{
		if ((this.a == null) || (this.b == null)) {
			return;
		}
		ArrayList<TextWord[]> lineList = new ArrayList();
		for (TextWord[] line : this.a) {
			if ((line[0].bottom > this.b.top) && (line[0].top < this.b.bottom)) {
				lineList.add(line);
			}
		}
		float startLeft = -1.0F;
		float endRight = -1.0F;
		float startMid = -1.0F;
		float endMid = -1.0F;
		for (TextWord[] line : lineList)
		{
			boolean beginOutside = line[0].top < this.b.top;
			boolean endOutside = line[0].bottom > this.b.bottom;

			float startX = Float.NEGATIVE_INFINITY;
			float endX = Float.POSITIVE_INFINITY;
			if ((beginOutside) && (endOutside))
			{
				startX = Math.min(this.b.left, this.b.right);
				endX = Math.max(this.b.left, this.b.right);
			}
			else if (beginOutside)
			{
				startX = this.b.left;
			}
			else if (endOutside)
			{
				endX = this.b.right;
			}
			a();
			for (TextWord word : line) {
				if ((word.right > startX) && (word.left < endX)) {
					a(word);
				}
			}
			RectF bounds = b();
			if (bounds != null)
			{
				float mid = (bounds.top + bounds.bottom) / 2.0F;
				if ((startMid > mid) || (startMid == -1.0F))
				{
					startMid = mid;
					startLeft = bounds.left;
				}
				if ((endMid < mid) || (endMid == -1.0F))
				{
					endMid = mid;
					endRight = bounds.right;
				}
			}
		}
		if ((startLeft != -1.0F) || (endRight != -1.0F) || (startMid != -1.0F) || (endMid != -1.0F)) {
			a(startLeft, endRight, startMid, endMid);
		}
	}
}
