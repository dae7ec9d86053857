/*
 * Accepts only http or https links whose last path segment ends in a known book extension, then
 * downloads the file into the books directory on a worker thread. When the download reports
 * success, it opens the saved file in Flybook; otherwise it shows a toast with the URL. The finish
 * flag decides whether the calling activity closes afterwards.
 */
package org.geometerplus.android.fbreader.network;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.util.List;

import org.geometerplus.android.fbreader.Flybook;
import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.download.DownloadManager;

/**
 * Downloads the book a link points at into the books folder and opens it in the reader.
 */
public class BookDownloader extends Activity {
	private static final String[] BOOK_EXTENSIONS = { ".txt", ".fb2", ".epub", ".pdb", ".umd", ".chm", ".docx", ".pdf" };

	public static boolean acceptsUri(Uri uri) {
		final List<String> path = uri.getPathSegments();
		if (path == null || path.isEmpty() || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
			return false;
		}
		// The segment is lowercased before matching, so a last segment Novel.EPUB ends with .epub
		// and is accepted.
		final String fileName = path.get(path.size() - 1).toLowerCase();
		for (String extension : BOOK_EXTENSIONS) {
			if (fileName.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Uri uri = getIntent().getData();
		if (uri == null || !acceptsUri(uri)) {
			finish();
			return;
		}
		downloadAndOpen(this, uri.toString(), true);
	}

	/**
	 * Runs the download off the UI thread, then opens the file in the reader (or tells the failure).
	 */
	static void downloadAndOpen(final Activity activity, final String url, final boolean finish) {
		final String name = Uri.parse(url).getLastPathSegment();
		// The file takes the link's last path segment as its name, or book when the link has none.
		final DownloadManager manager = new DownloadManager(url, Paths.booksDirectory() + "/" + (name != null ? name : "book"));
		Toast.makeText(activity, "正在下载…", Toast.LENGTH_SHORT).show();
		new Thread(new Runnable() {
			public void run() {
				final boolean done = manager.download();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (done) {
							activity.startActivity(new Intent(activity.getApplicationContext(), Flybook.class)
								.setAction(Intent.ACTION_VIEW)
								.putExtra("BookPath", manager.getFilePath())
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						} else {
							Toast.makeText(activity, "下载失败: " + url, Toast.LENGTH_LONG).show();
						}
						// This activity passes true because it never sets a screen of its own; the
						// catalogue list passes false, so it stays open.
						if (finish) {
							activity.finish();
						}
					}
				});
			}
		}).start();
	}
}
