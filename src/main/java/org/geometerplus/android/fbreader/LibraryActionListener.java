/*
 * Click listener that hides the activity's panels and then asks the ReaderApp to run its "library"
 * action.
 */
package org.geometerplus.android.fbreader;

import android.view.View;

class LibraryActionListener implements View.OnClickListener {
	final Flybook flybook;
	private final org.geometerplus.fbreader.reader.ReaderApp action;
	
	LibraryActionListener(Flybook flybook, org.geometerplus.fbreader.reader.ReaderApp action) {
		this.flybook = flybook;
		this.action = action;
	}
	
  public void onClick(View v) { flybook.hidePanels(); action.runAction("library"); }
}
