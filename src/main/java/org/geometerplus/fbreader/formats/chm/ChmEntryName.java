package org.geometerplus.fbreader.formats.chm;

import org.chm.ChmEntry;

public class ChmEntryName {
    public ChmEntry entry;
    public String encodedName = "";
    public String name = "";
    public boolean isFolder = false;
    
    // Builds a sortable form of the path: every run of digits is left-padded with zeros to
    // three digits, and a run that starts a path part gets a 'z' before it.
    public ChmEntryName(String sname){
        String encName = "";
    	// sname must contain a '.'. Everything from the last one on is dropped, and without one
    	// substring throws. name is the part after the last '/'.
    	encName = sname.substring(0, sname.lastIndexOf("."));
    	name = encName.substring(encName.lastIndexOf("/")+1);
    	
    	int len = encName.length();
    	char[] src = encName.toCharArray();
    	StringBuilder dst_build = new StringBuilder();
		boolean numfound = false;
		int numi = 0;
    	for (int i=0; i<len; i++) {
			if (!numfound) {
				if (isDigit(src[i])) {
					if (numi < i) dst_build.append(src, numi, i-numi);
					// A single digit ending the name is padded here directly, without the 'z'
					// check.
					if (i==len-1) {
						dst_build.append("00");
						dst_build.append(src[i]);
						numi = len;
					} else {
						numi = i;
					}
					numfound = true;
				}
			} else if (isDigit(src[i]) && i!=len-1) {
			} else if (((!isDigit(src[i])) || i==len-1) && numfound) {
				// If a '/' or nothing was appended right before the digits, the run starts a path part.
				if (dst_build.length()==0 || dst_build.charAt(dst_build.length()-1)=='/') dst_build.append('z');
				if (i==len-1 && isDigit(src[i])) {
					int numLen = len-numi;
					// Runs of three or more digits are kept as they are.
					if (numLen < 3) {
						int outNums = 3-numLen;
						while (outNums > 0) {
							dst_build.append('0');
							outNums--;
						}
						dst_build.append(src, numi, numLen);
					} else {
						dst_build.append(src, numi, numLen);
					}
					numi = len;
				} else {
					int numLen = i-numi;
					if (numLen < 3) {
						int outNums = 3-numLen;
						while (outNums > 0) {
							dst_build.append('0');
							outNums--;
						}
						dst_build.append(src, numi, numLen);
					} else {
						dst_build.append(src, numi, numLen);
					}
					numi = i;
				}
				numfound = false;
			}
		}
		dst_build.append(src, numi, len-numi);
		// A '0' goes before the last path part, or before the whole string when there is no '/'.
		// Example: "a/12b.htm" gives name "12b" and encodedName "a/0z012b".
		dst_build.insert(dst_build.lastIndexOf("/")+1, '0');
    	encodedName = dst_build.toString();
    }
    
    public static boolean isDigit(int ch) {
		return ('0' <= ch) && (ch <= '9');
	}
}
