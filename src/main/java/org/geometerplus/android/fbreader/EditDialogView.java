/*
 * A simple two-button editor: a multi-line EditText filled with the initial text above OK and
 * Cancel buttons, laid out by hand in onLayout. initialText must not be null, since it is turned
 * into a char array.
 */
package org.geometerplus.android.fbreader;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

class EditDialogView extends ViewGroup {
	public final EditText editText;
	public final Button okButton;
	public final Button cancelButton;

	EditDialogView(Context context, String initialText) {
		super(context);

		editText = new EditText(context);
		okButton = new Button(context);
		okButton.setText("确定");
		cancelButton = new Button(context);
		cancelButton.setText("取消");

		addView(okButton);
		addView(cancelButton);
		addView(editText);

		editText.setSingleLine(false);
		editText.setText(initialText.toCharArray(), 0, initialText.length());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Button row height is at least 80; for example, left 0, right 480, bottom 800 and buttons
		// 60 high give H 80, the text field from 8,8 to 472,704, OK from 8,712 to 236,792 and
		// Cancel from 244,712 to 472,792.
		final int H = Math.max(80, Math.max(okButton.getHeight(), cancelButton.getHeight()));

		editText.layout(left + 8, top + 8, right - 8, bottom - H - 16);
		okButton.layout(left + 8, bottom - H - 8, (left + right) / 2 - 4, bottom - 8);
		cancelButton.layout((left + right) / 2 + 4, bottom - H - 8, right - 8, bottom - 8);
	}
}
