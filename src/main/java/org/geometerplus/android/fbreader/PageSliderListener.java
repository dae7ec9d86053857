package org.geometerplus.android.fbreader;

import android.widget.SeekBar;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Turns to the page the panel's slider is moved to and shows "page / total".
 */
class PageSliderListener implements SeekBar.OnSeekBarChangeListener {
	final Flybook flybook;
	private final ReaderApp fbreader;

	PageSliderListener(Flybook flybook, ReaderApp fbreader) {
		this.flybook = flybook;
		this.fbreader = fbreader;
	}

	public void onProgressChanged(SeekBar slider, int progress, boolean fromUser) {
		// Changes made by code (updatePageIndicator) are ignored.
		if (fromUser) {
			final int page = progress + 1;
			if (page == 1) {
				fbreader.getTextView().gotoHome();
			} else {
				fbreader.getTextView().gotoPage(page);
			}
			fbreader.getViewWidget().reset();
			fbreader.getViewWidget().repaint();
			flybook.pageNumberText.setText(String.format("%d / %d", page, slider.getMax() + 1));
			// The new page becomes the one hidePanels keeps.
			flybook.rememberTextPosition();
		}
	}

	public void onStartTrackingTouch(SeekBar slider) {
	}

	public void onStopTrackingTouch(SeekBar slider) {
	}
}
