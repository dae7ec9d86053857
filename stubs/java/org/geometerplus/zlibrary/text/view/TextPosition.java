// Stand-in for the text renderer's fixed position.
package org.geometerplus.zlibrary.text.view;

/**
 * A place in the text: paragraph, element (word) and character indices.
 */
public final class TextPosition {
	public final int ParagraphIndex;
	public final int ElementIndex;
	public final int CharIndex;

	public TextPosition(int paragraphIndex, int elementIndex, int charIndex) {
		ParagraphIndex = paragraphIndex;
		ElementIndex = elementIndex;
		CharIndex = charIndex;
	}

	public TextPosition(WordCursor cursor) {
		this(cursor.getParagraphIndex(), cursor.getElementIndex(), cursor.getCharIndex());
	}

	int compareTo(int paragraph, int element, int charIndex) {
		if (ParagraphIndex != paragraph) {
			return ParagraphIndex < paragraph ? -1 : 1;
		}
		if (ElementIndex != element) {
			return ElementIndex < element ? -1 : 1;
		}
		return CharIndex == charIndex ? 0 : (CharIndex < charIndex ? -1 : 1);
	}

	/**
	 * Equal to another position or to a cursor standing at the same place.
	 */
	@Override
	public boolean equals(Object other) {
		if (other instanceof TextPosition) {
			final TextPosition p = (TextPosition)other;
			return compareTo(p.ParagraphIndex, p.ElementIndex, p.CharIndex) == 0;
		}
		if (other instanceof WordCursor) {
			final WordCursor c = (WordCursor)other;
			return compareTo(c.getParagraphIndex(), c.getElementIndex(), c.getCharIndex()) == 0;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return (ParagraphIndex * 31 + ElementIndex) * 31 + CharIndex;
	}

	@Override
	public String toString() {
		return ParagraphIndex + "," + ElementIndex + "," + CharIndex;
	}
}
