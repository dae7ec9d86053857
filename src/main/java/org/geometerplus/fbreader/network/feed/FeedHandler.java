/*
 * Parses an Atom feed with a namespace-aware SAX parser, collecting each entry's title and link.
 * When the entry closes, it is handed to processEntry. Once processEntry returns true, later
 * entries are ignored, but parsing still runs to the end of the feed.
 */
package org.geometerplus.fbreader.network.feed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an Atom feed and hands each entry to processEntry; processEntry returning true ends the reading.
 */
public abstract class FeedHandler extends DefaultHandler {
	/**
	 * Relative link hrefs are resolved against this.
	 */
	private URL baseUrl;
	/**
	 * The entry being read, or null outside any entry.
	 */
	private FeedEntry entry;
	/**
	 * Non-null only inside an entry's title element.
	 */
	private StringBuilder title;
	/**
	 * Once true, entries are no longer passed on, but parsing continues.
	 */
	private boolean stopped;

	public abstract boolean processEntry(FeedEntry entry);

	public void read(InputStream stream, String base) throws IOException {
		try {
			baseUrl = new URL(base);
			final SAXParserFactory factory = SAXParserFactory.newInstance();
			// Needed so that localName is filled in, which every handler here compares against.
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(stream, this);
		} catch (SAXException e) {
			// Parser errors, including one thrown by processEntry's caller, reach callers as
			// IOException.
			throw new IOException(e.getMessage(), e);
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if ("entry".equals(localName)) {
			entry = new FeedEntry();
		} else if (entry != null && "title".equals(localName)) {
			title = new StringBuilder();
		} else if (entry != null && "link".equals(localName)) {
			final String href = attributes.getValue("href");
			final String rel = attributes.getValue("rel");
			// The first link with an href is kept. A later link replaces it only when its rel
			// contains "acquisition", so an acquisition link wins wherever it appears.
			if (href != null && (entry.url == null || (rel != null && rel.contains("acquisition")))) {
				try {
					// A relative href is resolved against the feed's base URL.
					entry.url = new URL(baseUrl, href).toString();
				} catch (IOException e) {
					throw new SAXException(e);
				}
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (title != null) {
			title.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// End tags outside an entry are ignored.
		if (entry == null) {
			return;
		}
		if ("title".equals(localName) && title != null) {
			entry.title = title.toString().trim();
			title = null;
		} else if ("entry".equals(localName)) {
			// Entries without a link never reach processEntry.
			if (!stopped && entry.url != null) {
				stopped = processEntry(entry);
			}
			entry = null;
		}
	}
}
