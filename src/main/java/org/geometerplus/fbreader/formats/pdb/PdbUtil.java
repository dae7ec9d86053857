/*
 * Static helpers that read big-endian PDB header fields from any InputStream; a short read or
 * early end of stream throws IOException instead of returning a partial value.
 */
package org.geometerplus.fbreader.formats.pdb;

import java.io.IOException;
import java.io.InputStream;

public abstract class PdbUtil {

	public static int readUnsignedShort(InputStream in) throws IOException {
		byte[] buffer = new byte[2];
		if (in.read(buffer, 0, 2) != 2) {
			throw new IOException("Unexpected end of stream");
		}
		// Bytes 0x01 0x02 give 258.
		return ((buffer[0] & 0xff) << 8) + (buffer[1] & 0xff);
	}
	
	public static void skipFully(InputStream in, int count) throws IOException {
		// skip may stop early, so the rest is read one byte at a time until count bytes are gone
		// or the stream ends.
		int actualSkipped = (int) in.skip(count);
		int stillToSkip = count - actualSkipped;
		while(stillToSkip > 0) {
			int i = in.read();
			if (i == -1) {
				throw new IOException("Unexpected end of stream");
			}
			--stillToSkip;
		}
	}
	
	public static long readUnsignedInt(InputStream in) throws IOException {
		byte[] buffer = new byte[4];
		if (in.read(buffer, 0, 4) != 4) {
			throw new IOException("Unexpected end of stream");
		}
		// The first byte is widened to long before shifting, so values from 2^31 up stay positive,
		// e.g. FF 00 00 00 gives 4278190080.
		return ((long) (buffer[0] & 0xff) <<24) + ((buffer[1] & 0xff) << 16) + ((buffer[2] & 0xff) << 8) + (buffer[3] & 0xff);
	}
}
