// Stand-in for the text renderer's image element.
package org.geometerplus.zlibrary.text.view;

/**
 * An image of the text; its url is what the image viewer opens.
 */
public final class ImageElement extends RegionElement {
	public static final class Image {
		public final String url;

		Image(String url) {
			this.url = url;
		}
	}

	public final Image image;

	ImageElement(String url) {
		image = new Image(url);
	}
}
