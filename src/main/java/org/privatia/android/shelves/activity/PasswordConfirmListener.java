package org.privatia.android.shelves.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Field;

import org.geometerplus.fbreader.reader.ReaderApp;
import org.geometerplus.zlibrary.ui.androidfly.R;

/**
 * Checks the typed password against the password text option. Only a match sets
 * ReaderApp.passwordChecked and lets the dialog close.
 */
class PasswordConfirmListener implements DialogInterface.OnClickListener {
	final ShelvesActivity activity;
	private final View view;
	
	PasswordConfirmListener(ShelvesActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.passwordField = (EditText)view.findViewById(R.id.passwordedit);
		String pass = activity.passwordField.getText().toString();
		boolean close = false;
		if (pass.equals(ShelvesActivity.readerApp.passwordTextOption.getValue())) {
			ReaderApp.passwordChecked = true;
			close = true;
		}
		// The dialog only closes when its private "mShowing" flag is set, so a wrong password keeps it open
        Field field;
        try {
            field = dialog.getClass().getSuperclass().getDeclaredField(
                    "mShowing");
            field.setAccessible(true);
        	// Any reflection error skips the dismiss and the field clearing as well.
        	field.set(dialog, close);
        	dialog.dismiss();
        	activity.passwordField.setText("");
        } catch (Exception e) {
        }
	}
}
