/*
 * A table-of-contents node in a ZLTree hierarchy with a title, an id and an optional paragraph
 * position. setId and setIdAlias both write the same id field. buildTreeHtml writes the id as each
 * item's name and the position's paragraph as its Local value when caching the tree.
 */
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.zlibrary.text.model.ZLTextModel;

public class TOCTree extends org.geometerplus.zlibrary.core.tree.ZLTree<TOCTree> {
	
	private java.lang.String  id;
	private java.lang.String title;
	private ParagraphPosition position;

	public TOCTree() {
	}

	public TOCTree(TOCTree parent) {
		super(parent);
	}

	public String getTitle() {

		return this.title;
	}

	public void setTitle(String string) {
		this.title=string;
	}

	public void setPosition(ZLTextModel model, int paragraphNumber) {
		position = new ParagraphPosition(paragraphNumber, model);
	}
	 public final java.lang.String getId() {
		    return this.id;
		  }
	 public final void setId(java.lang.String i) {
		    this.id = i;
		  }
	 public ParagraphPosition getPosition() {
		    return this.position;
		  }

		  
		  public final void setIdAlias(java.lang.String i) {
		    this.id = i;
		  }

}
