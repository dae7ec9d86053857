package org.geometerplus.fbreader.formats.txt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.geometerplus.fbreader.formats.encoding.LanguageDetector;

/**
 * Tells the charset of a text file from its first megabyte. detect returns an index into
 * ENCODINGS; GBK (0) when the file cannot be read or nothing is told.
 */
public class EncodingDetector extends LanguageDetector {
	public static final String[] ENCODINGS = languages;

	public int detect(File file) {
		try {
			final InputStream stream = new FileInputStream(file);
			try {
				final byte[] buffer = new byte[8192];
				int total = 0;
				for (int count; total < 1024 * 1024 && (count = stream.read(buffer)) > 0; total += count) {
					if (feed(buffer, 0, count)) {
						break;
					}
				}
			} finally {
				stream.close();
			}
		} catch (IOException e) {
		}
		return finish();
	}
}
