/*
 * Parses UMD files. A file starts with a fixed 4-byte tag, followed by a sequence of header
 * records, each optionally followed by body records whose meaning depends on the preceding header
 * tag. Parsing fills header, chapterTitles, chapterOffsets and sections. A running position
 * counter records where each section's payload starts, so that readSection and readCompressedText
 * can later reopen the file at filePath and read by offset.
 */
package org.geometerplus.fbreader.formats.umd;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.Inflater;

public class UmdReader {
    
    private static final int READ_CHUNK_SIZE = 8192;
    
    /**
     * Bytes consumed from the stream so far. Each read helper adds the count it consumes, so this
     * tracks the file offset of the next unread byte and becomes each section's offset.
     */
    private long position;
    /**
     * Id announced by the latest header record with tag 0x81 to 0x84; a later 0x84 body record
     * carrying this id holds chapter titles instead of section data.
     */
    private long sectionId;
    
    public int chunkCount;
    /**
     * Byte offsets, one per chapter, read from a 0x83 body record; UmdBookBuilder halves them to
     * get character counts.
     */
    public int[] chapterOffsets;
    
    public String filePath;
    
    public UmdHeader header = new UmdHeader();
    
    public ArrayList<String> chapterTitles = new ArrayList<String>();
    /**
     * Payload location and size of each content or image body record, in file order; the builder
     * uses their indexes as section numbers.
     */
    public ArrayList<UmdSection> sections = new ArrayList<UmdSection>();

    //constructors
    public UmdReader() {}
    
    //private methods
    private short readShort(DataInputStream dis)
            throws IOException {
        // Little-endian like readInt: the bytes {0x10,0x00} give 16.
        return ByteUtils.readShort(readBlock(dis, 2));
    }

    private int readInt(DataInputStream dis)
            throws IOException {
        return ByteUtils.readInt(readBlock(dis, 4));
    }

    private byte readByte(DataInputStream dis)
            throws IOException {
        position++;
        return dis.readByte();
    }

    private long readUnsignedInt(DataInputStream dis)
            throws IOException {
        return ByteUtils.toUnsignedLong(readInt(dis));
    }

    /**
     * The bytes are little-endian UTF-16; swapping each pair lets the "UNICODE" decoder, which
     * defaults to big-endian, read them.
     */
    private String readString(DataInputStream dis, int length)
            throws IOException {
        byte[] stringBytes = ByteUtils.swapBytePairs(readBlock(dis, length));
        return new String(stringBytes, "UNICODE");
    }
    
    /**
     * Adds the full buffer length to position even when read returns -1 at the end of the stream.
     */
    private int readBytesCounted(DataInputStream dis, byte[] tempBytes)
            throws IOException {
        position += tempBytes.length;
        return dis.read(tempBytes);
    }
    
    /**
     * Returns null when length is not positive. Short blocks use a single read, while longer ones
     * loop in 8192-byte chunks until length bytes are gathered or the stream ends; position grows
     * by the bytes actually read.
     */
    private byte[] readBlock(DataInputStream dis, int length)
            throws IOException {
        byte[] bytes = null;
        if (length > 0 && dis != null) {
            if (length <= READ_CHUNK_SIZE) {
                bytes = new byte[length];
                position += dis.read(bytes);
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream(READ_CHUNK_SIZE);
                byte[] chunk = new byte[READ_CHUNK_SIZE];
                int remaining = length;
                while (remaining > 0) {
                    int count = dis.read(chunk, 0, Math.min(remaining, chunk.length));
                    if (count == -1) {
                        break;
                    }
                    out.write(chunk, 0, count);
                    remaining -= count;
                }
                bytes = out.toByteArray();
                position += bytes.length;
            }
        }
        return bytes;
    }
    
