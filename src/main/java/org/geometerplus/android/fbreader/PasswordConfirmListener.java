package org.geometerplus.android.fbreader;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Field;

import org.geometerplus.fbreader.reader.ReaderApp;
import org.geometerplus.zlibrary.ui.androidfly.R;

/**
 * Checks the typed password against the stored one. Only a match sets passwordChecked and lets
 * the dialog close.
 */
class PasswordConfirmListener implements DialogInterface.OnClickListener {
	final Flybook flybook;
	private final View view;
	private final ReaderApp fbreader;

	PasswordConfirmListener(Flybook flybook, View view, ReaderApp fbreader) {
		this.flybook = flybook;
		this.view = view;
		this.fbreader = fbreader;
	}

	public void onClick(DialogInterface dialog, int which) {
		flybook.inputField = (EditText) view.findViewById(R.id.passwordedit);
		final boolean close = flybook.inputField.getText().toString().equals(fbreader.passwordTextOption.getValue());
		if (close) {
			ReaderApp.passwordChecked = true;
		}
		// The dialog only closes when its private "mShowing" flag is set, so a wrong password
		// keeps it open.
		try {
			final Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, close);
			dialog.dismiss();
		} catch (Exception e) {
		}
		flybook.inputField.setText("");
	}
}
