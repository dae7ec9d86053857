/*
 * Shows one tab with the open book's bookmarks; the reader comes from ReaderApp.Instance() at
 * create time. BookmarksAdapter builds the list anew on each refresh, which runs when the tab
 * content is made, after an add and after a delete. Going to a bookmark records the opening, saves
 * it, moves the text to its paragraph, element and character, and closes the screen. Edits come
 * back through onActivityResult with request and result code 1.
 */
package org.geometerplus.android.fbreader;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import org.geometerplus.fbreader.library.Bookmark;
import org.geometerplus.fbreader.reader.ReaderApp;
import org.geometerplus.zlibrary.text.view.TextPosition;
import org.geometerplus.zlibrary.text.view.WordCursor;

/**
 * The open book's bookmarks: the first row adds one at the page start, a tap goes to one, the context
 * menu opens, edits (BookmarkEditActivity) or deletes one.
 */
public class BookmarksActivity extends TabActivity implements TabHost.TabContentFactory {
	private ReaderApp fbreader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fbreader = ReaderApp.Instance();
		final TabHost host = getTabHost();
		host.addTab(host.newTabSpec("thisBook").setIndicator("本书书签").setContent(this));
	}

	public View createTabContent(String tag) {
		final ListView listView = new ListView(this);
		refresh(listView);
		return listView;
	}

	void refresh(ListView listView) {
		new BookmarksAdapter(this, listView, Bookmark.bookmarks(fbreader.Model.Book), true);
	}

	String getBookmarkText(Bookmark bookmark) {
		return bookmark.getText();
	}

	void gotoBookmark(Bookmark bookmark) {
		bookmark.onOpen();
		bookmark.save();
		fbreader.gotoPosition(new TextPosition(bookmark.ParagraphIndex, bookmark.ElementIndex, bookmark.CharIndex));
		finish();
	}

	void addBookmark() {
		final WordCursor cursor = fbreader.getTextView().getStartCursor();
		String text = fbreader.getTextView().getModel().getParagraphText(cursor.getParagraphIndex());
		// The label is the first 40 characters of the start paragraph; a 100-character paragraph
		// keeps characters 0 to 39.
		if (text.length() > 40) {
			text = text.substring(0, 40);
		}
		// The bookmark is saved before the list is rebuilt, so refresh reads it back among the
		// book's bookmarks.
		new Bookmark(fbreader.Model.Book, null, cursor.getParagraphIndex(), cursor.getElementIndex(), cursor.getCharIndex(), text).save();
		refresh((ListView) getTabHost().getCurrentView());
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final ListView listView = (ListView) getTabHost().getCurrentView();
		final int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		final Bookmark bookmark = ((BookmarksAdapter) listView.getAdapter()).getBookmark(position);
		// Item ids 0, 1 and 2 are go to, edit and delete; any other id goes to the superclass.
		switch (item.getItemId()) {
			case 0:
				gotoBookmark(bookmark);
				return true;
			case 1:
				// Request code 1 pairs with the check in onActivityResult.
				startActivityForResult(new Intent(this, BookmarkEditActivity.class)
					.putExtra("ID", bookmark.getId())
					.putExtra("MarkText", bookmark.getText()), 1);
				return true;
			case 2:
				bookmark.delete();
				refresh(listView);
				return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * The edited text (result 1) is saved; the dialog offers to show the list again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request, or an edit that returns no result 1, leaves the bookmarks untouched.
		if (requestCode != 1 || resultCode != 1) {
			return;
		}
		final long id = data.getLongExtra("ID", -1);
		// Every bookmark of the book whose id equals the returned id gets the new text and is
		// saved.
		for (Bookmark bookmark : Bookmark.bookmarks(fbreader.Model.Book)) {
			if (bookmark.getId() == id) {
				bookmark.setText(data.getStringExtra("MarkText"));
				bookmark.save();
			}
		}
		new AlertDialog.Builder(this)
			.setMessage("书签已保存")
			.setPositiveButton("刷新", new BookmarksDialogListener(this))
			.setNegativeButton("取消", new BookmarksDialogCancelListener(this))
			.show();
	}
}
