/*
 * Abstract tree node built on ZLTree that adds titles, sorting, ids and covers. Nodes sort by a
 * title with leading punctuation stripped, compared without regard to case. Each node has a string
 * id; getKey builds a key from it chained to the parent's key and caches it, and findChild looks
 * children up by id. getCover loads a cover once through loadCover, falls back to the parent's
 * cover, and caches the result.
 */
package org.geometerplus.fbreader.tree;

import java.util.Iterator;

import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.core.tree.ZLTree;

public abstract class FBTree extends ZLTree<FBTree> implements Comparable {
	   private ZLImage cover;
	    /**
	     * Separates a cover that has not been loaded yet from one that was loaded as null, so a
	     * null result is not looked up again.
	     */
	    private boolean coverLoaded;
	    private TreeKey key;

	    protected FBTree() {
	    }

	    protected FBTree(FBTree fBTree) {
	        super(fBTree);
	    }

	    protected FBTree(FBTree fBTree, int n2) {
	        super(fBTree, n2);
	    }

	    public abstract String getTitle();

	    /**
	     * A null sort title orders before any other title, and two nulls are equal. Otherwise the
	     * titles are lowercased and compared, so "apple" sorts before "Banana".
	     */
	    public int compareByTitle(FBTree object) {
	        String string = this.getSortTitle();
	        String string2 = object.getSortTitle();
	        if (string == null) {
	            if (string2 == null) {
	                return 0;
	            }
	            return -1;
	        }
	        if (string2 == null) {
	            return 1;
	        }
	        return string.toLowerCase().compareTo(string2.toLowerCase());
	    }

	    protected ZLImage loadCover() {
	        return null;
	    }

	    public OpenStatus getOpenStatus() {
	        return OpenStatus.READY_TO_OPEN;
	    }

	    public int indexOfChild(FBTree object) {
	        return this.subtrees().indexOf(object);
	    }

	    public String getSecondaryText() {
	        return null;
	    }

	    public String getDisplayTitle() {
	        return this.getTitle();
	    }

	    protected abstract String getId();

	    // Skips leading characters that are neither letters nor digits.
	    protected String getSortTitle() {
	        String string = this.getTitle();
	        // Example: "...Hello" becomes "Hello"; titles of length 0 or 1, or titles that start
	        // with a letter or digit, are returned as they are.
	        if (string == null || string.length() <= 1 || Character.isLetterOrDigit(string.charAt(0))) {
	            return string;
	        }
	        int n2 = 1;
	        while (n2 < string.length()) {
	            if (Character.isLetterOrDigit(string.charAt(n2))) {
	                return string.substring(n2);
	            }
	            ++n2;
	        }
	        // A title with no letter or digit at all is kept whole.
	        return string;
	    }

	    protected boolean shouldInheritCover() {
	        return true;
	    }

	    public void onUpdate() {
	    }

	    public FBTree findChild(String id) {
	        Iterator<FBTree> iterator = this.subtrees().iterator();
	        while (iterator.hasNext()) {
	            FBTree child = iterator.next();
	            // Returns the first child whose id equals the given one, and null when there is
	            // none.
	            if (id.equals(child.getId())) {
	                return child;
	            }
	        }
	        return null;
	    }

	    public final TreeKey getKey() {
	        if (this.key == null) {
	            // The key is built once, on the first call, from the parent's key and this id;
	            // later calls return the stored key.
	            TreeKey treeKey = this.parent != null ? ((FBTree)this.parent).getKey() : null;
	            this.key = new TreeKey(treeKey, this.getId());
	        }
	        return this.key;
	    }

	    public final ZLImage getCover() {
	        if (!this.coverLoaded) {
	            this.cover = this.loadCover();
	            // Inheriting calls the parent's getCover, so a cover can come from any ancestor;
	            // subclasses can turn this off with shouldInheritCover.
	            if (this.cover == null && this.parent != null && this.shouldInheritCover()) {
	                this.cover = ((FBTree)this.parent).getCover();
	            }
	            this.coverLoaded = true;
	        }
	        return this.cover;
	    }

	    @Override
	    public int compareTo(Object object) {
	        // The argument must be an FBTree, or the cast throws.
	        return this.compareByTitle((FBTree)object);
	    }

	    // Joins the titles of at most the first five children.
	    public String describeChildren() {
	        StringBuilder stringBuilder = new StringBuilder();
	        int n2 = 0;
	        Iterator<FBTree> iterator = this.subtrees().iterator();
	        do {
	            if (!iterator.hasNext()) return stringBuilder.toString();
	            FBTree fBTree = iterator.next();
	            int n3 = n2 + 1;
	            // Titles are separated by a comma and two spaces; with seven children only the
	            // first five appear.
	            if (n2 > 0) {
	                stringBuilder.append(",  ");
	            }
	            stringBuilder.append(fBTree.getTitle());
	            if (n3 == 5) return stringBuilder.toString();
	            n2 = n3;
	        } while (true);
	    }
}
