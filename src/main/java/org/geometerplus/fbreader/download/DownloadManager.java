package org.geometerplus.fbreader.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.geometerplus.zlibrary.core.network.NetworkManager;
import org.geometerplus.zlibrary.core.network.ZLNetworkException;

/**
 * One download of url into filePath; DownloadTask does the work.
 */
public class DownloadManager {
	private final String url;
	private final String filePath;
	volatile boolean downloading;

	public DownloadManager(String url, String filePath) {
		this.url = url;
		this.filePath = filePath;
	}

	public String getUrl() {
		return url;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Downloads on the calling thread; true when the file is there afterwards.
	 */
	public boolean download() {
		downloading = true;
		new DownloadTask(this).run();
		return new File(filePath).exists();
	}

	/**
	 * Fetches the Atom catalogue at url (through tmpFile) and returns its entries.
	 */
	public static List<UrlEntry> readCatalog(String url, File tmpFile) throws ZLNetworkException, IOException {
		NetworkManager.instance().downloadToFile(url, tmpFile);
		final UrlCollector collector = new UrlCollector();
		final InputStream stream = new FileInputStream(tmpFile);
		try {
			collector.read(stream, url);
		} finally {
			stream.close();
			tmpFile.delete();
		}
		return collector.entries;
	}
}
