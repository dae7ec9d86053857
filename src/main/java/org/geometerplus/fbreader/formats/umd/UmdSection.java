/*
 * Immutable pair of a body record's payload offset in the file and its byte length, which
 * readSection uses to reread it.
 */
package org.geometerplus.fbreader.formats.umd;

public class UmdSection {
    
    private long size;
    private long offset;
    
    //constructor
    public UmdSection(long offset, long size) {
        this.offset = offset;
        this.size = size;
    }
    
    public long getOffset() {
        return offset;
    }
    
    public long getSize() {
        return size;
    }
}
