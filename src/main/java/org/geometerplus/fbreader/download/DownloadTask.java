/*
 * Downloads the manager's URL to its file path through NetworkManager. Network errors are only
 * printed, and the finally block clears the manager's downloading flag whether the download
 * succeeded or failed.
 */
package org.geometerplus.fbreader.download;

import java.io.File;

import org.geometerplus.zlibrary.core.network.NetworkManager;
import org.geometerplus.zlibrary.core.network.ZLNetworkException;

class DownloadTask implements Runnable {

	final DownloadManager manager;

	DownloadTask(DownloadManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		try {
			NetworkManager.instance().downloadToFile(manager.getUrl(), new File(manager.getFilePath()));
		} catch (ZLNetworkException e) {
			e.printStackTrace();
		} finally {
			manager.downloading = false;
		}
	}
}
