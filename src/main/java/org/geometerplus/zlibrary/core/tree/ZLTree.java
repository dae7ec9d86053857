/*
 * Keeps an ordered tree in which each node caches the size of its subtree. A node joins its parent
 * in the constructor, and addSubtree and clear push each size change up through every ancestor.
 * This lets nodeAt find the i-th node in pre-order by skipping whole subtrees.
 */
package org.geometerplus.zlibrary.core.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of an ordered tree. size() counts the node and all its descendants, and nodeAt(i)
 * numbers them in pre-order from the node itself (0).
 */
public abstract class ZLTree<T extends ZLTree<T>> {
	public final T parent;
	public final int level;
	private int mySize = 1;
	private ArrayList<T> mySubtrees;

	protected ZLTree() {
		this(null);
	}

	protected ZLTree(T parent) {
		// Uses the current child count as the position, so the node is appended.
		this(parent, parent == null ? 0 : parent.subtrees().size());
	}

	/**
	 * Inserts the node at position among the parent's children.
	 */
	protected ZLTree(T parent, int position) {
		this.parent = parent;
		if (parent != null) {
			level = parent.level + 1;
			((ZLTree<T>)parent).addSubtree(this, position);
		} else {
			level = 0;
		}
	}

	@SuppressWarnings("unchecked")
	private void addSubtree(ZLTree<T> subtree, int position) {
		if (mySubtrees == null) {
			mySubtrees = new ArrayList<T>();
		}
		// A position past the end is clamped. The new subtree's size, which is 1 when the node has
		// just been built, is added to this node and every ancestor.
		mySubtrees.add(Math.min(position, mySubtrees.size()), (T)subtree);
		for (ZLTree<?> node = this; node != null; node = node.parent) {
			node.mySize += subtree.mySize;
		}
	}

	public final int size() {
		return mySize;
	}

	public final boolean hasChildren() {
		return mySubtrees != null && !mySubtrees.isEmpty();
	}

	public final List<T> subtrees() {
		return mySubtrees != null ? Collections.unmodifiableList(mySubtrees) : Collections.<T>emptyList();
	}

	public final List<T> children() {
		return subtrees();
	}

	@SuppressWarnings("unchecked")
	public final T nodeAt(int index) {
		if (index == 0) {
			return (T)this;
		}
		--index;
		if (mySubtrees != null) {
			for (T subtree : mySubtrees) {
				// Example: a root with children A (holding A1) and B has size 4. nodeAt(3) drops
				// the index to 2, skips A (size 2) to reach 0, and returns B.
				if (index < subtree.size()) {
					return subtree.nodeAt(index);
				}
				index -= subtree.size();
			}
		}
		return null;
	}

	public final void clear() {
		if (mySubtrees != null) {
			final int removed = mySize - 1;
			mySubtrees.clear();
			for (ZLTree<?> node = this; node != null; node = node.parent) {
				node.mySize -= removed;
			}
		}
	}
}
