package org.chm;

import org.apache.tika.parser.microsoft.chm.DirectoryListingEntry;

/**
 * One file inside a CHM archive. path is the archive path, starting with '/'.
 */
public class ChmEntry {
	public final String path;
	public boolean flagged = false;
	final DirectoryListingEntry listing;

	ChmEntry(DirectoryListingEntry listing) {
		this.listing = listing;
		this.path = listing.getName();
	}
}
