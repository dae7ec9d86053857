/*
 * Static helpers that turn little-endian byte runs read by the UMD parser into Java numbers and
 * UTF-16 text.
 */
package org.geometerplus.fbreader.formats.umd;

import java.math.BigInteger;

public class ByteUtils {
    
    public ByteUtils() {
    }
    
    /**
     * Clears the upper 32 bits of the sign-extended value, so -1 becomes 4294967295 while
     * non-negative values pass through unchanged.
     */
    public static final long toUnsignedLong(int i) {
        long result = i;
        if(result < 0) {
            result = (result << 32) >>> 32;
        }
        return result;
    }
    
    /**
     * Reverses into big-endian order for BigInteger, so {0x01,0,0,0} reads as 1.
     */
    public static final int readInt(byte[] bytes) {
        byte[] newArr = reverse(bytes);
        
        return new BigInteger(newArr).intValue();
    }

    public static final short readShort(byte[] bytes) {
        byte[] newArr = reverse(bytes);
        
        return new BigInteger(newArr).shortValue();
    }
    
    public static final byte[] reverse(byte[] bytes) {
        byte[] newArr = new byte[bytes.length];
        int l = bytes.length;
        for(int i=0; i < l; i++) {
            newArr[l-i-1] = bytes[i];
        }
        return newArr;
    }
    
    /**
     * Swaps each adjacent pair in place and returns the same array, so {0x41,0x00} becomes
     * {0x00,0x41}.
     */
    public static final byte[] swapBytePairs(byte[] bytes) {
        int bytelen = bytes.length;
        for (int i = 0; i < bytelen; i += 2) {
            byte tempCh = bytes[i + 1];
            bytes[i + 1] = bytes[i];
            bytes[i] = tempCh;
        }
        return bytes;
    }
    
    
}
