package org.chm;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tika.parser.microsoft.chm.ChmExtractor;
import org.apache.tika.parser.microsoft.chm.DirectoryListingEntry;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.formats.chm.ChmEntryName;
import org.geometerplus.fbreader.formats.chm.ChmTocNode;
import org.geometerplus.fbreader.formats.encoding.LanguageDetector;

/**
 * An open CHM archive: its pages, home file, .hhc contents and the cache folder the web view
 * reads extracted entries from. The archive itself is read by Tika's ChmExtractor.
 */
public class ChmBookFile {
	// archives larger than this are read one page (sub-file) at a time
	private static final long PAGED_SIZE = 10L * 1024 * 1024;

	public final List<ChmEntryName> entries = new ArrayList<ChmEntryName>();
	public final List<ChmEntry> flaggedItems = new ArrayList<ChmEntry>();
	public final Map<String, String> entryStatus = new HashMap<String, String>();
	public final ChmTocNode contentsRoot = new ChmTocNode();
	public final TOCTree tocTree = new TOCTree();
	public String homeFile = "";
	public String encoding = "";
	public int encodingState = -1;
	public boolean pagedMode;
	public boolean processing = false;
	public final String basePath;

	private final ChmExtractor extractor;
	private final Map<String, ChmEntry> allEntries = new HashMap<String, ChmEntry>();
	private final Map<String, String> titles = new HashMap<String, String>();
	private String tocFile = null;

	public ChmBookFile(String chmPath, String cacheDir) throws IOException {
		final File file = new File(chmPath);
		pagedMode = file.length() > PAGED_SIZE;
		basePath = cacheDir;
		final InputStream stream = new FileInputStream(file);
		try {
			extractor = new ChmExtractor(stream);
		} catch (Exception e) {
			throw new IOException("Not a CHM file: " + chmPath, e);
		} finally {
			stream.close();
		}
		for (DirectoryListingEntry listing : extractor.getChmDirList().getDirectoryListingEntryList()) {
			final ChmEntry entry = new ChmEntry(listing);
			allEntries.put(entry.path.toLowerCase(), entry);
			final String lower = entry.path.toLowerCase();
			if (lower.endsWith(".hhc") && tocFile == null) {
				tocFile = entry.path;
			}
			if (lower.endsWith(".htm") || lower.endsWith(".html") || lower.endsWith(".txt")) {
				final ChmEntryName name = new ChmEntryName(entry.path);
				name.entry = entry;
				entries.add(name);
			}
		}
		Collections.sort(entries, new Comparator<ChmEntryName>() {
			public int compare(ChmEntryName a, ChmEntryName b) {
				return a.encodedName.compareTo(b.encodedName);
			}
		});
		readSystemFile();
	}

	// #SYSTEM holds records {code, length, data}: 0 = contents file, 2 = default topic
	private void readSystemFile() throws IOException {
		final ChmEntry system = allEntries.get("/#system");
		if (system != null) {
			final byte[] data = read(system);
			int pos = 4;
			while (pos + 4 <= data.length) {
				final int code = (data[pos] & 0xff) | ((data[pos + 1] & 0xff) << 8);
				final int length = (data[pos + 2] & 0xff) | ((data[pos + 3] & 0xff) << 8);
				pos += 4;
				if (pos + length > data.length) {
					break;
				}
				int end = pos;
				while (end < pos + length && data[end] != 0) {
					++end;
				}
				final String value = "/" + new String(data, pos, end - pos, "ISO-8859-1");
				if (code == 0 && allEntries.containsKey(value.toLowerCase())) {
					tocFile = allEntries.get(value.toLowerCase()).path;
				} else if (code == 2 && allEntries.containsKey(value.toLowerCase())) {
					homeFile = allEntries.get(value.toLowerCase()).path;
				}
				pos += length;
			}
		}
		if (homeFile.length() == 0 && entries.size() > 0) {
			homeFile = entries.get(0).entry.path;
		}
	}

	private synchronized byte[] read(ChmEntry entry) throws IOException {
		try {
			// Tika's extractor returns nothing for names that start with "/#" (#SYSTEM), so those are
			// read under the name without the "/"
			final DirectoryListingEntry l = entry.listing;
			return extractor.extractChmEntry(!entry.path.startsWith("/#") ? l
				: new DirectoryListingEntry(l.getNameLength(), entry.path.substring(1), l.getEntryType(), l.getOffset(), l.getLength()));
		} catch (Exception e) {
			throw new IOException("Cannot read " + entry.path, e);
		}
	}

	private ChmEntry find(String path) {
		if (path == null) {
			return null;
		}
		path = path.replace('\\', '/');
		while (path.startsWith("//")) {
			path = path.substring(1);
		}
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		return allEntries.get(path.toLowerCase());
	}

	// the entry of a page name, where an empty or null name means the home file
	private ChmEntry findPage(String subFile) {
		return find(subFile == null || subFile.length() == 0 ? homeFile : subFile);
	}

	/**
	 * The entry's bytes, or null when the archive has no such entry.
	 */
	public InputStream openStream(String entryPath) throws IOException {
		final ChmEntry entry = find(entryPath);
		return entry != null ? new ByteArrayInputStream(read(entry)) : null;
	}

