package com.artifex.mupdf;

import android.graphics.RectF;

import java.util.ArrayList;

abstract class TextSelector
{
	private final RectF selection;
	private final TextWord[][] words;

	public TextSelector(TextWord[][] wordGrid, RectF selection)
	{
		this.words = wordGrid;
		this.selection = selection;
	}

	// Called before the words of a line are passed in.
	protected abstract void onStartLine();

	// Receives the start x, end x and the vertical centres of the first and last selected lines.
	protected abstract void onSelectionBounds(float left, float right, float top, float bottom);

	// Called for each selected word of the current line.
	protected abstract void onWord(TextWord word);

	// Returns the bounds of the line just processed, or null.
	protected abstract RectF onEndLine();

	public void select()
	{
		if ((this.words == null) || (this.selection == null)) {
			return;
		}
		ArrayList<TextWord[]> lineList = new ArrayList();
		for (TextWord[] line : this.words) {
			if ((line[0].bottom > this.selection.top) && (line[0].top < this.selection.bottom)) {
				lineList.add(line);
			}
		}
		float startLeft = -1.0F;
		float endRight = -1.0F;
		float startMid = -1.0F;
		float endMid = -1.0F;
		for (TextWord[] line : lineList)
		{
			boolean beginOutside = line[0].top < this.selection.top;
			boolean endOutside = line[0].bottom > this.selection.bottom;

			float startX = Float.NEGATIVE_INFINITY;
			float endX = Float.POSITIVE_INFINITY;
			if ((beginOutside) && (endOutside))
			{
				startX = Math.min(this.selection.left, this.selection.right);
				endX = Math.max(this.selection.left, this.selection.right);
			}
			else if (beginOutside)
			{
				startX = this.selection.left;
			}
			else if (endOutside)
			{
				endX = this.selection.right;
			}
			onStartLine();
			for (TextWord word : line) {
				if ((word.right > startX) && (word.left < endX)) {
					onWord(word);
				}
			}
			RectF bounds = onEndLine();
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
			onSelectionBounds(startLeft, endRight, startMid, endMid);
		}
	}
}
