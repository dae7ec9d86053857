package org.geometerplus.android.fbreader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import org.geometerplus.fbreader.network.NetworkService;

/**
 * Opens an external link off the UI thread: the url becomes the intent's data, then the
 * browser (open) or the book downloader is started.
 */
class OpenLinkRunnable implements Runnable {
	final HyperlinkAction action;
	private final String url;
	private final NetworkService service;
	private final Intent intent;
	private final boolean open;

	OpenLinkRunnable(HyperlinkAction action, String url, NetworkService service, Intent intent, boolean open) {
		this.action = action;
		this.url = url;
		this.service = service;
		this.intent = intent;
		this.open = open;
	}

	public void run() {
		intent.setData(Uri.parse(url));
		try {
			action.flybook.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			action.flybook.runOnUiThread(new MessageRunnable(action, open ? "没有可以打开链接的程序" : "无法下载该书"));
		}
	}
}
