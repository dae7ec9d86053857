package org.geometerplus.zlibrary.core.network;

/**
 * A download that did not end with the whole file on disk.
 */
public class ZLNetworkException extends Exception {
	public ZLNetworkException(String message) {
		super(message);
	}

	public ZLNetworkException(String message, Throwable cause) {
		super(message, cause);
	}
}
