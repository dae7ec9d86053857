/*
 * Bottom popup with a page slider and OK/cancel buttons for moving through the book.
 * createControlPanel builds the ControlPanel once per activity and wires the slider to a
 * PositionSeekListener and both buttons to one NavigationButtonListener. show and update keep the
 * slider and its label in step with the text view's page position. While the user drags, which
 * PositionSeekListener flags through dragging, update leaves the slider alone.
 */
package org.geometerplus.android.fbreader;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.geometerplus.zlibrary.ui.androidfly.R;

final class NavigationPopup extends PopupPanel {
	/**
	 * PositionSeekListener writes this on touch start and stop, and update reads it. Being
	 * volatile, the latest write is visible to any thread.
	 */
	volatile boolean dragging;
	
	NavigationPopup(org.geometerplus.fbreader.reader.ReaderApp fbreader) {
		super(fbreader);
	}

	String formatPosition(int page, int total) {
		final StringBuilder builder = new StringBuilder();
		// For page 5 of 120 the text starts "5/120", followed by two spaces and the current TOC
		// element's id when there is one.
		builder.append(page).append("/").append(total);
		final org.geometerplus.fbreader.bookmodel.TOCTree toc = getFbReader().getCurrentTocElement();
		if (toc != null) {
			builder.append("  ").append(toc.getId());
		}
		return builder.toString();
	}

	private void updatePositionSlider(ControlPanel panel) {
		final SeekBar slider = (SeekBar)panel.findViewById(R.id.book_position_slider);
		final TextView positionText = (TextView)panel.findViewById(R.id.book_position_text);
		final org.geometerplus.zlibrary.text.view.PagePosition indicatorInfo = getFbReader().getTextView().getPagePosition();
		// The slider is zero-based: page 5 of 120 gives max 119 and progress 4. The views are only
		// changed when either value differs.
		if ((slider.getMax() != indicatorInfo.total - 1) || (slider.getProgress() != indicatorInfo.current - 1)) {
			slider.setMax(indicatorInfo.total - 1);
			slider.setProgress(indicatorInfo.current - 1); 
			positionText.setText(formatPosition(indicatorInfo.current, indicatorInfo.total));
		}
	}
	
	protected void update() {
		activity.updatePageIndicator();
		// While dragging, the slider is not updated, so the thumb does not jump under the user's
		// finger.
		if (!dragging && (panel != null)) {
			updatePositionSlider(panel);
		}
	}

	protected void show() {
		// The superclass show creates the panel when needed, so the slider sync must come after
		// it.
		super.show();
		if (panel != null) {
			updatePositionSlider(panel);
		}
	}

	public void createControlPanel(final Flybook flybook, final RelativeLayout layout) {
		// A panel is built only when none exists or the existing one belongs to another activity.
		if ((panel == null) || (flybook != panel.getActivity())) {
			panel = new ControlPanel(flybook, layout, PanelPosition.Bottom, true);
			
			final View root = flybook.getLayoutInflater().inflate(R.layout.navigate, panel, false);
			
			final SeekBar slider = (SeekBar)root.findViewById(R.id.book_position_slider);
			final TextView positionText = (TextView)root.findViewById(R.id.book_position_text);
			slider.setOnSeekBarChangeListener(new PositionSeekListener(this, positionText));

			// button1 becomes OK (apply) and button3 becomes cancel (restore); the shared listener
			// tells them apart by identity.
			final Button okButton = (Button)root.findViewById(android.R.id.button1);
			final Button cancelButton = (Button)root.findViewById(android.R.id.button3);
			final NavigationButtonListener buttonListener =
				new NavigationButtonListener(this, okButton, cancelButton);
			okButton.setOnClickListener(buttonListener);
			cancelButton.setOnClickListener(buttonListener);

			final org.geometerplus.zlibrary.core.resources.Resource buttonResource =
				org.geometerplus.zlibrary.core.resources.Resource.resource("dialog").getResource("button");
			okButton.setText(buttonResource.getResource("ok").getValue());
			cancelButton.setText(buttonResource.getResource("cancel").getValue());
			panel.addView(root);
		}
	}

  public String getId() {
    return "NavigationPopup";
  }
}
