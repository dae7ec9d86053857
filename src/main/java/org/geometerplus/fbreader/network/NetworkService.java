package org.geometerplus.fbreader.network;

/**
 * The one network service of the reader; links in a book's text go out through it.
 */
public class NetworkService {
	private static NetworkService ourInstance;

	public static NetworkService getInstance() {
		if (ourInstance == null) {
			ourInstance = new NetworkService();
		}
		return ourInstance;
	}
}
