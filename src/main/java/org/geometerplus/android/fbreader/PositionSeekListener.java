/*
 * Links the navigation slider to the text view. A move by the user jumps to the chosen page and
 * refreshes the label, and touch start and stop toggle the popup's dragging flag.
 */
package org.geometerplus.android.fbreader;

import android.widget.SeekBar;
import android.widget.TextView;

class PositionSeekListener implements SeekBar.OnSeekBarChangeListener {
	final NavigationPopup owner;
	private final TextView positionText;
	
	PositionSeekListener(NavigationPopup owner, TextView positionText) {
		this.owner = owner;
		this.positionText = positionText;
	}

	private void seekTo(int page) {
		final org.geometerplus.zlibrary.text.view.ReaderTextView view = owner.getFbReader().getTextView();
		// Page 1 goes to the start via gotoHome, and other pages use gotoPage. The widget is then
		// reset and repainted.
		if (page == 1) {
			view.gotoHome();
		} else {
			view.gotoPage(page);
		}
		owner.getFbReader().getViewWidget().reset();
		owner.getFbReader().getViewWidget().repaint();
	}
	
	public void onProgressChanged(SeekBar slider, int position, boolean fromUser) {
		// Changes not made by the user report fromUser false and are skipped. Slider position 4
		// with max 119 means page 5 of 120.
		if (fromUser) {
			final int page = position + 1;
			final int total = slider.getMax() + 1;
			seekTo(page);
			positionText.setText(owner.formatPosition(page, total));
		}
	}
	
	public void onStartTrackingTouch(SeekBar slider) {
		owner.dragging = true;
	}
	
	public void onStopTrackingTouch(SeekBar slider) {
		owner.dragging = false;
	}
}
