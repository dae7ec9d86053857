// Stand-in for MuPDF's viewer class MuPDFPageAdapter: gives the reader view one PageView per page.
package com.artifex.mupdf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MuPDFPageAdapter extends BaseAdapter {
	private final Context context;
	private final MuPDFCore core;

	public MuPDFPageAdapter(Context c, MuPDFCore core) {
		this.context = c;
		this.core = core;
	}

	public int getCount() {
		return core.countPages();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// setPage reads the page size at once; MuPDF's adapter gets unknown page sizes in a
		// background task.
		final PageView view = convertView != null ? (PageView)convertView : new PageView(context, core);
		view.setPage(position);
		return view;
	}
}
