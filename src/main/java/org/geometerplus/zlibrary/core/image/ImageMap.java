package org.geometerplus.zlibrary.core.image;

import java.util.LinkedHashMap;

/**
 * The images of a book by id, in the order they were added.
 */
public final class ImageMap extends LinkedHashMap<String,ZLImage> {
}
