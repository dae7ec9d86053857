/*
 * Exit handler for a dialog button: it dismisses the dialog, clears the activity's input field,
 * then ends the process with System.exit(0).
 */
package org.geometerplus.android.fbreader;

import android.content.DialogInterface;

import java.lang.reflect.Field;

class ExitDialogListener implements DialogInterface.OnClickListener {
	final Flybook flybook;
	
	ExitDialogListener(Flybook flybook) {
		this.flybook = flybook;
	}
  
  public void onClick(DialogInterface dialog, int which) {
    try {
      // Reflection sets the private mShowing field of the dialog's superclass to true before
      // dismiss(). Any exception in this block is swallowed, and the exit below still runs.
      Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
      field.setAccessible(true);
      // 将mShowing变量设为true 
      field.set(dialog, true);
      dialog.dismiss();
      flybook.inputField.setText("");
    } catch (Exception e) {
    }
    dialog.cancel();
    System.exit(0);
  }
}
