/*
 * Handles a dialog button that ends the activity. It forces the dialog's private showing flag on
 * so dismiss takes effect, clears the password field, and cancels the dialog. Reflection failures
 * are ignored.
 */
package org.privatia.android.shelves.activity;

import android.content.DialogInterface;

import java.lang.reflect.Field;

import org.geometerplus.fbreader.reader.CancelAction;

class CloseDialogListener implements DialogInterface.OnClickListener {
	final ShelvesActivity activity;
	
	CloseDialogListener(ShelvesActivity activity) {
        this.activity = activity;
    }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
        Field field;
        try {
            field = dialog.getClass().getSuperclass().getDeclaredField(
                    "mShowing");
            field.setAccessible(true);
        	field.set(dialog, true);
        	dialog.dismiss();
        	activity.passwordField.setText("");
        } catch (Exception e) {
        }
        dialog.cancel();

    	// Every close action calls setResult, so the index of the last one wins; if there is none,
    	// no result is set here.
    	for (int i = 0; i < ShelvesActivity.readerApp.getCancelActions().size(); ++i) {
    		final CancelAction action = ShelvesActivity.readerApp.getCancelActions().get(i);
    		switch (action.action) {
    		case close:
    			activity.setResult(i);
    			break;
    		default:
    			break;
    		}
    	}
		
    	activity.finish();
	}
}
