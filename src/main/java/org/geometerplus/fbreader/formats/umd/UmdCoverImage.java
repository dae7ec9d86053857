package org.geometerplus.fbreader.formats.umd;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.e;
import org.geometerplus.zlibrary.core.image.h;

public class UmdCoverImage extends e {

    String mimeType = "image/auto";
    private final ZLFile file;
    private final UmdReader parser;
    
    UmdCoverImage(ZLFile file, UmdReader parser) {
        this.file = file;
        this.parser = parser;
    }
    
    @Override
    public int a() {
        return 0;
    }

    @Override
    public String b() {
        return file.getPath();
    }

    @Override
    public h c() {
        return new UmdSectionImage(org.geometerplus.zlibrary.core.i.b.o, parser);
    }


    @Override
    public String d() {
        StringBuilder sb = new StringBuilder();
        sb.append(file.getPath());
        sb.append("|cover");
        return sb.toString();
    }

    @Override
    public int e() {
        return new UmdSectionImage(org.geometerplus.zlibrary.core.i.b.o, parser).getSize();
    }
    
    public byte[] getCoverData() {    
        return new UmdSectionImage(org.geometerplus.zlibrary.core.i.b.o, parser).getData();
    }

}
