package org.geometerplus.fbreader.reader;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.zlibrary.text.view.TextPosition;

/**
 * One entry of the reader's cancel list (what Back offers): go to the library, reopen the previous
 * book, return to a place left by navigation, close.
 */
public final class CancelAction {
	public enum Type {
		gotoLib, previousBook, returnTo, close
	}

	public final Type action;
	public final String title;
	public final String summary;
	final Book book;
	final TextPosition position;

	CancelAction(Type action, String title, String summary, Book book, TextPosition position) {
		this.action = action;
		this.title = title;
		this.summary = summary;
		this.book = book;
		this.position = position;
	}
}
