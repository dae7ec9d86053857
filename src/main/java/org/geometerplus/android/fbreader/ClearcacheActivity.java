package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;

import org.geometerplus.zlibrary.ui.androidfly.R;

/**
 * One button that empties the cache folder (ClearCacheClickListener) and goes back to the reader.
 */
public class ClearcacheActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clearcache);
		findViewById(R.id.clearcache_button).setOnClickListener(new ClearCacheClickListener(this));
	}

	/**
	 * Deletes everything below path; the folder itself stays for the next cache files.
	 */
	void deleteDirectory(String path) {
		final File[] files = new File(path).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDirectory(file.getPath());
				}
				file.delete();
			}
		}
	}
}
