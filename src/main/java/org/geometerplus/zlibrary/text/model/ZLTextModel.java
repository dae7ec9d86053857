package org.geometerplus.zlibrary.text.model;

import java.io.IOException;

/**
 * The text of a book (or of a footnote): paragraphs of text, controls, hyperlinks and images.
 */
public interface ZLTextModel {
	/**
	 * null for the main text model, the footnote id otherwise.
	 */
	String getId();

	String getLanguage();

	int getParagraphsNumber();

	ZLTextParagraph getParagraph(int index);

	/**
	 * The text entries of the paragraph, joined.
	 */
	default String getParagraphText(int index) {
		return getParagraph(index).getText();
	}

	/**
	 * Number of text chars in the whole model.
	 */
	int getTextLength();

	void createParagraph(byte kind);

	void addText(char[] text, int offset, int length);

	void addControl(byte kind, boolean isStart);

	void addHyperlinkControl(byte kind, byte hyperlinkType, String label);

	void addImage(String id, short vOffset, boolean isCover);

	void addImageEntry(String name);

	void clearImageEntries();

	/**
	 * Keeps the number of link blocks and completes the cache: the last text block, the image
	 * entries and the info file that marks the cache as whole.
	 */
	void setLinkCount(int count);

	int getLinkCount();

	/**
	 * Reads the model back from the cache.
	 */
	void loadCache() throws IOException;
}
