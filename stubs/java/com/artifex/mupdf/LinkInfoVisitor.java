// Stand-in for MuPDF's viewer class LinkInfoVisitor.
package com.artifex.mupdf;

public abstract class LinkInfoVisitor {
	public abstract void visitInternal(LinkInfoInternal li);
	public abstract void visitExternal(LinkInfoExternal li);
	public abstract void visitRemote(LinkInfoRemote li);
}
