package org.geometerplus.zlibrary.core.util;

/**
 * Makes file names out of book titles.
 */
public abstract class FileNameUtil {
	private static final int MAX_LENGTH = 40;

	/**
	 * The title with every character that is not a letter or a digit replaced by '_', cut to 40
	 * characters; "_" for an empty or null title.
	 */
	public static String fromTitle(String title) {
		if (title == null || title.length() == 0) {
			return "_";
		}
		final StringBuilder name = new StringBuilder();
		for (int i = 0; i < title.length() && name.length() < MAX_LENGTH; ++i) {
			final char ch = title.charAt(i);
			name.append(Character.isLetterOrDigit(ch) ? ch : '_');
		}
		return name.toString();
	}
}
