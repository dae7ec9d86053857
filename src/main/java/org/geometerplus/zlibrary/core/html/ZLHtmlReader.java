package org.geometerplus.zlibrary.core.html;

/**
 * Callbacks of ZLHtmlProcessor, in document order.
 */
public interface ZLHtmlReader {
	void startDocumentHandler();
	void endDocumentHandler();
	void startElementHandler(String tag, int offset, ZLHtmlAttributeMap attributes);
	void endElementHandler(String tag);
	void characterDataHandler(char[] data, int start, int length);
	// the text inside <script> and <style>
	void scriptDataHandler(char[] data, int start, int length);
	// "amp" for &amp;, "#160" for &#160;
	void entityDataHandler(String entity);
}
