package org.geometerplus.android.fbreader;

import android.app.ListActivity;
import android.os.Bundle;

/**
 * The "go back to" menu (action cancelMenu): one row per entry the intent carries; choosing a
 * row runs that entry and returns its index as the result code.
 */
public class CancelActivity extends ListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final CancelListAdapter adapter = new CancelListAdapter(this, getIntent());
		setListAdapter(adapter);
		getListView().setOnItemClickListener(adapter);
	}
}
