/*
 * Adapter that supplies one MuPDFReflowView per page of the core. A new view is sized from the
 * parent when it is created, and a recycled view keeps its original size. Either way the view is
 * told to load the requested page.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MuPDFReflowAdapter extends BaseAdapter {
	private MuPDFCore core;
	private Context context;

	public MuPDFReflowAdapter(Context c, MuPDFCore core) {
		this.context = c;
		this.core = core;
	}

	public int getCount() {
		return core.countPages();
	}

	public Object getItem(int position) {
		// Items and ids are not used; each position is only a page index for the view.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MuPDFReflowView view = (MuPDFReflowView)convertView;
		if (view == null)
		{
			int w, h;
			// In landscape the height is stretched by the aspect ratio. A 1280x720 parent gives
			// 1280 * (1280/720) = 2275. A portrait parent gives its own size.
			if (parent.getWidth() > parent.getHeight()) {
				w = parent.getWidth();
				h = (int)(parent.getWidth() * (1f * parent.getWidth() / parent.getHeight()));
			} else {
				w = parent.getWidth();
				h = parent.getHeight();
			}
			
			Point size = new Point(w, h);
			view = new MuPDFReflowView(context, core, size);
		}
		// Called for new and recycled views alike, so every call starts an async load of this page
		// with a zero offset.
		view.load(position, new PointF());
		return view;
	}
}
