// Stand-in for the text renderer's element type.
package org.geometerplus.zlibrary.text.view;

/**
 * One element of a laid-out paragraph: a word or an image.
 */
public abstract class TextElement {
}
