package org.geometerplus.fbreader.formats.umd;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.e;

public class UmdCoverImageFactory {
    
    public e createCoverImage(ZLFile file, UmdReader parser) {
        return new UmdCoverImage(file, parser);
    }    
    
}
