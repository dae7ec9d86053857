/*
 * Reads the catalogue at the network URL option on a worker thread, passing catalog.xml in the
 * cache directory as its file, and shows the entry titles on the UI thread. A tapped row is
 * downloaded and opened through BookDownloader, and this list stays open.
 */
package org.geometerplus.android.fbreader.network;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.download.DownloadManager;
import org.geometerplus.fbreader.download.UrlEntry;

/**
 * Lists the entries of the catalogue feed at the network URL option; a choice downloads the book and opens it.
 */
public class NetworkLibraryPrimaryActivity extends ListActivity {
	final List<UrlEntry> entries = new ArrayList<UrlEntry>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String url = org.geometerplus.fbreader.reader.ReaderApp.Instance().networkUrlOption.getValue();
		new Thread(new Runnable() {
			public void run() {
				List<UrlEntry> result = null;
				String error = null;
				try {
					result = DownloadManager.readCatalog(url, new File(Paths.cacheDirectory(), "catalog.xml"));
				} catch (Exception e) {
					// Any exception becomes a message naming the URL, and the list then stays
					// empty.
					error = "书库读取失败: " + url;
				}
				showEntries(result, error);
			}
		}).start();
	}

	private void showEntries(final List<UrlEntry> result, final String error) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (error != null || result.isEmpty()) {
					Toast.makeText(NetworkLibraryPrimaryActivity.this, error != null ? error : "书库是空的", Toast.LENGTH_LONG).show();
					return;
				}
				// Titles are built from entries in the same order, so a list position indexes
				// entries directly in onListItemClick.
				entries.addAll(result);
				final List<CharSequence> titles = new ArrayList<CharSequence>();
				for (UrlEntry entry : entries) {
					// An entry without a title shows its URL.
					titles.add(entry.title != null ? entry.title : entry.url);
				}
				setListAdapter(new ArrayAdapter<CharSequence>(NetworkLibraryPrimaryActivity.this, android.R.layout.simple_list_item_1, titles));
			}
		});
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		BookDownloader.downloadAndOpen(this, entries.get(position).url.toString(), false);
	}
}
