/*
 * Base adapter that shows a tree as an expandable list, working out each row's node on demand
 * instead of keeping a flat list. A row position is resolved by walking the children and counting
 * the visible rows in each subtree. The resulting pre-order index serves both as the item id and
 * as the key into a lazy node cache. Expanding or collapsing a node edits expandedItems and calls
 * notifyDataSetChanged, so getCount and later lookups see the new shape. Subclasses supply
 * getView.
 */
package org.geometerplus.android.fbreader;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Iterator;

import org.geometerplus.zlibrary.core.tree.ZLTree;
import org.geometerplus.zlibrary.ui.androidfly.R;

/**
 * Flattens a ZLTree tree into list rows. The root itself is never a row, and a node's children
 * appear only while it is in expandedItems.
 */
abstract class TreeAdapter extends BaseAdapter implements
		View.OnCreateContextMenuListener,
		AdapterView.OnItemClickListener {
	private final ListView listView;
	private ZLTree<?> rootItem;
	private final HashSet<ZLTree<?>> expandedItems;
	/**
	 * Slot j holds the node at pre-order index j + 1, since the root is never a row; getNode fills
	 * the slots lazily.
	 */
	private ZLTree<?> itemCache[];

	protected TreeAdapter(ListView listview,
			ZLTree<?> root) {
		expandedItems = new HashSet<ZLTree<?>>();
		listView = listview;
		rootItem = root;
		itemCache = new ZLTree[root.size() - 1];
		// The root starts out expanded, so its children form the top-level rows.
		expandedItems.add(root);
		listView.setFastScrollEnabled(true);
		listview.setAdapter(this);
		listview.setOnItemClickListener(this);
		listview.setOnCreateContextMenuListener(this);
	}

	// maps a visible row inside the subtree to the node's index in that subtree
	private final int getItemInSubtree(int i,
			ZLTree<?> node) {
		if (i == 0)
			return 0;
		Iterator<?> iterator = node.children().iterator();
		// Row 0 is the node itself. j counts the rows still to skip, and k is the pre-order index
		// of the current child. Example: with children A (3 visible rows, size 5) and B, row 4
		// sets j=3, skips A (j=0, k=6), and B's own row returns 6.
		int j = i - 1;
		int k = 1;
		while (iterator.hasNext()) {
			ZLTree<?> child = (ZLTree<?>) iterator
					.next();
			int l = countVisibleRows(child);
			if (l > j)
				return k + getItemInSubtree(j, ((child)));
			j -= l;
			k += child.size();
		}

		// Reached only when the row lies past the subtree's visible rows.
		throw new RuntimeException("That's impossible!!!");
	}

	private int countVisibleRows(ZLTree<?> node) {
		// A collapsed node counts as one row however many descendants it has; an expanded node
		// adds its children's counts recursively.
		if (isExpanded(node)) {
			int i = 1;
			for (Iterator<?> iterator = node.children().iterator(); iterator.hasNext();) {
				ZLTree<?> child = (ZLTree<?>) iterator
						.next();
				int j = countVisibleRows(child);
				i += j;
			}

			return i;
		} else {
			return 1;
		}
	}

	public final ZLTree<?> getNode(int i) {
		// List rows leave out the root, so row i is visible row i + 1 of the root subtree, and the
		// index is shifted down by one for the cache. Example: row 0 maps to pre-order index 1,
		// cache slot 0, and nodeAt(1).
		int j = getItemInSubtree(i + 1, rootItem) - 1;
		ZLTree<?> node = itemCache[j];
		if (node == null) {
			node = rootItem.nodeAt(j + 1);
			itemCache[j] = node;
		}
		return node;
	}

	protected final void updateIcon(ImageView imageview,
			ZLTree<?> node) {
		if (node.hasChildren()) {
			if (isExpanded(node))
				imageview.setImageResource(R.drawable.ic_list_group_open);
			else
				imageview.setImageResource(R.drawable.ic_list_group_closed);
		} else {
			imageview.setImageResource(R.drawable.ic_list_group_empty);
		}
		// Indents by 25 pixels for each level below the first, so level-1 nodes get no left
		// padding.
		imageview.setPadding(25 * (node.level - 1), imageview.getPaddingTop(), 0,
				imageview.getPaddingBottom());
	}

	protected boolean toggleGroup(ZLTree<?> node) {
		if (!node.hasChildren()) {
			return false;
		} else {
			toggleExpanded(node);
			return true;
		}
	}

	public final boolean areAllItemsEnabled() {
		return true;
	}

	protected final void expandAncestors(
			ZLTree<?> node) {
		if (node == null) {
			return;
		}
		// Walks upward and adds each ancestor until it reaches one already in the set; the root is
		// added in the constructor, so the walk normally ends there. This does not call
		// notifyDataSetChanged.
		for (ZLTree<?> parent = node; !expandedItems
				.contains(parent); parent = parent.parent) {
			expandedItems.add(parent);
		}
	}

	public final void toggleExpanded(ZLTree<?> node) {
		if (node.hasChildren()) {
			if (isExpanded(node))
				expandedItems.remove(node);
			else
				expandedItems.add(node);
			notifyDataSetChanged();
		}
	}

	public final boolean isExpanded(ZLTree<?> node) {
		return expandedItems.contains(node);
	}

	public final void scrollToItem(ZLTree<?> node) {
		if (node == null) {
			return;
		}
		expandAncestors(node.parent);
		// For each ancestor level, sums the visible rows of the earlier siblings and adds one for
		// the ancestor's own row; subtracting one for the hidden root gives the list position.
		// Example: a second top-level node whose first sibling shows 3 rows gets i = 3 + 1 = 4,
		// which is position 3.
		int i = 0;
		for (ZLTree<?> parent = node;;) {
			if (parent.parent == null) {
				if (i > 0)
					listView.setSelection(i - 1);
				break;
			}
			for (Iterator<?> iterator = parent.parent.children().iterator(); iterator
					.hasNext();) {
				ZLTree<?> child = (ZLTree<?>) iterator
						.next();
				if (child == parent)
					break;
				int j = countVisibleRows(child);
				i += j;
			}

			parent = parent.parent;
			i++;
		}
	}

	public final int getCount() {
		// Minus one because the expanded root's own row is not shown.
		return countVisibleRows(rootItem) - 1;
	}

	public Object getItem(int i) {
		return getNode(i);
	}

	public final long getItemId(int i) {
		// The id is the node's pre-order index in the tree, which does not change when expansion
		// moves row positions.
		return getItemInSubtree(i + 1, rootItem);
	}

	public final boolean isEnabled(int i) {
		return true;
	}

	public void onCreateContextMenu(ContextMenu contextmenu, View view,
			android.view.ContextMenu.ContextMenuInfo contextmenuinfo) {
	}

	public final void onItemClick(AdapterView<?> adapterview, View view,
			int i, long l) {
		// By default a click only toggles groups; toggleGroup does nothing for leaves, which have
		// no children.
		toggleGroup(getNode(i));
	}

}
