// Stand-in for MuPDF's viewer class LinkInfoRemote: a link into another document.
package com.artifex.mupdf;

public class LinkInfoRemote extends LinkInfo {
	public LinkInfoRemote(float l, float t, float r, float b) {
		super(l, t, r, b);
	}

	public void acceptVisitor(LinkInfoVisitor visitor) {
		visitor.visitRemote(this);
	}
}
