/*
 * Scans a whole HTML text in memory and reports it to a ZLHtmlReader in document order. Each entry
 * point first reads the stream fully with readAll. parse then walks the chars, cutting out tags,
 * comments and script or style bodies, and passes the text between them to text, which splits off
 * entity references; attributes parses the inside of a start tag.
 */
package org.geometerplus.zlibrary.core.html;

import java.io.IOException;
import java.io.Reader;

/**
 * A forgiving HTML scanner: tags, text, entities, comments and script/style text are handed to a
 * ZLHtmlReader.
 */
public abstract class ZLHtmlProcessor {
	/**
	 * Reads the tags and text without the document start/end callbacks.
	 */
	public static boolean read(ZLHtmlReader reader, Reader stream) {
		final char[] data = readAll(stream);
		// A read failure yields false before any callback runs.
		if (data == null) {
			return false;
		}
		parse(reader, data);
		return true;
	}

	/**
	 * Reads a whole document: start, tags and text, end.
	 */
	public static boolean readDocument(ZLHtmlReader reader, Reader stream) {
		final char[] data = readAll(stream);
		if (data == null) {
			return false;
		}
		reader.startDocumentHandler();
		parse(reader, data);
		reader.endDocumentHandler();
		return true;
	}

	/**
	 * Reads a plain text file: all of it is character data.
	 */
	public static boolean readText(ZLHtmlReader reader, Reader stream) {
		final char[] data = readAll(stream);
		if (data == null) {
			return false;
		}
		reader.characterDataHandler(data, 0, data.length);
		return true;
	}

	private static char[] readAll(Reader stream) {
		final StringBuilder text = new StringBuilder();
		final char[] buffer = new char[8192];
		try {
			// Chars are gathered in 8192-char chunks until read returns no more.
			for (int count; (count = stream.read(buffer)) > 0; ) {
				text.append(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		final char[] data = new char[text.length()];
		text.getChars(0, data.length, data, 0);
		return data;
	}

	/**
	 * Case-insensitive search, so "</SCRIPT" finds "</script"; -1 when the text does not occur at
	 * or after from.
	 */
	private static int indexOf(char[] data, String what, int from) {
		final int last = data.length - what.length();
		for (int i = from; i <= last; ++i) {
			if (new String(data, i, what.length()).equalsIgnoreCase(what)) {
				return i;
			}
		}
		return -1;
	}

	private static void text(ZLHtmlReader reader, char[] data, int start, int end) {
		int from = start;
		for (int i = start; i < end; ++i) {
			if (data[i] == '&') {
				int semicolon = i + 1;
				// An entity name is up to 11 letters, digits or '#'; "&amp;" reports "amp", while
				// an '&' with no closing ';' stays in the text.
				while (semicolon < end && semicolon - i < 12 && (Character.isLetterOrDigit(data[semicolon]) || data[semicolon] == '#')) {
					++semicolon;
				}
				if (semicolon < end && data[semicolon] == ';' && semicolon > i + 1) {
					if (i > from) {
						reader.characterDataHandler(data, from, i - from);
					}
					reader.entityDataHandler(new String(data, i + 1, semicolon - i - 1));
					from = semicolon + 1;
					i = semicolon;
				}
			}
		}
		if (end > from) {
			reader.characterDataHandler(data, from, end - from);
		}
	}

	private static void parse(ZLHtmlReader reader, char[] data) {
		int textStart = 0;
		int i = 0;
		while (i < data.length) {
			if (data[i] != '<' || i + 1 >= data.length) {
				++i;
				continue;
			}
			final char next = data[i + 1];
			// A '<' not followed by a letter, '/', '!' or '?', as in "a < b", is plain text.
			if (next != '/' && next != '!' && next != '?' && !Character.isLetter(next)) {
				++i;
				continue;
			}
			text(reader, data, textStart, i);
			int end;
			// A comment is dropped up to "-->"; without one, the rest of the data is dropped.
			if (next == '!' && indexOf(data, "<!--", i) == i) {
				end = indexOf(data, "-->", i + 4);
				i = end == -1 ? data.length : end + 3;
				textStart = i;
				continue;
			}
			end = i + 1;
			char quote = 0;
			// A '>' inside a quoted attribute value does not end the tag; an unclosed tag runs to
			// the end of the data.
			while (end < data.length && (quote != 0 || data[end] != '>')) {
				if (quote == 0 && (data[end] == '"' || data[end] == '\'')) {
					quote = data[end];
				} else if (data[end] == quote) {
					quote = 0;
				}
				++end;
			}
			final String tag = new String(data, i + 1, Math.min(end, data.length) - i - 1);
			i = end + 1;
			textStart = i;
			// Declarations such as <!DOCTYPE> and processing instructions get no callback.
			if (next == '!' || next == '?') {
				continue;
			}
			if (next == '/') {
				reader.endElementHandler(tag.substring(1).trim().toLowerCase());
				continue;
			}
			int nameEnd = 0;
			while (nameEnd < tag.length() && !Character.isWhitespace(tag.charAt(nameEnd)) && tag.charAt(nameEnd) != '/') {
				++nameEnd;
			}
			final String name = tag.substring(0, nameEnd).toLowerCase();
			// The offset works out to i, the index of the tag's '<'.
			reader.startElementHandler(name, textStart - tag.length() - 2, attributes(tag.substring(nameEnd)));
			// For "<br/>" the name is "br" and the end event follows at once.
			if (tag.endsWith("/")) {
				reader.endElementHandler(name);
			} else if (name.equals("script") || name.equals("style")) {
				// Script and style bodies are passed raw, with no tag or entity scanning, up to
				// the closing tag (found case-insensitively) or to the end; i stays on that '<' so
				// the closing tag is parsed next.
				int close = indexOf(data, "</" + name, i);
				if (close == -1) {
					close = data.length;
				}
				if (close > i) {
					reader.scriptDataHandler(data, i, close - i);
				}
				i = close;
				textStart = i;
			}
		}
		text(reader, data, textStart, data.length);
	}

	private static ZLHtmlAttributeMap attributes(String text) {
		final ZLHtmlAttributeMap map = new ZLHtmlAttributeMap();
		final int length = text.length();
		int i = 0;
		while (i < length) {
			// Each round reads a name, an optional '=' and a value that is quoted (to the matching
			// quote, or the end if unclosed) or runs to whitespace; e.g. ` href="a b" checked`
			// gives href "a b" and checked "". Empty names are dropped.
			while (i < length && (Character.isWhitespace(text.charAt(i)) || text.charAt(i) == '/')) {
				++i;
			}
			final int nameStart = i;
			while (i < length && text.charAt(i) != '=' && !Character.isWhitespace(text.charAt(i)) && text.charAt(i) != '/') {
				++i;
			}
			final String name = text.substring(nameStart, i);
			while (i < length && Character.isWhitespace(text.charAt(i))) {
				++i;
			}
			String value = "";
			if (i < length && text.charAt(i) == '=') {
				++i;
				while (i < length && Character.isWhitespace(text.charAt(i))) {
					++i;
				}
				if (i < length && (text.charAt(i) == '"' || text.charAt(i) == '\'')) {
					final int close = text.indexOf(text.charAt(i), i + 1);
					final int valueEnd = close == -1 ? length : close;
					value = text.substring(i + 1, valueEnd);
					i = valueEnd + 1;
				} else {
					final int valueStart = i;
					while (i < length && !Character.isWhitespace(text.charAt(i))) {
						++i;
					}
					value = text.substring(valueStart, i);
				}
			}
			if (name.length() > 0) {
				map.put(name, value);
			}
		}
		return map;
	}
}
