/*
 * Where a ControlPanel sits: Bottom picks the bottom layout, anything else the floating one.
 */
package org.geometerplus.android.fbreader;

public enum PanelPosition {
	Bottom, Floating
}
