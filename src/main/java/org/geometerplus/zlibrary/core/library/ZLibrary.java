package org.geometerplus.zlibrary.core.library;

/**
 * Platform library of the process (one instance, made by the Android application).
 */
public abstract class ZLibrary {
	private static ZLibrary ourImplementation;

	public static ZLibrary Instance() {
		return ourImplementation;
	}

	protected ZLibrary() {
		ourImplementation = this;
	}

	public abstract boolean supportsAllOrientations();
}
