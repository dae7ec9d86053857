package org.geometerplus.fbreader.library;

import java.util.List;

/**
 * The books on the shelf, by id, in the order they were put there.
 */
public interface BookCollection {
	List<Long> shelfBookIds();

	boolean isOnShelf(long bookId);

	void addToShelf(long bookId);

	/**
	 * Takes the book off the shelf; its file and description stay.
	 */
	void removeFromShelf(long bookId);
}