	public String detectEncoding() {
		try {
			final InputStream stream = openStream(tocFile != null ? tocFile : homeFile);
			if (stream != null) {
				final byte[] data = new byte[stream.available()];
				stream.read(data);
				return LanguageDetector.languages[new LanguageDetector().detect(data)];
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "gbk";
	}

	public void putTitle(String file, String title) {
		titles.put(file, title);
	}

	private static final Pattern TAG = Pattern.compile("<(/?)(\\w+)([^>]*)>");
	private static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");

	/**
	 * Reads the .hhc contents file into contentsRoot: UL nests, each text/sitemap OBJECT's Name and
	 * Local params become a node's title and url.
	 */
	public void loadToc(String encoding) throws IOException {
		final InputStream stream = openStream(tocFile);
		if (stream == null) {
			return;
		}
		final byte[] data = new byte[stream.available()];
		stream.read(data);
		final String text = new String(data, encoding);
		ChmTocNode parent = contentsRoot;
		ChmTocNode last = null;
		ChmTocNode node = null;
		final Matcher matcher = TAG.matcher(text);
		while (matcher.find()) {
			final boolean end = matcher.group(1).length() > 0;
			final String tag = matcher.group(2).toLowerCase();
			if (tag.equals("ul")) {
				if (!end && last != null) {
					parent = last;
				} else if (end && parent != contentsRoot) {
					last = parent;
					parent = parent.parent;
				}
			} else if (tag.equals("object")) {
				if (!end) {
					node = matcher.group(3).toLowerCase().indexOf("text/sitemap") != -1 ? new ChmTocNode() : null;
				} else if (node != null) {
					node.parent = parent;
					parent.children.add(node);
					last = node;
					node = null;
				}
			} else if (tag.equals("param") && node != null) {
				String name = null, value = null;
				final Matcher attr = ATTR.matcher(matcher.group(3));
				while (attr.find()) {
					if (attr.group(1).equalsIgnoreCase("name")) {
						name = attr.group(2);
					} else if (attr.group(1).equalsIgnoreCase("value")) {
						value = attr.group(2);
					}
				}
				if ("Name".equalsIgnoreCase(name) && value != null) {
					node.title = value;
				} else if ("Local".equalsIgnoreCase(name) && value != null) {
					node.url = value.startsWith("/") ? value.substring(1) : value;
				}
			}
		}
	}

	public synchronized void notifyLoaded() {
		notifyAll();
	}

	private int indexOf(String subFile) {
		final ChmEntry entry = findPage(subFile);
		for (int i = 0; entry != null && i < entries.size(); ++i) {
			if (entries.get(i).entry == entry) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The page before subFile (the home file when it is empty) in the archive's order, "" when there is none.
	 */
	public String getPreviousFile(String subFile) {
		final int index = indexOf(subFile);
		return index > 0 ? entries.get(index - 1).entry.path : "";
	}

	/**
	 * The page after subFile (the home file when it is empty) in the archive's order, "" when there is none.
	 */
	public String getNextFile(String subFile) {
		final int index = indexOf(subFile);
		return index != -1 && index + 1 < entries.size() ? entries.get(index + 1).entry.path : "";
	}

	/**
	 * The archive's default page; subFile when the archive has no page at all.
	 */
	public String getHomeFile(String subFile) throws IOException {
		return homeFile.length() > 0 ? homeFile : subFile;
	}

	private File cacheFile(ChmEntry entry) {
		return new File(basePath + entry.path);
	}

	private boolean extract(ChmEntry entry) throws IOException {
		final File file = cacheFile(entry);
		if (file.exists()) {
			return false;
		}
		file.getParentFile().mkdirs();
		final FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(read(entry));
		} finally {
			out.close();
		}
		return true;
	}

	/**
	 * The file URL the web view loads for a sub-file (the home file when it is empty), after the
	 * entry is written to the cache folder; "" when the archive has no such entry.
	 */
	public String getUrl(String subFile) throws IOException {
		final ChmEntry entry = findPage(subFile);
		if (entry == null) {
			return "";
		}
		extract(entry);
		return "file://" + cacheFile(entry).getPath();
	}

	/**
	 * The entry path a cache-folder URL stands for, or null for any other URL.
	 */
	public String getSubFile(String url) throws IOException {
		final String prefix = "file://" + new File(basePath).getPath();
		if (url == null || !url.startsWith(prefix + "/")) {
			return null;
		}
		String path = url.substring(prefix.length());
		if (path.indexOf('#') != -1) {
			path = path.substring(0, path.indexOf('#'));
		}
		if (path.indexOf('?') != -1) {
			path = path.substring(0, path.indexOf('?'));
		}
		path = path.replaceAll("%20", " ");
		final ChmEntry entry = find(path);
		return entry != null ? entry.path : path;
	}

	/**
	 * 0: not a URL of this book; 1: its entry is in the cache folder; 2: the entry was just written
	 * there (the page must be reloaded to show it); 9: the book has no such entry.
	 */
	public int getUrlStatus(String url) throws IOException {
		final String subFile = getSubFile(url);
		if (subFile == null) {
			return 0;
		}
		final ChmEntry entry = find(subFile);
		if (entry == null) {
			return 9;
		}
		return extract(entry) ? 2 : 1;
	}
}
