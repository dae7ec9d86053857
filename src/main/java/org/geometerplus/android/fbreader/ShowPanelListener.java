/*
 * Click listener that shows the lower button bar and the page number text and hides the second
 * button bar.
 */
package org.geometerplus.android.fbreader;

import android.view.View;

class ShowPanelListener implements View.OnClickListener {
	final Flybook flybook;
	
	ShowPanelListener(Flybook flybook) {
		this.flybook = flybook;
	}
	
  public void onClick(View v) {
  	flybook.lowerButtons.setVisibility(View.VISIBLE);
  	flybook.lowerButtons2.setVisibility(View.GONE);
  	flybook.pageNumberText.setVisibility(View.VISIBLE);
  }
}
