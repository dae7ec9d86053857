/*
 * Fills a list from numbered extras on the launching intent: listSize gives the row count, and
 * titleN and summaryN give each row's text. Tapping a row saves the reading position and runs the
 * reader's cancel action at that index. If that action returns true, the library action runs as
 * well. The index then becomes the activity's result and the activity finishes.
 */
package org.geometerplus.android.fbreader;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.geometerplus.fbreader.reader.ReaderApp;
import org.geometerplus.zlibrary.core.application.Application;
import org.geometerplus.zlibrary.ui.androidfly.R;

class CancelListAdapter extends BaseAdapter  implements AdapterView.OnItemClickListener {
	final Intent intent;
	final CancelActivity activity;

	CancelListAdapter(CancelActivity cancelactivity, Intent intent1) {
		super();

		activity = cancelactivity;
		intent = intent1;
	}

	public final Integer boxPosition(int i) {
		return Integer.valueOf(i);
	}

	public final int getCount() {
		// Zero when the extra is missing, which gives an empty list.
		return intent.getIntExtra("listSize", 0);
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		View itemView = view;
		if (itemView == null)
			itemView = LayoutInflater.from(viewgroup.getContext()).inflate(
					R.layout.cancel_item, viewgroup, false);
		TextView titleView = (TextView) itemView
				.findViewById(R.id.cancel_item_title);
		TextView summaryView = (TextView) itemView
				.findViewById(R.id.cancel_item_summary);
		// Row 2 reads the extras title2 and summary2; a missing key yields null.
		String title = intent.getStringExtra((new StringBuilder("title"))
				.append(i).toString());
		String summary = intent.getStringExtra((new StringBuilder("summary"))
				.append(i).toString());
		titleView.setText(title);
		// With a summary, the title wraps its content above it; without one, the summary is gone
		// and the title fills the row.
		if (summary != null) {
			summaryView.setVisibility(View.VISIBLE);
			summaryView.setText(summary);
			titleView
					.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			summaryView.setVisibility(View.GONE);
			titleView
					.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return itemView;
	}

	public Object getItem(int i) {
		return boxPosition(i);
	}

	public final long getItemId(int i) {
		return i;
	}

	public final void onItemClick(AdapterView<?> adapterview, View view,
			int i, long l) {

		ReaderApp fbreader = (ReaderApp) Application.Instance();
		fbreader.storePosition();
		// getItemId returns the position, so the id l is the row index and picks the matching
		// entry of getCancelActions.
		if (fbreader.runCancelAction(fbreader.getCancelActions().get((int) l)))
			fbreader.runAction("library", new Object[0]);
		// The result code is the chosen row's index.
		activity.setResult((int) l);
		activity.finish();
	}
}