    /**
     * Header payloads: tag 0x01 holds the file type and a short, 0x02 to 0x09 are text fields of
     * length bytes, 0x0A and 0x0B are ints, and 0x81 to 0x84 announce the id used by matching body
     * records. Unknown tags skip length bytes so the stream stays aligned.
     */
    private void parseHeaderRecord(short tag, byte type, int length, DataInputStream dis)
            throws IOException {
        switch(tag)
        {
        case 0x01: //1
            header.fileType = readByte(dis); //file type
            header.randomId = readShort(dis);
            break;
        case 0x02: //2
            header.title = readString(dis, length);
            break;
        case 0x03: //3
            header.author = readString(dis, length);
            break;
        case 0x04: //4
            header.year = readString(dis, length);
            break;
        case 0x05: //5
            header.month = readString(dis, length);
            break;
        case 0x06: //6
            header.day = readString(dis, length);
            break;
        case 0x07: //7
            header.kind = readString(dis, length);
            break;
        case 0x08: //8
            header.publisher = readString(dis, length);
            break;
        case 0x09: //9
            header.vendor = readString(dis, length);
            break;
      case 0x0A: //10
          header.contentId = readInt(dis);
          break;
      case 0x0B: //11
          chunkCount = readInt(dis);
          break;
      case 0x0C: //12
          readUnsignedInt(dis);
          break;
        case 0x0E: //14
            readByte(dis);
            break;
        case 0x0F: //15
            readByte(dis);
            break;
        case 0x81: //129
        case 0x83: //131
        case 0x84: //132
            sectionId = readUnsignedInt(dis);
            break;
        // Tag 0x82 has one byte before the id.
        case 0x82: //130
            readByte(dis);
            sectionId = readUnsignedInt(dis);
            break;
        default:
            skipBlock(dis, length);
            break;
        }
    }
    
    /**
     * Skipped bytes count toward position, so later section offsets stay correct.
     */
    private void skipBlock(DataInputStream dis, int length)
            throws IOException {
        if(length > 0 && dis!=null) {
            position+=dis.skipBytes(length);
        }
    }
    
    /**
     * Interprets a body payload according to the header tag it follows: 0x82 stores the cover
     * bytes, 0x83 the chapter offsets, and 0x84 either a content section or the chapter titles.
     * 0x0E is an image section when the file type is 2, and unknown tags are skipped.
     */
    private void parseBodyRecord(short tag, long recordId, long length, DataInputStream dis)
            throws IOException {
        switch(tag)
        {
        case 0x81: //129
            readBlock(dis, (int)length);
            break;
        case 0x82: //130
            header.coverData = readBlock(dis, (int)length); //cover
            break;
        case 0x83: //131
            // The length is rounded down to a multiple of four, so a 10-byte payload yields two
            // offsets, each a little-endian int.
            byte[] offsetBytes = readBlock(dis, (int) (length - length % 4));
            int len = offsetBytes == null ? 0 : offsetBytes.length / 4;
            chapterOffsets = new int[len];
            for(int p=0;p<len;p++) {
                chapterOffsets[p] = ByteUtils.readInt(Arrays.copyOfRange(offsetBytes, p * 4, p * 4 + 4));
            }
            break;
        case 0x84: //132
            if(sectionId != recordId) {
                // The offset is taken after the id and length fields have been read, so it points
                // at the payload itself.
                sections.add(new UmdSection(position, length));
                readBlock(dis, (int)length);
            } else {
                // chapter titles, each prefixed with its byte length
                byte[] tempBytes = readBlock(dis, (int)length);
                if(tempBytes!=null) {
                    int p=0;
                    while(p<tempBytes.length) {
                        // Each title is one unsigned length byte (0 to 255) followed by that many
                        // bytes of little-endian UTF-16; a length running past the end of the
                        // buffer stops the loop.
                        int len3 = tempBytes[p++] & 0xff;
                        if (len3 < 0 || len3 > tempBytes.length - p) {
                            break;
                        }
                        byte[] bytes2 = new byte[len3];
                        for(int q=0;q<len3;q++) { bytes2[q] = tempBytes[p++]; }
                        String str = new String(ByteUtils.swapBytePairs(bytes2), "UNICODE");
                        chapterTitles.add(str);
                    }
                }
                
            }
            break;
        case 0x0E: { //14
            if(2 == header.fileType) {
                // Only image books (file type 2) keep these records as sections; the payload is
                // consumed either way.
                sections.add(new UmdSection(position, length));
            }
            readBlock(dis, (int) length);
            break; }
        case 0x0F: //15
            break;
        default:
            skipBlock(dis, (int)length);
            break;
        }
    }
    
