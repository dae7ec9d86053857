package org.geometerplus.fbreader.formats.encoding;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * Tells the charset of text bytes (with juniversalchardet). detect returns an index into
 * languages, which holds Java charset names; GBK when nothing is told. A single-byte guess (few
 * bytes draw one) is taken only when the bytes are neither strict UTF-8 nor strict GBK.
 */
public class LanguageDetector {
	public static final String[] languages = {
		"GBK", "UTF-8", "Big5", "UTF-16LE", "UTF-16BE", "UTF-32LE", "UTF-32BE",
		"windows-1252", "windows-1251", "windows-1253", "windows-1255",
		"ISO-8859-5", "ISO-8859-7", "ISO-8859-8", "KOI8-R", "IBM855", "IBM866", "x-MacCyrillic",
		"EUC-JP", "Shift_JIS", "ISO-2022-JP", "EUC-KR", "ISO-2022-KR", "x-EUC-TW", "TIS-620"
	};

	private final UniversalDetector myDetector = new UniversalDetector();
	private final ByteArrayOutputStream myData = new ByteArrayOutputStream();

	public int detect(byte[] data) {
		feed(data, 0, data.length);
		return finish();
	}

	/**
	 * Feeds more bytes; true once the charset is known.
	 */
	protected final boolean feed(byte[] data, int offset, int length) {
		myData.write(data, offset, length);
		myDetector.handleData(data, offset, length);
		return myDetector.isDone();
	}

	protected final int finish() {
		myDetector.dataEnd();
		int index = index(myDetector.getDetectedCharset());
		if (Charset.forName(languages[index]).newEncoder().maxBytesPerChar() == 1) {
			index = decodes("UTF-8") ? 1 : decodes("GBK") ? 0 : index;
		}
		myDetector.reset();
		myData.reset();
		return index;
	}

	private boolean decodes(String charset) {
		try {
			Charset.forName(charset).newDecoder().decode(ByteBuffer.wrap(myData.toByteArray()));
			return true;
		} catch (CharacterCodingException e) {
			return false;
		}
	}

	private static int index(String charset) {
		if (charset == null || "US-ASCII".equalsIgnoreCase(charset) || charset.toUpperCase().startsWith("GB") || charset.toUpperCase().startsWith("HZ") || "ISO-2022-CN".equalsIgnoreCase(charset)) {
			return 0;
		}
		if ("EUC-TW".equalsIgnoreCase(charset)) {
			charset = "x-EUC-TW";
		} else if ("MACCYRILLIC".equalsIgnoreCase(charset)) {
			charset = "x-MacCyrillic";
		} else if ("SHIFT_JIS".equalsIgnoreCase(charset)) {
			charset = "Shift_JIS";
		}
		for (int i = 0; i < languages.length; ++i) {
			if (languages[i].equalsIgnoreCase(charset)) {
				return i;
			}
		}
		return 0;
	}
}
