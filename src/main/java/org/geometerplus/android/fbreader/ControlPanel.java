/*
 * Builds a toolbar container that inflates either the bottom or the floating layout, adds itself
 * to a RelativeLayout at the bottom centre, and starts hidden. Callers add tool views with
 * addView, which places them in the inflated tools_plate. They toggle the panel with show and
 * hide.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.geometerplus.zlibrary.ui.androidfly.R;

public class ControlPanel extends LinearLayout {
	private final Activity activity;

	public ControlPanel(Activity activity, RelativeLayout root, PanelPosition position, boolean full) {
		super(activity);
		this.activity = activity;
		this.setFocusable(false);
		final LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate((position == PanelPosition.Bottom) ? R.layout.control_panel_bottom : R.layout.control_panel_floating, this, true);
		// With full set, the panel stretches across the parent; otherwise it is only as wide as
		// its content.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((full ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT), LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		root.addView(this, params);
		setVisibility(View.GONE);
	}

	Activity getActivity() {
		return activity;
	}

	public void addView(View view) {
		((LinearLayout)findViewById(R.id.tools_plate)).addView(view);
	}
	
	public void show() {
		// Visibility changes are posted with runOnUiThread, so show and hide may be called from
		// any thread. When called off the UI thread, the change happens after the call returns.
		activity.runOnUiThread(new ShowPanelRunnable(this));
	}
	
	public void hide() {
		activity.runOnUiThread(new HidePanelRunnable(this));
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch, so touches on the panel are not passed on to the views beneath it.
		return true;
	}
}
