// Stand-in for the text renderer's region kinds.
package org.geometerplus.zlibrary.text.view;

/**
 * What a tapped region holds: a hyperlink, an image or a TOC link.
 */
public abstract class RegionElement extends TextElement {
}
