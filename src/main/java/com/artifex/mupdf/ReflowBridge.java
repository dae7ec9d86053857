package com.artifex.mupdf;

/**
 * Object exposed to page JavaScript as HTMLOUT; it holds the reflow view.
 */
class ReflowBridge {
	final MuPDFReflowView view;

	ReflowBridge(MuPDFReflowView view) {
		this.view = view;
	}
}
