package org.geometerplus.fbreader;

import java.io.File;

import android.content.Context;

import org.geometerplus.zlibrary.core.util.AppContext;

/**
 * The app's folders. They live under the application's files folder. Each folder is made when asked for.
 */
public abstract class Paths {
	private static String home() {
		final Context context = AppContext.get();
		if (context != null) {
			return context.getFilesDir().getPath();
		}
		return System.getProperty("java.io.tmpdir") + "/flybook";
	}

	private static String directory(String name) {
		final File dir = new File(home(), name);
		dir.mkdirs();
		return dir.getPath();
	}

	/**
	 * Folder of the cached book models.
	 */
	public static String cacheDirectory() {
		return directory("cache");
	}

	/**
	 * Where earlier versions kept the cache; it is not made when missing.
	 */
	public static String oldCacheDirectory() {
		return new File(home(), ".FBReader").getPath();
	}

	/**
	 * Ends every cache file name.
	 */
	public static String cacheFileSuffix() {
		return ".fly";
	}

	/**
	 * Folder of the shelf's cover pictures.
	 */
	public static String coverDirectory() {
		return directory("covers");
	}

	/**
	 * Folder of the books the app stores itself.
	 */
	public static String booksDirectory() {
		return directory("Books");
	}

	/**
	 * Folder of the PDF screen's notes (crop rectangle, strokes).
	 */
	public static String notesDirectory() {
		return directory("notes");
	}
}
