/*
 * Wraps a book file and its UmdReader in a UmdCoverImage; the reader supplies the cover bytes.
 */
package org.geometerplus.fbreader.formats.umd;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImageProxy;

public class UmdCoverImageFactory {
    
    public ZLImageProxy createCoverImage(ZLFile file, UmdReader parser) {
        return new UmdCoverImage(file, parser);
    }    
    
}
