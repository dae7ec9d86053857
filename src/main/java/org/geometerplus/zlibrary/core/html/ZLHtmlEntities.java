/*
 * Builds a table from entity name to its character by scanning DTD-style declaration strings with
 * a regular expression; xhtmlDTDs hands out the built-in declarations for getEntityMap to read.
 */
package org.geometerplus.zlibrary.core.html;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Named HTML entities. The declarations are kept in DTD form; getEntityMap reads them.
 */
public abstract class ZLHtmlEntities {
	private static final String[] DTDS = {
		"<!ENTITY nbsp \"&#160;\"> <!ENTITY copy \"&#169;\"> <!ENTITY reg \"&#174;\"> <!ENTITY deg \"&#176;\">"
			+ " <!ENTITY middot \"&#183;\"> <!ENTITY laquo \"&#171;\"> <!ENTITY raquo \"&#187;\"> <!ENTITY times \"&#215;\">",
		"<!ENTITY quot \"&#34;\"> <!ENTITY amp \"&#38;\"> <!ENTITY lt \"&#60;\"> <!ENTITY gt \"&#62;\"> <!ENTITY apos \"&#39;\">"
			+ " <!ENTITY ndash \"&#8211;\"> <!ENTITY mdash \"&#8212;\"> <!ENTITY lsquo \"&#8216;\"> <!ENTITY rsquo \"&#8217;\">"
			+ " <!ENTITY ldquo \"&#8220;\"> <!ENTITY rdquo \"&#8221;\"> <!ENTITY hellip \"&#8230;\"> <!ENTITY emsp \"&#8195;\">",
	};
	/**
	 * Matches only decimal references in double quotes; declarations with hex or named replacement
	 * text are passed over.
	 */
	private static final Pattern ENTITY = Pattern.compile("<!ENTITY\\s+(\\w+)\\s+\"&#(\\d+);\"\\s*>");

	public static List<String> xhtmlDTDs() {
		return Arrays.asList(DTDS);
	}

	public static Map<String, char[]> getEntityMap(List<String> dtds) {
		final Map<String, char[]> map = new HashMap<String, char[]>();
		for (String dtd : dtds) {
			final Matcher matcher = ENTITY.matcher(dtd);
			while (matcher.find()) {
				// E.g. <!ENTITY amp "&#38;"> maps "amp" to a one-char array holding code 38; a
				// name seen again in a later declaration replaces the earlier entry.
				map.put(matcher.group(1), new char[] { (char) Integer.parseInt(matcher.group(2)) });
			}
		}
		return map;
	}
}
