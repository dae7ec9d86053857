/*
 * Requests a new layout of the bridge's reflow view, run through that view's handler.
 */
package com.artifex.mupdf;

class ReflowBridgeRunnable implements Runnable {
	ReflowBridge bridge;

	public void run() {
		bridge.view.requestLayout();
	}
}
