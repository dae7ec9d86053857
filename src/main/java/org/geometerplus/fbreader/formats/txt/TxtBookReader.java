/*
 * Turns a plain-text file into the book's main text model and builds a table of contents from
 * chapter-like lines. readBookFile first calls initbookcache; when that returns true, no file is
 * read and only the stored contents tree is replayed. Otherwise it decodes the stream with the
 * book's encoding in chunks of 64 K characters. Depending on getZnFlag, it either merges wrapped
 * lines into paragraphs and detects headings, or splits the text on newlines only. Detected
 * headings collect in a ChmTocNode tree that is emitted after the text, and the model is saved
 * when its text length exceeds 2.
 */
package org.geometerplus.fbreader.formats.txt;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.BookReader;
import org.geometerplus.fbreader.formats.chm.ChmTocNode;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.xml.ZLStringMap;
import org.geometerplus.zlibrary.core.xml.ZLXMLReader;

public final class TxtBookReader extends BookReader implements ZLXMLReader {

    /**
     * Static and shared by all instances; getDataFiles fills it once.
     */
    private static ArrayList dataFiles = new ArrayList();
    /**
     * Counted in chars, not bytes: 64 * 1024 = 65536 characters per read.
     */
    private	int bufferSize = 64 * 1024;
    public TxtBookReader(BookModel model) {
        super(model);
    }

    @Override
    public boolean dontCacheAttributeValues() {
    	return true;
    }
    
    @Override
    public void collectExternalEntities(HashMap<String,char[]> entityMap) {
    }

    @Override
    public void namespaceMapChangedHandler(Map<String,String> namespaceMap) {
    }

	@Override
	public boolean startElementHandler(String tag, ZLStringMap attributes) {
		return false;
	}

	/**
	 * Tests only the last character against closing punctuation, in both full-width and ASCII
	 * forms. An empty builder would throw StringIndexOutOfBoundsException, so the caller first
	 * checks that length > 0.
	 */
	public boolean isSentenceEnd(StringBuilder s1) {
		char nu = s1.charAt(s1.length()-1);   
		if(nu == '。' || nu == '”' || nu == '！' || nu == '？' || nu == '.' || nu == '!' || nu == '?' || nu == '」' || 
			nu == ':' || nu == '：' || nu == '’' || nu == '\'' ||  nu == '"' || nu == '）' || nu == ')')
			return true;
		else
			return false;
	}

	/**
	 * Emits one contents entry per child. Recursion happens between an entry's title and
	 * endContentsParagraph, so nested entries close inside their parent. Always returns true.
	 */
	public boolean addSectionTree(ChmTocNode contents) {
		// A node with children emits its descendants but never itself; a leaf emits itself only
		// when its url is non-empty.
		if(contents.children.size() > 0) {
			for(ChmTocNode tocentry : contents.children) {
				if (tocentry.children.size()>0) {
					beginContentsParagraph(tocentry.level);
					addContentsData(tocentry.title.toCharArray());
					addSectionTree(tocentry);
					endContentsParagraph();
				} else {
					beginContentsParagraph(tocentry.level);
					addContentsData(tocentry.title.toCharArray());
					endContentsParagraph();
				}
			}
			return true;
		} else if(contents.url.length() > 0) {
			beginContentsParagraph(contents.level);
			addContentsData(contents.title.toCharArray());
			endContentsParagraph();
			return true;
		}
		return true;
	}
	
