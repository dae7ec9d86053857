/*
 * Binds a list of bookmarks to a ListView, with one extra leading row for adding a bookmark when
 * showBookTitle is set. The constructor makes this object the list's adapter, item-click listener
 * and context-menu listener, so building it is enough to wire the list. Each positional callback
 * goes through getBookmark, which maps a list position to a bookmark or to null for the add row.
 * getView, onItemClick and onCreateContextMenu all branch on that null, and a bookmark's text
 * always comes from the activity's getBookmarkText.
 */
package org.geometerplus.android.fbreader;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import org.geometerplus.fbreader.library.Bookmark;
import org.geometerplus.zlibrary.core.resources.Resource;
import org.geometerplus.zlibrary.ui.androidfly.R;

final class BookmarksAdapter extends BaseAdapter implements
		View.OnCreateContextMenuListener,
		AdapterView.OnItemClickListener {
	/**
	 * When true, position 0 is the add row and every bookmark sits one position lower; getCount
	 * and getBookmark both depend on this flag.
	 */
	private final boolean showBookTitle;
	final BookmarksActivity activity;
	/**
	 * Used as given; the size and order of this list define the bookmark rows.
	 */
	private final List<Bookmark> bookmarks;

	/**
	 * Registers itself with the list view right away, so the adapter is live as soon as it is
	 * constructed.
	 */
	BookmarksAdapter(BookmarksActivity bookmarksactivity, ListView listview,
			List list, boolean showBookTitle) {
		super();
		activity = bookmarksactivity;
		bookmarks = list;
		this.showBookTitle = showBookTitle;
		listview.setAdapter(this);
		listview.setOnItemClickListener(this);
		listview.setOnCreateContextMenuListener(this);
	}

	// with the extra "new" row at the top, list positions are shifted by one
	public final Bookmark getBookmark(int i) {
		if (showBookTitle)
			i--;
		// Example: with the add row on, position 0 becomes -1 and yields null, and position 3
		// yields bookmarks.get(2). Positions past the end are not checked here and throw from
		// List.get.
		return i < 0 ? null : bookmarks.get(i);
	}

	public final boolean areAllItemsEnabled() {
		return true;
	}

	public final int getCount() {
		// One more than the bookmark count when the add row is on: 4 bookmarks give 5 rows, and an
		// empty list still gives 1.
		return showBookTitle ? bookmarks.size() + 1 : bookmarks.size();
	}

	public Object getItem(int i) {
		return getBookmark(i);
	}

	public final long getItemId(int i) {
		// The id is the raw position, so it shifts by one when the add row is present.
		return i;
	}

	public final boolean isEnabled(int i) {
		return true;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		View itemView = view;
		// A recycled row is reused; both branches below set the icon and title visibility, so
		// nothing carries over from the row's previous use.
		if (itemView == null)
			itemView = LayoutInflater.from(viewgroup.getContext()).inflate(
					R.layout.bookmark_item, viewgroup, false);
		ImageView iconView = (ImageView) itemView
				.findViewById(R.id.bookmark_item_icon);
		TextView textView = (TextView) itemView.findViewById(R.id.bookmark_item_text);
		TextView bookTitleView = (TextView) itemView.findViewById(R.id.bookmark_item_booktitle);
		Bookmark bookmark = getBookmark(i);
		// Null means the add row: it gets the plus icon and the "new" label, and the title line is
		// hidden.
		if (bookmark == null) {
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageResource(R.drawable.ic_list_plus);
			textView.setText(Resource
					.resource("bookmarksView").getResource("new").getValue());
			bookTitleView.setVisibility(View.GONE);
		} else {
			iconView.setVisibility(View.GONE);
			textView.setText(activity.getBookmarkText(
					bookmark));
			// The second line shows the book title, a colon, then the creation date formatted to the
			// second.
			if (showBookTitle) {
				bookTitleView.setVisibility(View.VISIBLE);
				// String.valueOf turns a null book title into the text "null", and a new
				// SimpleDateFormat is built for every row.
				bookTitleView.setText((new StringBuilder(String
						.valueOf(bookmark.getBookTitle()))).append(":").append(
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.format(bookmark.getDate(Bookmark.CREATION))).toString());
			} else {
				// With the add row off, the title line is filled in exactly the same way.
				bookTitleView.setVisibility(View.VISIBLE);
				bookTitleView.setText((new StringBuilder(String
						.valueOf(bookmark.getBookTitle()))).append(":").append(
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.format(bookmark.getDate(Bookmark.CREATION))).toString());
			}
		}
		return itemView;
	}

	public void onCreateContextMenu(ContextMenu contextmenu, View view,
			android.view.ContextMenu.ContextMenuInfo contextmenuinfo) {
		// For a ListView the menu info is an AdapterContextMenuInfo. On the add row getBookmark
		// returns null and no items are added, so no menu appears there.
		int i = ((android.widget.AdapterView.AdapterContextMenuInfo) contextmenuinfo).position;
		if (getBookmark(i) != null) {
			contextmenu.setHeaderTitle(activity.getBookmarkText(
					getBookmark(i)));
			Resource resource = Resource.resource("bookmarksView");
			// Item ids 0, 1 and 2 stand for open, edit and delete; whatever handles the selected
			// item must use these same ids.
			contextmenu.add(0, 0, 0, resource.getResource("open").getValue());
			contextmenu.add(0, 1, 0, resource.getResource("edit").getValue());
			contextmenu.add(0, 2, 0, resource.getResource("delete").getValue());
		}
	}

	public final void onItemClick(AdapterView<?> adapterview, View view,
			int i, long l) {
		// A bookmark row jumps to that bookmark; the add row, mapped to null, creates a new
		// bookmark instead.
		Bookmark bookmark = getBookmark(i);
		if (bookmark != null) {
			activity.gotoBookmark(bookmark);
		} else {
			activity.addBookmark();
		}
	}
}
