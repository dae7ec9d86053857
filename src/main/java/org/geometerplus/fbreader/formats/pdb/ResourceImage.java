package org.geometerplus.fbreader.formats.pdb;

/**
 * PalmDoc (LZ77) record decompression.
 */
public abstract class ResourceImage {
	/**
	 * Decompresses in into out and returns the number of bytes written; it stops early when out is
	 * full or a back reference points before the start.
	 */
	public static int decompress(byte[] in, byte[] out) {
		int o = 0;
		for (int i = 0; i < in.length && o < out.length; ) {
			final int c = in[i++] & 0xff;
			if (c >= 1 && c <= 8) {
				for (int n = 0; n < c && i < in.length && o < out.length; ++n) {
					out[o++] = in[i++];
				}
			} else if (c < 0x80) {
				out[o++] = (byte) c;
			} else if (c >= 0xC0) {
				out[o++] = ' ';
				if (o < out.length) {
					out[o++] = (byte) (c ^ 0x80);
				}
			} else if (i < in.length) {
				final int pair = ((c << 8) | (in[i++] & 0xff)) & 0x3FFF;
				final int distance = pair >> 3;
				if (distance == 0 || distance > o) {
					break;
				}
				for (int n = (pair & 7) + 3; n > 0 && o < out.length; --n, ++o) {
					out[o] = out[o - distance];
				}
			}
		}
		return o;
	}
}
