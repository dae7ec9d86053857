package com.artifex.mupdf;

import android.webkit.JavascriptInterface;

/**
 * Object exposed to page JavaScript as HTMLOUT; it holds the reflow view.
 */
class ReflowBridge {
	final MuPDFReflowView view;

	ReflowBridge(MuPDFReflowView view) {
		this.view = view;
	}

	// The page script reports the content height; the view takes it and lays itself out again.
	@JavascriptInterface
	public void reportContentHeight(String value) {
		view.height = (int)Float.parseFloat(value);
		ReflowBridgeRunnable relayout = new ReflowBridgeRunnable();
		relayout.bridge = this;
		view.handler.post(relayout);
	}
}
