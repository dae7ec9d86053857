package org.geometerplus.fbreader.app;

/**
 * Which taps turn the page: the left and right thirds (right_to_left) or the top and bottom
 * thirds (up, the big-screen mode).
 */
public enum TurnDirection {
	right_to_left, up
}
