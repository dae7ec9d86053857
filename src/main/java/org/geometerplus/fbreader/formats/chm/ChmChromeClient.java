/*
 * Makes the activity's progress bar visible whenever a page's load progress is below 100. This
 * client only shows the bar and never hides it.
 */
package org.geometerplus.fbreader.formats.chm;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the activity's progress bar while a page loads.
 */
class ChmChromeClient extends WebChromeClient {
	final ChmWebViewActivity activity;

	ChmChromeClient(ChmWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		if (progress < 100) {
			activity.progressBar.setVisibility(View.VISIBLE);
		}
	}
}
