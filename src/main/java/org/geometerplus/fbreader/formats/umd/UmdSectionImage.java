/*
 * Image backed by a UmdReader. With sectionIndex left at -1 it serves the cover array held in the
 * reader's header at construction; otherwise each getData or getSize call reads that section from
 * the file again.
 */
package org.geometerplus.fbreader.formats.umd;

import java.io.InputStream;

import org.geometerplus.zlibrary.core.util.MimeType;
import org.geometerplus.zlibrary.core.image.ZLSingleImage;

public class UmdSectionImage extends ZLSingleImage {

    private final UmdReader parser;
    /**
     * Taken from header.coverData when constructed, so a cover parsed later is not seen.
     */
    private byte imageData[]; //cover
    public int sectionIndex = -1;
    private String sourceUrl = null;
    
    public UmdSectionImage(MimeType mimeType, UmdReader parser) {
        super(mimeType);
        this.parser = parser;
        imageData = this.parser.header.coverData;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }
    
    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public byte[] getData() {
        return sectionIndex != -1 ? this.parser.readSection(this.sectionIndex) : this.imageData;
    }
    
    @Override
    public String getCoverPath() {
        return this.parser.filePath;
    }

    public int getSize() {
        return sectionIndex != -1 ? this.parser.getSectionSize(this.sectionIndex) : this.imageData.length;
    }
    
    @Override
    public String getCoverUrl() { return sourceUrl; }
    
    /**
     * Returns null when there is no data; getData is called twice, so a section is read from the
     * file twice.
     */
    @Override
    public InputStream openCoverStream() { return getData() != null ? new java.io.ByteArrayInputStream(getData()) : null; }
}
