/*
 * Turns a PalmDoc (TEXtREAd) PDB file into the book model's main text, one paragraph per line.
 * readBookText parses the record table and calls readHeader on record 0, which sets the static
 * isCompressed and textLength fields. For each later record it calls readRecord, passes the bytes
 * through ResourceImage.decompress when compressed, detects the encoding once, and hands the bytes
 * to decodeText. decodeText keeps the bytes after the last newline in the pendingBytes field, so
 * each call depends on the previous record's call having run. The decoded text is split at
 * newlines and fed to characterDataHandler and the paragraph calls inherited from BookReader.
 */
package org.geometerplus.fbreader.formats.pdb;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.BookReader;
import org.geometerplus.fbreader.formats.encoding.LanguageDetector;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.xml.ZLStringMap;
import org.geometerplus.zlibrary.core.xml.ZLXMLReader;

public class PalmDocReader extends BookReader implements ZLXMLReader {
    /**
     * Set by readHeader and read by readBookText; because it is static, one value is shared by
     * every PalmDocReader instance.
     */
    private static boolean isCompressed = false;
	/**
	 * Big-endian text length from the header record; decodeText's local variable of the same name
	 * shadows it.
	 */
	private static long textLength = 0;
	/**
	 * Holds the bytes after the last newline of one record until the next record is decoded.
	 */
	private byte[] pendingBytes = new byte[0];
    

	public PalmDocReader(BookModel model) {
		 super(model);
	}
	
