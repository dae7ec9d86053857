package org.geometerplus.fbreader.network.feed;

/**
 * One Atom entry: its title and the link of its book (the acquisition link if there is one).
 */
public class FeedEntry {
	public String title;
	public String url;
}
