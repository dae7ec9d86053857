/*
 * Identifies a tree node by its id together with its parent's key, forming a chain. A null id is
 * rejected. equals compares ids and then the parent keys in turn. hashCode uses only the id, so
 * equal ids in different branches share a hash but stay unequal. toString joins the chain, for
 * example "root :: child".
 */
package org.geometerplus.fbreader.tree;

import java.io.Serializable;

import org.geometerplus.zlibrary.core.util.ObjectUtil;

public class TreeKey implements Serializable {
	public final TreeKey parent;
    public final String id;

    TreeKey(TreeKey parent, String id) {
        if (id == null) {
            throw new IllegalArgumentException("FBTree.Key string id must be non-null");
        }
        this.parent = parent;
        this.id = id;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof TreeKey)) {
            return false;
        }
        TreeKey key = (TreeKey)object;
        return this.id.equals(key.id) && ObjectUtil.equals(this.parent, key.parent);
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public String toString() {
        if (this.parent == null) {
            return this.id;
        }
        return String.valueOf(this.parent.toString()) + " :: " + this.id;
    }
}