	/**
	 * Decodes pendingBytes plus textBytes up to and including the last 0x0A. If createPending is
	 * true, the bytes after that newline go to pendingBytes. This keeps a multi-byte
	 * character that is split across records from being decoded in two halves. For example, with
	 * decodeBytes=10 and the last 0x0A at index 6, 7 bytes are decoded after the pending ones and
	 * 3 are kept. If createPending is false, everything is decoded and nothing is kept.
	 */
	public String decodeText(byte[] pendingBytes, byte[] textBytes, int decodeBytes, String inputEncoding, boolean createPending) {
		String text = "";
		
		int pendingStartIndex = (pendingBytes != null) ? pendingBytes.length : 0;
		int pendingEndIndex = decodeBytes-1;
		// Walks back from the last decoded byte to the last 0x0A; when createPending is false it
		// stops at once, so pendingEndIndex stays at decodeBytes-1 and nothing is kept.
		for (int i=decodeBytes-1; i>=0; i--) {
			if (!createPending) {
				break;
			}
			if (textBytes[i] == 0x0A) {
				break;
			}
			pendingEndIndex--;
		}
		// 整条记录里没有换行符时，全部解码，不留待拼接的数据
		if (pendingEndIndex < 0) {
			pendingEndIndex = decodeBytes-1;
		}
		
		// Combined length is the carried bytes plus the prefix through the newline; with 3 pending
		// bytes and pendingEndIndex 6 that is 3+7=10.
		int textLength = (pendingBytes != null) ? (pendingBytes.length + pendingEndIndex+1) : (pendingEndIndex + 1);
		byte[] tempBytes = new byte[textLength];
		if (pendingBytes != null) {
			System.arraycopy(pendingBytes, 0, tempBytes, 0, pendingBytes.length);
			System.arraycopy(textBytes, 0, tempBytes, pendingBytes.length, pendingEndIndex+1);
		} else {
			System.arraycopy(textBytes, 0, tempBytes, 0, pendingEndIndex+1);
		}
		
		int newPendingLength = decodeBytes-pendingEndIndex-1;
		// The field is replaced only after its old content was copied into tempBytes, because
		// readBookText passes this same field in as pendingBytes.
		this.pendingBytes = new byte[newPendingLength];
		System.arraycopy(textBytes, pendingEndIndex+1, this.pendingBytes, 0, decodeBytes-pendingEndIndex-1);
		try {
			// On an unknown encoding name the stack trace is printed and the record contributes an
			// empty string, while its tail still moves to pendingBytes.
			text = new String(tempBytes, inputEncoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			text = "";
		}
		
		return text;			
	}
	
	/**
	 * Opens a fresh stream and skips to offset. Byte 1 of the first two equal to 0x02 marks
	 * compression, two reserved bytes are skipped, and the next four give the text length
	 * big-endian, e.g. 00 01 00 00 gives 65536. A failure is printed, and any field not yet
	 * reached keeps its old value.
	 */
	public void readHeader(int offset, ZLFile file) {
    	InputStream inputStream = null;
    	try {
    		inputStream = file.getInputStream();    		
    		//定位到第一条记录（文档头）
    		inputStream.skip(offset);
    		
    		byte[] buffer = new byte[2];
    		//读取压缩标志
    		inputStream.read(buffer);
    		//判断是否压缩
    		if (buffer[1] == 0x02) {
    			isCompressed = true;
    		} else {
    			isCompressed = false;	
    		}
    		
    		//跳过保留字段
    		inputStream.skip(2);
    		
    		//读取文本长度
    		byte[] recordDataLength = new byte[4];
    		inputStream.read(recordDataLength);
    		textLength = ((long) (recordDataLength[0] & 0xff) <<24) + ((recordDataLength[1] & 0xff) << 16) + ((recordDataLength[2] & 0xff) << 8) + (recordDataLength[3] & 0xff);
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
	}
	
	/**
	 * Opens a new stream for each record and skips to offset; an out-of-range offset or length
	 * throws inside the try, so the error is printed and null is returned instead of an array.
	 */
	public byte[] readRecord(int offset, ZLFile file, int recordLength) {
		byte[] recordData = null;
		
		InputStream inputStream = null;
		try {
			if (offset < 0 || recordLength < 0 || recordLength > file.size() - offset) {
				throw new IOException("Invalid PDB record length");
			}
			inputStream = file.getInputStream();
			inputStream.skip(offset);					
			
			recordData = new byte[recordLength];
			
			inputStream.read(recordData);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
		
		return recordData;
	}
	
	/**
	 * Parses only when initbookcache() returns false. Returns false for a non-TEXtREAd type or a
	 * read error, which is printed; the book is then not saved to the cache.
	 */
	boolean readBookText(ZLFile file) {
		// When initbookcache returns true, all parsing is skipped and the method still returns
		// true.
		if (!bookModel.initbookcache()) {
			startDocumentHandler();
			byte ResState=0;
			pushKind(ResState);  
			InputStream inputStream = null;
			try {
				inputStream = file.getInputStream();
				
				PdbHeader header = new PdbHeader(inputStream);
				
				if (!header.type.equals("TEXtREAd")) {
					System.out.println("-----lqt --不支持的 pdb"+header.type);
					return false;
				}
				
				int languageCode = 0;
				String encoding = header.encoding;
				boolean needDetect = true;
				
				String text = "";
				int numRecords = header.recordOffsets.length;
				// Record 0 is the PalmDoc header, so text records start at index 1.
				readHeader(header.recordOffsets[0], file);
				for (int i=1; i<numRecords; i++) {									
					int recordLength;
					// The last record has no following offset, so its length runs to the end of
					// the file.
					if (i == (numRecords-1)) {
						recordLength = (int) (file.size() - header.recordOffsets[i]);
					} else {
						recordLength = header.recordOffsets[i+1] - header.recordOffsets[i];
					}
					if (header.recordOffsets[i] < 0 || recordLength < 0 || recordLength > file.size() - header.recordOffsets[i]) {
						throw new IOException("Invalid PDB record length");
					}
					
					beginParagraph(ResState);
					byte[] compressedData = readRecord(header.recordOffsets[i], file, recordLength);
					String tempText = "";
    				if (isCompressed) {	
    					// The output buffer is eight times the input plus 1024 bytes; decompress
    					// returns how many of them are valid, and only that many are decoded.
    					byte[] uncompressedData = new byte[compressedData.length * 8 + 1024];
    					int uncompressedBytes = ResourceImage.decompress(compressedData, uncompressedData);		
						// Detection runs once, on the first text record, and the detected name
						// replaces header.encoding for every later record.
						if (needDetect) {							
							languageCode = new LanguageDetector().detect(uncompressedData);
							System.out
									.println("-----lqt -- pdb name"
											+ header.name + " |语言|"
											+ header.encoding
											+ "|"
											+ LanguageDetector.languages[languageCode]);
							
							needDetect = false;
							encoding = LanguageDetector.languages[languageCode];
						}
						
						// Only the last record flushes everything; earlier records keep their
						// trailing partial line in pendingBytes.
						if (i == (numRecords-1)) {
    						tempText = decodeText(pendingBytes, uncompressedData, uncompressedBytes, encoding, false);
    					} else {
    						tempText = decodeText(pendingBytes, uncompressedData, uncompressedBytes, encoding, true);
    					}
    				} else {
    					if (needDetect) {							
							languageCode = new LanguageDetector().detect(compressedData);
							needDetect = false;
							encoding = LanguageDetector.languages[languageCode];
						}
    					
						if (i == (numRecords-1)) {
							tempText = decodeText(pendingBytes, compressedData, compressedData.length, encoding, false);
						} else {
							tempText = decodeText(pendingBytes, compressedData, compressedData.length, encoding, true);
						}						
    				}
    				
					// With the flag set, lines are trimmed and full-width spaces removed, and a
					// line without its closing newline is carried in text and prefixed to the next
					// record's first line. For example, carried "ab" and tempText "cd\nef" give
					// the paragraph "abcd" and carry "ef".
					if (bookModel.Book.getZnFlag()) {
						
						// split drops trailing empty strings, so a record ending in a newline
						// yields no final empty entry; lines that are empty after trimming add no
						// paragraph.
						String[]  arr = tempText.split("\n");
						boolean last_with_splite = false;
						if (!tempText.endsWith("\n"))  // 最后一位不是换行符时，最后一行带到下一条记录拼接
							last_with_splite = true;
						String text_temp1, text_temp2;
						text_temp1 = "";
						text_temp2 = text;
						
						for (int index = 0; index < arr.length; index++) {
							String string_temp = arr[index].trim();
							string_temp = string_temp.replaceAll("　", "");// 去除全角空格
							text_temp1 += string_temp;
							
							// The carried text is joined once, in front of the first line, and
							// then cleared.
							if (index == 0) {
								text_temp1 = text_temp2 + text_temp1;
								text_temp2 = "";
							}
							
							// The unterminated last line is held back instead of being emitted.
							if (index == arr.length - 1 && last_with_splite) {
								text_temp2 = text_temp1;
							}
							else if (!text_temp1.equals("")) {
								char[] data = text_temp1.toCharArray();
								characterDataHandler(data, 0, data.length);
								endParagraph();
								beginParagraph(ResState);
								text_temp1 = "";
							}
						}
						
						if (!text_temp1.equals("") && !last_with_splite) {
							char[] data = text_temp1.toCharArray();
							characterDataHandler(data, 0, data.length);
							beginParagraph(ResState);
							text_temp1 = "";
						}
						text = text_temp2;
					} else {
						// Without the flag, every newline ends a paragraph and runs of newlines
						// create no empty paragraphs; tabs and full-width spaces are rewritten in
						// place.
						char[] data = tempText.toCharArray();

						int start = 0;
						for (int j=0; j<data.length; j++) {
							// 如果检测到换行符拆分
							if (data[j] == '\n') {
								if (start != j) {
									// 处理字符串，并且换段
									characterDataHandler(data, start, j - start);
									endParagraph();
									beginParagraph(ResState);
								}
								start = j+1;
							} // 如果检测到制表符或者全角空格
							else  if (data[j] == '　' || data[j] == '\t') {
								data[j] = ' ';
							}
						}
						
						// Text after the last newline becomes its own paragraph instead of being
						// carried. Because decodeText holds partial lines back, this mostly
						// happens for the final record or a record with no newline.
						if(start != data.length) {
							// 处理最后一行，并且换段
							characterDataHandlerFinal(data, start, data.length - start);
							endParagraph();
							beginParagraph(ResState);
						}
					}
					
				}
				// 处理pending中的数据
				if(!text.equals("")) {
					char[] data = text.toCharArray();
					characterDataHandler(data, 0, data.length);
				} 
				// Closes the paragraph left open by the last beginParagraph before the text model
				// is unset.
				endParagraph();
				endDocumentHandler();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a bad record length, abandons the book and skips the
				// cache save.
				return false;
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
						inputStream = null;
					}
				} catch (IOException e) {
				}
			}
			// 段落数大于 2 时保存书籍
			if (bookModel.getTextModel().getParagraphsNumber() > 2) {
				bookModel.savebook();
			}
		}
		
		return true;
	}

	@Override
	public void characterDataHandler(char[] data, int offset, int length) {
		if (length != 0) {
			addData(data, offset, length, false);
		}
		
	}

	@Override
	public void characterDataHandlerFinal(char[] data, int offset, int length) {
		if (length != 0) {
			addData(data, offset, length, false);
		}
	}

	@Override
	public void startDocumentHandler() {
		setMainTextModel();
	}

	@Override
	public void endDocumentHandler() {
		unsetCurrentTextModel();
	}

	@Override
	public boolean processNamespaces() {
		return false;
	}

	@Override
	public boolean endElementHandler(String tag) {
		return false;
	}

	@Override
	public List<String> externalDTDs() {
		return null;
	}

	@Override
	public boolean dontCacheAttributeValues() {
		return false;
	}

	@Override
	public boolean startElementHandler(String tag, ZLStringMap attributes) {
		return false;
	}

	@Override
	public void namespaceMapChangedHandler(Map<String, String> namespaceMap) {
	}

	@Override
	public void collectExternalEntities(HashMap<String, char[]> entityMap) {
	}
}
