package org.geometerplus.fbreader.formats.pdb;

import java.io.IOException;
import java.io.InputStream;

/**
 * The Palm database header: name, type and creator ("TEXtREAd" for PalmDoc), and the record
 * offsets.
 */
public class PdbHeader {
	public final String name;
	public final String type;
	public final String encoding = "windows-1252";
	public final int[] recordOffsets;

	public PdbHeader(InputStream stream) throws IOException {
		final byte[] buffer = new byte[32];
		if (stream.read(buffer, 0, 32) != 32) {
			throw new IOException("PDB header is too short");
		}
		int nameLength = 0;
		while (nameLength < 32 && buffer[nameLength] != 0) {
			++nameLength;
		}
		name = new String(buffer, 0, nameLength, "ISO-8859-1");
		PdbUtil.skipFully(stream, 28);
		if (stream.read(buffer, 0, 8) != 8) {
			throw new IOException("PDB header is too short");
		}
		type = new String(buffer, 0, 8, "ISO-8859-1");
		PdbUtil.skipFully(stream, 8);
		final int numRecords = PdbUtil.readUnsignedShort(stream);
		recordOffsets = new int[numRecords];
		for (int i = 0; i < numRecords; ++i) {
			recordOffsets[i] = (int) PdbUtil.readUnsignedInt(stream);
			PdbUtil.skipFully(stream, 4);
		}
	}

	/**
	 * Bytes read by the constructor: 78 plus 8 for each record.
	 */
	public int headerSize() {
		return 78 + 8 * recordOffsets.length;
	}
}
