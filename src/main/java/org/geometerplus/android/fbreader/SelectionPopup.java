/*
 * Builds a floating panel of six selection buttons and positions it vertically by the last range
 * given to move(). The panel is horizontally centred. show() compares the space below the
 * selection end with the distance from the parent's top to the selection start.
 */
package org.geometerplus.android.fbreader;

import android.view.View;
import android.widget.RelativeLayout;

import org.geometerplus.fbreader.reader.ReaderApp;
import org.geometerplus.zlibrary.ui.androidfly.R;

/**
 * Floating bar of the selection actions; it sits under the selected text, or above it when
 * there is more room there.
 */
final class SelectionPopup extends ControlButtonsPanel {
	private int selectionStartY;
	private int selectionEndY;

	SelectionPopup(ReaderApp fbreader) {
		super(fbreader);
	}

	public String getId() {
		return "SelectionPopup";
	}

	public void createControlPanel(Flybook flybook, RelativeLayout layout) {
		// The panel is rebuilt when the activity changes, so its buttons never belong to an
		// earlier activity.
		if ((panel == null) || (flybook != panel.getActivity())) {
			panel = new ControlPanel(flybook, layout, PanelPosition.Floating, false);
			addButton("selectionCopyToClipboard", true, R.drawable.selection_copy);
			addButton("selectionShare", true, R.drawable.selection_share);
			addButton("selectionTranslate", true, R.drawable.selection_translate);
			addButton("selectionBookmark", true, R.drawable.selection_bookmark);
			addButton("selectionPZ", true, R.drawable.selection_pz);
			addButton("selectionHidePanel", true, R.drawable.selection_close);
		}
	}

	/**
	 * Remembers the selection's vertical range; show() places the panel by it.
	 */
	public void move(int selectionStartY, int selectionEndY) {
		this.selectionStartY = selectionStartY;
		this.selectionEndY = selectionEndY;
	}

	protected void show() {
		super.show();
		if (panel != null) {
			final int height = ((View) panel.getParent()).getHeight();
			// Measuring first makes getMeasuredHeight valid for placing the panel above the
			// selection.
			panel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// For example, with a parent height of 1000, start 300 and end 400, the 600 below is
			// at least 300, so the top margin is 400. With start 700 and end 800, only 200 is
			// below, so a panel 80 high gets a top margin of 620, never less than 0.
			if (height - selectionEndY >= selectionStartY) {
				params.topMargin = selectionEndY;
			} else {
				params.topMargin = Math.max(0, selectionStartY - panel.getMeasuredHeight());
			}
			panel.setLayoutParams(params);
		}
	}
}
