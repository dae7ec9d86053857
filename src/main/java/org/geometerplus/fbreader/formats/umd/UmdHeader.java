package org.geometerplus.fbreader.formats.umd;

/**
 * The UMD header fields; fileType 1 is a text book, 2 a comic.
 */
public class UmdHeader {
	public byte fileType;
	public short randomId;
	public String title = "";
	public String author = "";
	public String year;
	public String month;
	public String day;
	public String kind;
	public String publisher;
	public String vendor;
	public int contentId;
	public byte[] coverData;
}