    //public methods
    public int getSectionCount() {
        return sections==null ? 0 : sections.size();
    }
    
    /**
     * Opens filePath anew, skips to the section offset and reads up to its size, capped at the
     * bytes left in the file. Exceptions are printed, and barr stays null if one occurs before it
     * is allocated.
     */
    public byte[] readSection(int index) {
        byte[] barr = null;
        InputStream inputStream = null;
        
        try {
            inputStream = new DataInputStream(new FileInputStream(filePath));
            UmdSection section = sections.get(index);
            long available = Math.max(0L, new File(filePath).length() - section.getOffset());
            inputStream.skip(section.getOffset());
        
            barr = new byte[(int) Math.min(section.getSize(), available)];
            inputStream.read(barr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if ( inputStream != null ) {
                try { inputStream.close(); } catch (IOException e) {e.printStackTrace();}
            }
        }

        return barr;
    }
    
    /**
     * Inflates a section with a single inflate call into a 32768-byte buffer, so at most 32768
     * bytes (16384 characters) come out, then decodes them as little-endian UTF-16. Returns an
     * empty string on any exception.
     */
    public String readCompressedText(int index) {
        
        String contentText = "";
        
        try {
            byte[] tempArr = new byte[32768];
            
            Inflater decompresser = new Inflater();
            decompresser.setInput(readSection(index));
            decompresser.inflate(tempArr);
            
            byte[] outBytes = new byte[decompresser.getTotalOut()]; 
            System.arraycopy(tempArr, 0, outBytes, 0, Math.min(outBytes.length, decompresser.getTotalOut()));
            decompresser.end();
            contentText = new String(ByteUtils.swapBytePairs(outBytes), "UNICODE").replace("", "\n");
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return contentText;
    }
    
    public int getSectionSize(int index) {
        return (int) sections.get(index).getSize();
    }

    /**
     * Returns true after parsing, but stops early after the first header record with tag 0x04, so
     * later records, including sections, are not read by this method.
     */
    public boolean readBook(InputStream inputStream) {
        try {
            DataInputStream dis = new DataInputStream(inputStream);
            
            // The 4-byte file tag is read little-endian and has to match this constant.
            long fileTag =readUnsignedInt(dis);
            if(0xDE9A9B89L != fileTag) {
                return false;
            }
            
            byte[] tempBytes = new byte[1];
            int bytesRead = readBytesCounted(dis, tempBytes);
            // Byte 0x23 opens a header record and 0x24 a body record; any other byte, or the end
            // of the stream, ends the parse.
            while(bytesRead != -1 && 0x23 == tempBytes[0]) {
                short tag = readShort(dis);
                // A header record is a marker, a 2-byte tag, a type byte and a length byte, and
                // the length counts those 5 bytes, so a length byte of 15 leaves 10 payload bytes.
                parseHeaderRecord(tag, readByte(dis), (readByte(dis) & 0xff) - 5, dis);
                if(0x04 == tag) {
                    dis.close();
                    return true;
                }
                bytesRead = readBytesCounted(dis, tempBytes);
                short tagB = tag;
                // Body records after header tags 0xF1 and 0x0A are parsed as 0x84 content or title
                // records.
                if(0xF1 == tagB || 0x0A == tagB) {
                    tagB = 0x84;
                }
                while(bytesRead != -1 && 0x24 == tempBytes[0]) {
                        long recordId = readUnsignedInt(dis);
                        // A body record's length counts its 9-byte prefix (marker, id, length), so
                        // 109 leaves 100 payload bytes.
                        long length = readUnsignedInt(dis) - 9;
                        parseBodyRecord(tagB, recordId, length, dis);
                        bytesRead = readBytesCounted(dis, tempBytes);
                }
            }
            dis.close();
            return true;
        } catch (Exception e) {
            System.out.println("read errs "+e);
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Reads only as far as the cover. Body records default to tag 0xFF and are skipped, except
     * those after a 0x82 header, where the first one is stored as the cover and the method returns
     * at once.
     */
    public boolean readBookLimited(InputStream inputStream, long fileLength) {
        try {
            DataInputStream dis = new DataInputStream(inputStream);
            
            long fileTag =readUnsignedInt(dis);
            if(0xDE9A9B89L != fileTag) {
                return false;
            }
            
            byte[] tempBytes = new byte[1];
            int bytesRead = readBytesCounted(dis, tempBytes);
            while(bytesRead != -1 && 0x23 == tempBytes[0]) {
                short tag = readShort(dis);
                parseHeaderRecord(tag, readByte(dis), (readByte(dis) & 0xff) - 5, dis);
                bytesRead = readBytesCounted(dis, tempBytes);
                short tagB = 0xFF;
                if(0x82 == tag) {
                    tagB = 0x82;
                }
                while(bytesRead != -1 && 0x24 == tempBytes[0]) {
                        long recordId = readUnsignedInt(dis);
                        long length = readUnsignedInt(dis) - 9;
                        parseBodyRecord(tagB, recordId, length, dis);
                        if(0x82 == tagB) { return true; } //cover saved
                        bytesRead = readBytesCounted(dis, tempBytes);
                }
            }
            dis.close();
            return true;
        } catch (Exception e) {
            System.out.println("read errs "+e);
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Records the path for later section reads, then runs readBook; any failure to open or parse
     * yields false.
     */
    public boolean readFile(String path) {

        boolean ret = true;
        
        this.filePath = path;
        InputStream inputStream = null;
        
        try {
            inputStream = new DataInputStream(new FileInputStream(this.filePath));
            ret = readBook(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            if ( inputStream != null ) {
                try { inputStream.close(); } catch (IOException e) {e.printStackTrace();}
            }
        }

        return ret;
    }
    
    public boolean readFileLimited(String path, long fileLength) {

        boolean ret = true;

        this.filePath = path;
        InputStream inputStream = null;
        
        
        try {
            inputStream = new DataInputStream(new FileInputStream(this.filePath));
            ret = readBookLimited(inputStream, fileLength);
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            if ( inputStream != null ) {
                try { inputStream.close(); } catch (IOException e) {e.printStackTrace();}
            }
        }

        return ret;
    }
    
    /**
     * Same loop as readBook without the 0x04 stop, so every record is parsed and the sections,
     * titles and offsets are filled.
     */
    public boolean isUmdStream(InputStream inputStream) {
        try {
            DataInputStream dis = new DataInputStream(inputStream);
            
            long fileTag =readUnsignedInt(dis);
            if(0xDE9A9B89L != fileTag) {
                return false;
            }
            
            byte[] tempBytes = new byte[1];
            int bytesRead = readBytesCounted(dis, tempBytes);

            while(bytesRead != -1 && 0x23 == tempBytes[0]) {
                short tag = readShort(dis);
                byte type = readByte(dis);
                parseHeaderRecord(tag, type, (readByte(dis) & 0xff) - 5, dis);
                bytesRead = readBytesCounted(dis, tempBytes);
                short tagB = tag;
                if(0xF1 == tagB || 0x0A == tagB) {
                    tagB = 0x84;
                }
                while(bytesRead != -1 && 0x24 == tempBytes[0]) {
                        long recordId = readUnsignedInt(dis);
                        long length = readUnsignedInt(dis) - 9;
                        parseBodyRecord(tagB, recordId, length, dis);
                        bytesRead = readBytesCounted(dis, tempBytes);
                }
            }
            dis.close();
            return true;
        } catch (Exception e) {
            System.out.println("read errs "+e);
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * UmdBookBuilder uses this as its full parse before building; it also records filePath for
     * readSection.
     */
    public boolean isUmdFile(String path) {

        boolean ret = true;

        this.filePath = path;
        InputStream inputStream = null;
        
        
        try {
            inputStream = new DataInputStream(new FileInputStream(this.filePath));
            ret = isUmdStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            if ( inputStream != null ) {
                try { inputStream.close(); } catch (IOException e) {e.printStackTrace();}
            }
        }

        return ret;
    }
    
    
}
