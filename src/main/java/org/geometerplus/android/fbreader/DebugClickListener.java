/*
 * Click listener that only prints a fixed message to standard output.
 */
package org.geometerplus.android.fbreader;

import android.view.View;

class DebugClickListener implements View.OnClickListener {
	final Flybook flybook;
	
	DebugClickListener(Flybook flybook) {
		this.flybook = flybook;
	}
	
  public void onClick(View view) {
  	System.out.println("按键按到我了1；top");
  }
}