    boolean readBookFile(ZLFile file) {
    	
    	System.out.println("readBook---jdoe|"+file.getPath());

    	// When this returns true, the whole file-reading branch is skipped.
    	boolean cached = bookModel.initbookcache();
    	ChmTocNode contents = new ChmTocNode();
    	InputStream stream = null;

    	if(cached==false) {
    		try {
    			stream = file.getInputStream();
    		} catch (IOException e) {
    		} 
    		// A failed open leaves stream null, and returning false tells supportsModel the book
    		// could not be read.
    		if (stream == null) {
    			return false;
    		}

			startDocumentHandler();
        
			// Opens the first paragraph, so each later endParagraph/beginParagraph pair closes one
			// paragraph and opens the next; the endParagraph after the loop closes the last one.
			pushKind((byte) 0);
			beginParagraph((byte) 0);

			try {
	            InputStreamReader utf16Reader = new InputStreamReader(stream, bookModel.Book.getEncoding());
	            char[] utf16Buffer = new char[bufferSize];
	            String carryOverStr = "";
	            int maxRead;
	            // read returns -1 at end of stream, and the > 0 test also stops on a zero-length
	            // read.
	            while ((maxRead = utf16Reader.read(utf16Buffer)) > 0) {
	            	if(bookModel.Book.getZnFlag()) {
	                    String tmpStr = new String(utf16Buffer, 0, maxRead);
	                    // Any '\r' stays inside the pieces until trim() removes it. split drops
	                    // trailing empty strings, so "a\n\n" gives one element.
	                    String[] CurStrAy = tmpStr.split("\n");
	            		boolean Incomplete = false;
	                    // A chunk that does not end in '\n' was cut mid-line, so its last piece is
	                    // held back in carryOverStr and joined to the first line of the next
	                    // chunk.
	                    if(utf16Buffer[maxRead - 1] != '\n')
	                    	Incomplete = true;
	            		
		                StringBuilder carryOverSB = new StringBuilder();
		            	for (int i = 0; i < CurStrAy.length; i++) {
		            		StringBuilder carryOverStrSB = new StringBuilder(CurStrAy[i].trim());
		            		boolean isTitle = false;
		            		// Phase 0 looks for '第', phase 1 for a numeral, and phase 2 for a unit
		            		// such as '章'. Other characters never reset it: for "第十二章", '第' gives
		            		// 1, '十' gives 2, '二' is ignored and '章' sets isTitle.
		            		int Phase = 0;
		            		int carryOverTmp = 0;
		            		// Strip ideographic spaces and detect chapter headings like "第…章" in short lines
		            		while (carryOverTmp < carryOverStrSB.length()) {
			            		char nu = carryOverStrSB.charAt(carryOverTmp);
			            		if(nu == '　') {
			            			carryOverStrSB.deleteCharAt(carryOverTmp);
			            			// Stepping back before the shared increment keeps the index on
			            			// the character that slid into the deleted slot.
			            			carryOverTmp--;
			            		} else if (isTitle == false && carryOverStrSB.length()<30) {
				            		if(Phase == 0 && nu == '第')
				            			Phase++;
				            		else if(Phase == 1 && 
				            			(nu == '一' || nu == '二' || nu == '三' || nu == '四' || nu == '五' ||
				            			nu == '六' || nu == '七' || nu == '八' || nu == '九' ||
				            			nu == '十' || nu == '百' || nu == '千' || nu == '零' || nu == '〇' || nu == '0' ||
				            			nu == '1' || nu == '2' || nu == '3' || nu == '4' || nu == '5' ||
				            			nu == '6' || nu == '7' || nu == '8' || nu == '9')) {
				            			Phase++;
				            		}
				            		else if(Phase == 2 && (nu == '章' || nu == '节' || nu == '部' || nu == '回'))
				            			isTitle = true;
				            	}
				            	carryOverTmp++;
		            		}
		            		carryOverSB.append(carryOverStrSB);
		            		if (i==0) {
		                		// The held-back fragment is prefixed to the first line only and
		                		// then cleared, so it is used once.
		                		carryOverSB.insert(0, carryOverStr);
		                		carryOverStr = "";
		                    }
		            		
		            		if (i == CurStrAy.length - 1) {
		            			if(Incomplete) {
		            				carryOverStr = carryOverSB.toString();
		            				break;
		            			}
		            		}
		            		
		            		if(carryOverSB.length()>0) {
			            		// A line longer than 28 characters counts as wrapped text: it
			            		// stays in carryOverSB and merges with the following lines until
			            		// the accumulated text ends in sentence punctuation. Shorter lines
			            		// always end the paragraph, and only that branch records headings.
			            		if(carryOverStrSB.length()>28) {        	
			            			if (isSentenceEnd(carryOverSB)) {
										characterDataHandler(carryOverSB.toString().toCharArray(), 0, carryOverSB.length());
										endParagraph();
										beginParagraph((byte) 0);
										carryOverSB.delete(0, carryOverSB.length());
				            		} else if (i == CurStrAy.length - 1) {
			            				carryOverStr = carryOverSB.toString();
			            				break;
			            			}

			            		} else {
		        					ChmTocNode tocentry = new ChmTocNode();
									
									characterDataHandler(carryOverSB.toString().toCharArray(), 0, carryOverSB.length());
									
									if(isTitle) {
										// Stores one less than the current paragraph count,
										// clamped at 0, while the heading's paragraph is still
										// open. addSectionTree later passes this value to
										// beginContentsParagraph.
										tocentry.level = bookModel.getTextModel().getParagraphsNumber() - 1;
										if(tocentry.level < 0)
											tocentry.level = 0;
										tocentry.url = carryOverSB.toString();
										tocentry.title = carryOverSB.toString();
										contents.children.add(tocentry);
									}

									endParagraph();
									beginParagraph((byte) 0);
									carryOverSB.delete(0, carryOverSB.length());
			            		}
		            		}
		            	}
			
	            	} else {
			            // Each '\n' ends a paragraph, and empty lines emit nothing. The empty '\r'
			            // branch leaves that character in the emitted text, while ideographic
			            // spaces and tabs are rewritten in place to ASCII spaces before their line
			            // is emitted.
			            int st = 0;
			            int end = 0;
			            for (int i = 0; i< maxRead; i++) {
			            	if(utf16Buffer[i] == 0x0a) {
			            		end = i;
			            		if(st!=end) {
									characterDataHandler(utf16Buffer, st, end - st);
									endParagraph();
									beginParagraph((byte)0);
			            		}
								st = i + 1;
			            	} else if(utf16Buffer[i] == 0x0d) {
			            	} else if(utf16Buffer[i] == '　' || utf16Buffer[i] == '\t') {
			            		utf16Buffer[i] = ' ';
			            	}
			            }
			            // Text after the chunk's last newline becomes its own paragraph, so on
			            // this path a line split across two reads yields two paragraphs.
			            if (st!=maxRead) {
							characterDataHandlerFinal(utf16Buffer, st, maxRead - st);
							endParagraph();
							beginParagraph((byte)0);
			            }
	            	}     
	            }
	            // The line held back at the end of the last read ends the text.
	            if (carryOverStr.length() > 0) {
					characterDataHandler(carryOverStr.toCharArray(), 0, carryOverStr.length());
					endParagraph();
					beginParagraph((byte) 0);
	            }
	            // Closing the reader also closes the underlying stream; the finally block closes
	            // it again and ignores any error.
	            utf16Reader.close();
	            endParagraph();
	            endDocumentHandler();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {stream.close();} catch (IOException e) {}
			}

            // Contents entries are added after the text, once every heading's paragraph index is
            // known.
            if(contents.children.size() > 0) {
                addSectionTree(contents);
            }
            
    		if(bookModel.getTextModel().getTextLength() > 2) {
    			bookModel.savebook();	//将这本书放入缓存
    		}
            
            
    	} else {
            // No text is added here; only the model's stored contents tree is emitted.
            addSectionTree(bookModel.contents);			
    	}

        return true;
	}
	
	@Override
	public void characterDataHandler(char[] ch, int start, int length) {
    	if (length != 0) {
            addData(ch, start, length, false);
        }
	}

	@Override
	public void characterDataHandlerFinal(char[] ch, int start, int length) {
		if (length != 0)
            addData(ch, start, length, false);
	}

	@Override
	public boolean endElementHandler(String tag) {
		return false;
	}

	@Override
	public void startDocumentHandler() {
		setMainTextModel();
	}

	@Override
	public void endDocumentHandler() {
		unsetCurrentTextModel();
	}

    public ArrayList getDataFiles() {
    	if (dataFiles.isEmpty()) {
    		dataFiles.add("data/formats/fb2/FBReaderVersion.ent");
    	}
    	return dataFiles;
    }

    @Override
    public boolean processNamespaces() {
    	return false;
    }

    @Override
    public List externalDTDs() {
    	return getDataFiles();
    }
    
}
