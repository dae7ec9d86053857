package org.geometerplus.fbreader.bookmodel;

/**
 * Where a hyperlink label points: a paragraph of a text model.
 */
public final class Label {
	/**
	 * null for the main text model.
	 */
	public final String ModelId;
	public final int ParagraphIndex;

	public Label(String modelId, int paragraphIndex) {
		ModelId = modelId;
		ParagraphIndex = paragraphIndex;
	}
}
