/*
 * Adapts a list of bookmarks to a ListView, optionally with an extra first row for creating a new
 * bookmark. The constructor makes the adapter the list's adapter, item-click listener and
 * context-menu listener, so building it is all the wiring needed. Every position goes through
 * getBookmark, which shifts the index past the extra row and returns null for that row. Click
 * handling, context menus and row drawing all read a null result as the "new" row. Clicks and the
 * menu header call back into the owning BookmarksActivity.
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
import org.geometerplus.zlibrary.ui.androidfly.R;

final class BookmarkAdapter extends BaseAdapter implements View.OnCreateContextMenuListener, AdapterView.OnItemClickListener {
	final BookmarksActivity activity;
	private final List<Bookmark> bookmarks;
	/**
	 * When true, position 0 is the "new bookmark" row and real bookmarks start at position 1.
	 */
	private final boolean showNewItem;
	
	BookmarkAdapter(BookmarksActivity activity, ListView listView, List<Bookmark> bookmarks, boolean showNewItem) {
		this.activity = activity;
		this.bookmarks = bookmarks;
		this.showNewItem = showNewItem;
		listView.setAdapter(this);
		listView.setOnItemClickListener(this);
		listView.setOnCreateContextMenuListener(this);
	}
	
	public final int getCount() {
		// With the extra row, 3 bookmarks give a count of 4.
		return showNewItem ? (bookmarks.size() + 1) : bookmarks.size();
	}
	
	public final Object getItem(int position) {
		return getBookmark(position);
	}
	
	public final long getItemId(int position) {
		return position;
	}
	
	public final boolean areAllItemsEnabled() {
		return true;
	}
	
	/**
	 * Every row, including the "new" row, reports itself as clickable.
	 */
	public final boolean isEnabled(int position) {
		return true;
	}
	
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		final Bookmark bookmark = getBookmark(position);
		// A null bookmark marks the extra row, so a click there creates a bookmark instead of
		// jumping to one.
		if (bookmark != null) {
			activity.gotoBookmark(bookmark);
		} else {
			activity.addBookmark();
		}
	}
	
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		final int position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
		// The "new" row gets no menu. Real rows get open, edit and delete with item ids 0, 1 and
		// 2, labelled from the bookmarksView resources.
		if (getBookmark(position) != null) {
			menu.setHeaderTitle(activity.getBookmarkText(getBookmark(position)));
			final org.geometerplus.zlibrary.core.resources.Resource resource = org.geometerplus.zlibrary.core.resources.Resource.resource("bookmarksView");
			menu.add(0, 0, 0, resource.getResource("open").getValue());
			menu.add(0, 1, 0, resource.getResource("edit").getValue());
			menu.add(0, 2, 0, resource.getResource("delete").getValue());
		}
	}
	
	public final Bookmark getBookmark(int position) {
		// With showNewItem, position 2 maps to index 1 and position 0 to -1, which yields null.
		// Without it, positions map straight to indexes.
		final int index = showNewItem ? position - 1 : position;
		return index >= 0 ? bookmarks.get(index) : null;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Row views are recycled, so both branches below set every visibility again rather than
		// keep the previous row's state.
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_item, parent, false);
		}
		
		final ImageView imageView = (ImageView)view.findViewById(R.id.bookmark_item_icon);
		final TextView textView = (TextView)view.findViewById(R.id.bookmark_item_text);
		final TextView bookTitle = (TextView)view.findViewById(R.id.bookmark_item_booktitle);
		
		final Bookmark bookmark = getBookmark(position);
		if (bookmark == null) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.ic_list_plus);
			final org.geometerplus.zlibrary.core.resources.Resource resource = org.geometerplus.zlibrary.core.resources.Resource.resource("bookmarksView");
			textView.setText(resource.getResource("new").getValue());
			bookTitle.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.GONE);
			textView.setText(activity.getBookmarkText(bookmark));
			if (showNewItem) {
				bookTitle.setVisibility(View.VISIBLE);
				// The second line shows the book title, a colon and the creation date in
				// year-month-day hour:minute:second form.
				bookTitle.setText(
            		bookmark.getBookTitle() + ":" + 
            		new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(bookmark.getDate(Bookmark.CREATION))
            		);
			} else {
				bookTitle.setVisibility(View.VISIBLE);
            bookTitle.setText(
            		bookmark.getBookTitle() + ":" + 
            		new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(bookmark.getDate(Bookmark.CREATION))
            		);
			}
		}
		return view;
	}
}
