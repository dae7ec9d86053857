// Stand-in for the text renderer's word cursor.
package org.geometerplus.zlibrary.text.view;

/**
 * A place in the text that can walk word by word through a paragraph.
 */
public final class WordCursor {
	private ParagraphCursor myParagraph;
	private int myElement;
	private int myChar;

	WordCursor(ParagraphCursor paragraph, int element, int charIndex) {
		myParagraph = paragraph;
		myElement = element;
		myChar = charIndex;
	}

	public WordCursor(WordCursor cursor) {
		this(cursor.myParagraph, cursor.myElement, cursor.myChar);
	}

	public int getParagraphIndex() {
		return myParagraph.Index;
	}

	public int getElementIndex() {
		return myElement;
	}

	public int getCharIndex() {
		return myChar;
	}

	public ParagraphCursor getParagraphCursor() {
		return myParagraph;
	}

	public boolean isEndOfParagraph() {
		return myElement >= myParagraph.elements.size();
	}

	public TextElement getElement() {
		return isEndOfParagraph() ? null : myParagraph.elements.get(myElement);
	}

	public void nextWord() {
		if (!isEndOfParagraph()) {
			++myElement;
		}
		myChar = 0;
	}

	public void moveToParagraph(int index) {
		final int count = myParagraph.view.paragraphsNumber();
		if (index >= count) {
			index = count - 1;
		}
		if (index < 0) {
			index = 0;
		}
		myParagraph = new ParagraphCursor(myParagraph.view, index);
		myElement = 0;
		myChar = 0;
	}

	public void moveToParagraphStart() {
		myElement = 0;
		myChar = 0;
	}
}
