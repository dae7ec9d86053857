/*
 * Click listener that hides the activity's panels and then asks the ReaderApp to run its
 * "networkLibrary" action.
 */
package org.geometerplus.android.fbreader;

import android.view.View;

class NetworkLibraryActionListener implements View.OnClickListener {
	final Flybook flybook;
	private final org.geometerplus.fbreader.reader.ReaderApp action;
	
	NetworkLibraryActionListener(Flybook flybook, org.geometerplus.fbreader.reader.ReaderApp action) {
		this.flybook = flybook;
		this.action = action;
	}
	
  public void onClick(View v) { flybook.hidePanels(); action.runAction("networkLibrary"); }
}
