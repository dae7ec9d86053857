/*
 * Feed handler that turns each processed entry into a UrlEntry of its title and url, appended in
 * arrival order to entries.
 */
package org.geometerplus.fbreader.download;

import java.util.LinkedList;
import java.util.List;

import org.geometerplus.fbreader.network.feed.FeedEntry;
import org.geometerplus.fbreader.network.feed.FeedHandler;

class UrlCollector extends FeedHandler {
	final List<UrlEntry> entries = new LinkedList<UrlEntry>();

	@Override
	public boolean processEntry(FeedEntry element) {
		entries.add(new UrlEntry(element.title, element.url));
		return false;
	}
}
