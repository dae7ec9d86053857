/*
 * Downloads a url over HTTP into a local file, through one shared instance made on the first
 * instance() call.
 */
package org.geometerplus.zlibrary.core.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkManager {
	private static NetworkManager ourInstance;

	public static NetworkManager instance() {
		if (ourInstance == null) {
			ourInstance = new NetworkManager();
		}
		return ourInstance;
	}

	/**
	 * Writes the body of a 200 answer to outFile; on any failure the partly written file is removed.
	 */
	public void downloadToFile(String url, File outFile) throws ZLNetworkException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection)new URL(url).openConnection();
			// Timeouts are in milliseconds: 15 s to connect and 30 s between reads.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// This is not an IOException, so it skips the catch below; no file has been
				// written yet.
				throw new ZLNetworkException(url + ": " + connection.getResponseCode());
			}
			final File parent = outFile.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			final InputStream in = connection.getInputStream();
			try {
				final OutputStream out = new FileOutputStream(outFile);
				try {
					final byte[] buffer = new byte[8192];
					for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
						out.write(buffer, 0, n);
					}
				} finally {
					// The file is closed before the network stream, and the connection is dropped
					// last in the outer finally.
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// Removes a partly written file so no truncated download is left behind.
			outFile.delete();
			throw new ZLNetworkException(url + ": " + e.getMessage(), e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
