/*
 * Progress dialog whose cancel() also sets a flag, so a background job can poll isCancelled() and
 * stop once the user backs out.
 */
package com.artifex.mupdf;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog that remembers it was cancelled.
 */
public class ProgressDialogX extends ProgressDialog {
	private boolean cancelled = false;

	public ProgressDialogX(Context context) {
		super(context);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void cancel() {
		cancelled = true;
		super.cancel();
	}
}
