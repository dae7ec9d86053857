/*
 * Reads an ePub through the HTML reader by overriding readFiles. container.xml leads to the OPF.
 * Its items map ids to zip paths, and its spine gives the order in which the documents are fed to
 * readHtml. The paragraph count at each file's start is recorded and then used to place the
 * entries of the NCX or nav contents. Those entries replace the headings collected from the text.
 * The zip is open only while readFiles runs.
 */
package org.geometerplus.fbreader.formats.oeb;

import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.formats.chm.ChmTocNode;
import org.geometerplus.fbreader.formats.html.HtmlBookReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an ePub: META-INF/container.xml names the OPF, whose spine lists the HTML files read in
 * order; the NCX (or the EPUB 3 nav) gives the contents.
 */
class OEBBookReader extends HtmlBookReader {
	/**
	 * Open only while readPackage runs; readFiles closes it afterwards.
	 */
	private ZipFile zip;
	// first paragraph of each spine file
	private final HashMap<String, Integer> fileStarts = new HashMap<String, Integer>();

	OEBBookReader(BookModel model) {
		super(model);
	}

	@Override
	protected boolean readFiles() {
		try {
			zip = new ZipFile(bookModel.Book.File.getPath());
			try {
				return readPackage();
			} finally {
				zip.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing container, OPF or parse error, makes the read return
			// false.
			return false;
		}
	}

	private XmlPullParser parser(String path) throws IOException, XmlPullParserException {
		final ZipEntry entry = zip.getEntry(path);
		// A missing entry ends the whole read through readFiles' catch.
		if (entry == null) {
			throw new IOException("No " + path + " in the ePub");
		}
		final XmlPullParser parser = Xml.newPullParser();
		// A null encoding lets the parser take the charset from the document itself.
		parser.setInput(zip.getInputStream(entry), null);
		return parser;
	}

	/**
	 * Turns an href relative to a zip path into a zip path and drops any fragment. For example,
	 * base "OEBPS/Text/ch1.xhtml" with "../Images/a.jpg" splits into OEBPS, Text, .., Images,
	 * a.jpg, and gives "OEBPS/Images/a.jpg". A ".." at the top is ignored, and only "%20" is
	 * decoded.
	 */
	private static String resolve(String base, String href) {
		if (href.indexOf('#') != -1) {
			href = href.substring(0, href.indexOf('#'));
		}
		final ArrayList<String> parts = new ArrayList<String>();
		for (String part : (base.substring(0, base.lastIndexOf('/') + 1) + href.replace("%20", " ")).split("/")) {
			if (part.equals("..") && parts.size() > 0) {
				parts.remove(parts.size() - 1);
			} else if (part.length() > 0 && !part.equals(".")) {
				parts.add(part);
			}
		}
		final StringBuilder path = new StringBuilder();
		for (String part : parts) {
			path.append(path.length() > 0 ? "/" : "").append(part);
		}
		return path.toString();
	}

	private boolean readPackage() throws IOException, XmlPullParserException {
		String opf = null;
		XmlPullParser parser = parser("META-INF/container.xml");
		// Stops at the first rootfile, so only the first package is read.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && opf == null; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && parser.getName().equals("rootfile")) {
				opf = parser.getAttributeValue(null, "full-path");
			}
		}
		final HashMap<String, String> items = new HashMap<String, String>();
		final List<String> spine = new ArrayList<String>();
		String ncx = null, nav = null;
		parser = parser(opf);
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getName().equals("item")) {
				// Item hrefs are relative to the OPF, so they are resolved into full zip paths.
				final String href = resolve(opf, parser.getAttributeValue(null, "href"));
				items.put(parser.getAttributeValue(null, "id"), href);
				final String properties = parser.getAttributeValue(null, "properties");
				// A substring test on the properties value.
				if (properties != null && properties.contains("nav")) {
					nav = href;
				}
			} else if (parser.getName().equals("spine")) {
				// The spine's toc attribute is an item id, which is looked up in items later.
				ncx = parser.getAttributeValue(null, "toc");
			} else if (parser.getName().equals("itemref")) {
				spine.add(parser.getAttributeValue(null, "idref"));
			}
		}
		for (String id : spine) {
			final String path = items.get(id);
			// Spine ids with no item, or items with no zip entry, are skipped.
			if (path != null && zip.getEntry(path) != null) {
				// The file must start a fresh paragraph before its start is recorded, so that
				// contents entries point to that file's first paragraph.
				newParagraph();
				fileStarts.put(path, bookModel.getTextModel().getParagraphsNumber());
				// readHtml closes the entry's stream.
				readHtml(zip.getInputStream(zip.getEntry(path)));
			}
		}
		final ChmTocNode toc = new ChmTocNode();
		// The NCX is used when present, and the nav document only otherwise.
		if (ncx != null && items.get(ncx) != null) {
			readContents(items.get(ncx), "navPoint", toc);
		} else if (nav != null) {
			readContents(nav, "li", toc);
		}
		// When no entries are found, the h1-h6 headings collected from the text stay as the
		// contents.
		if (toc.children.size() > 0) {
			contents.children.clear();
			contents.children.addAll(toc.children);
		}
		return true;
	}

	/**
	 * Contents of the NCX (entries are navPoint elements) or of the nav file (li elements): the
	 * entry's first text is its title, its content src or a href its place.
	 */
	private void readContents(String path, String entryTag, ChmTocNode root) throws IOException, XmlPullParserException {
		final XmlPullParser parser = parser(path);
		// node is the entry being read, and it equals root outside any entry.
		ChmTocNode node = root;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				final String name = parser.getName();
				if (name.equals(entryTag)) {
					final ChmTocNode child = new ChmTocNode();
					child.parent = node;
					node.children.add(child);
					node = child;
				} else if (node != root && (name.equals("content") || name.equals("a"))) {
					final String href = parser.getAttributeValue(null, name.equals("a") ? "href" : "src");
					// Resolved against the contents file's own path; a target outside the spine
					// gets level 0, the start of the book.
					final Integer start = href != null ? fileStarts.get(resolve(path, href)) : null;
					node.url = href != null ? href : "";
					node.level = start != null ? start : 0;
				}
			} else if (event == XmlPullParser.TEXT && node != root && node.title.length() == 0) {
				node.title = parser.getText().trim();
			} else if (event == XmlPullParser.END_TAG && parser.getName().equals(entryTag)) {
				// Closing an entry returns to its parent, which gives nested entries their tree.
				node = node.parent;
			}
		}
	}
}
