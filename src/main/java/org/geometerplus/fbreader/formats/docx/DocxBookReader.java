/*
 * Turns a docx archive into the book model by reading word/document.xml with a pull parser, not
 * through the reader-interface callbacks. readBook first checks the model's cache. On a miss it
 * gathers run text per paragraph, switches paragraph kinds for heading styles, inserts images
 * located through resolveRelation and records title lines as contents nodes. After parsing,
 * addChapters turns those nodes into contents paragraphs and the model is saved. On a cache hit
 * only the contents are rebuilt from bookModel.contents.
 */
package org.geometerplus.fbreader.formats.docx;

import android.util.Xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.BookReader;
import org.geometerplus.fbreader.formats.chm.ChmTocNode;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.xml.ZLStringMap;
import org.geometerplus.zlibrary.core.xml.ZLXMLReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final  class DocxBookReader extends BookReader  implements ZLXMLReader {
	private int bufferSize = 1024 * 64;
	
	/**
	 * Maps a relationship id to an archive entry path; it is filled on the first resolveRelation
	 * call and kept per reader.
	 */
	public HashMap  relations =new HashMap();
	
	public DocxBookReader(
			BookModel  bookModel) {
		super(bookModel);
	}
	
	// Maps a relationship id to its archive entry; the relations are read once and cached.
	public String resolveRelation(String filepath,String id) {
		String value =null;
		if(relations.size() > 0)
		{
			if(relations.get(id) != null )
			{
				value = (String) relations.get(id);
			}
		}
		else
		{
			// When the map holds no usable entry, the relationships part is parsed again on every
			// call.
			ZipFile docx =null;
			InputStream inputStream =null;
			try {
				docx = new ZipFile(new File(filepath));
				inputStream = docx.getInputStream(docx.getEntry("word/_rels/document.xml.rels"));
				XmlPullParser  pullParser = Xml.newPullParser();
				pullParser.setInput(inputStream, "utf-8");
				int eventCode = pullParser.getEventType();
				
				while(eventCode != XmlPullParser.END_DOCUMENT)
				{
					switch(eventCode){
					case XmlPullParser.START_TAG:
					{
						String eName = pullParser.getName();
						 if (eName.equalsIgnoreCase("relationship")) 
						 {
							 String Rid="";
							 String Context= "";
							 int count = pullParser.getAttributeCount();
							 for(int i=0;i<count;i++)
							 {
								 String name =pullParser.getAttributeName(i);
								 String attrValue=pullParser.getAttributeValue(i);
								 if (name.equalsIgnoreCase("id")) 
								 {
									 Rid=attrValue;
								 }
								 else if (name.equalsIgnoreCase("target")) 
								 {
									 // Targets are relative to the word folder, so target
									 // media/image1.png for id rId5 is stored as
									 // word/media/image1.png.
									 Context="word/"+attrValue;
								 }
							 }
							 // Relationships that lack either attribute are skipped.
							 if(!Rid.equals("") && !Context.equals(""))
							 {
								 relations.put(Rid, Context);
							 }
							 System.out.println("");
						 }
						break;
					}
					}
					eventCode = pullParser.next();
				}
				if(inputStream!=null)
					inputStream.close();
			} catch (ZipException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			} finally {
				try {
					if(docx!=null)
						docx.close();
				} catch (IOException e1) {
				}
			}
			// Open, read and parse failures are only printed, so this lookup then returns null for
			// any id not yet stored.
			if(relations.size() > 0)
			{
				if(relations.get(id) != null )
				{
					value = (String) relations.get(id);
				}
			}
		}
		
		return value;
		
	}
	/**
	 * Static, so all readers share it; it is filled on the first getEntityFiles call and handed to
	 * the XML layer by externalDTDs.
	 */
	private static ArrayList entityFiles = new ArrayList();
	public ArrayList getEntityFiles() {
		if (entityFiles.isEmpty()) {
			entityFiles.add("data/formats/fb2/FBReaderVersion.ent");
		}
		return entityFiles;
	}
	
	
	

	
    /**
     * Emits contents paragraphs for the node's children in order. A child with children of its own
     * recurses before endContentsParagraph, so its entries nest inside it. The level field is
     * passed as the paragraph reference, and readBook sets it to a text paragraph index. A
     * childless node is emitted only when its url is non-empty. The result is always true.
     */
    public boolean addChapters(ChmTocNode node)
    {
        if(node.children.size()>0)
        {
            Iterator<ChmTocNode> ichapter=node.children.iterator();
            while(ichapter.hasNext())
            {
                ChmTocNode chapternode=ichapter.next();
                if(chapternode.children.size()>0)
                {
                    beginContentsParagraph(chapternode.level);
                    addContentsData(chapternode.title.toCharArray());
                    addChapters(chapternode);
                    endContentsParagraph();
                }
                else
                {
                    beginContentsParagraph(chapternode.level);
                    addContentsData(chapternode.title.toCharArray());
                    endContentsParagraph();
                }
            }
        }
        else if(node.url.length()>0)
        {
            this.beginContentsParagraph(node.level);
            addContentsData(node.title.toCharArray());
            endContentsParagraph();
        }
        return true;
    }


	/**
	 * Within this class only startDocumentHandler and characterDataHandler are called, both from
	 * readBook; the other handlers do nothing or return fixed values.
	 */
	@Override
	public void collectExternalEntities(HashMap<String, char[]> entities) {

	}

	@Override
	public void namespaceMapChangedHandler(Map<String, String> namespaces) {

	}

	@Override
	public  boolean dontCacheAttributeValues() {
		return true;
	}

	@Override
	public boolean startElementHandler(String tag, ZLStringMap attributes) {
		return false;
	}

	@Override
	public boolean processNamespaces() {
		return false;
	}

	@Override
	public List externalDTDs() {
		return getEntityFiles();
	}

	@Override
	public  void characterDataHandler(char[] ch, int start, int length) {
		 // Zero-length text is dropped before it reaches addData.
		 if (length == 0) {
	            return;
	        }
		 addData(ch, start, length, false);
	}

	@Override
	public  void characterDataHandlerFinal(char[] ch, int start, int length) {
		 if (length == 0) {
	            return;
	        }
		 addData(ch, start, length, false);
	}

	@Override
	public  boolean endElementHandler(String tag) {
		return false;
	}

	@Override
	public  void startDocumentHandler() {
		// readBook calls this before its first pushKind and beginParagraph, so the text goes into
		// the main text model.
		setMainTextModel();
	}

	@Override
	public  void endDocumentHandler() {
		unsetCurrentTextModel();
	}
	
	
	
	 // Reads word/document.xml into the model; headings and lines like 第N章 become contents entries.
	 boolean readBook(ZLFile file) {
		System.out.println("readBook---jdoe|"+file.getPath());

		// initbookcache returning true means a cached model was loaded, so parsing is skipped.
		boolean newbook=!bookModel.initbookcache();
		ZipFile docx =null;
		InputStream inputStream =null;
		
		if(newbook)
		{
			// ptocnode collects a single flat level of title nodes; subptoc is replaced for each
			// line that is written.
			ChmTocNode ptocnode=new ChmTocNode();
			ChmTocNode subptoc=new ChmTocNode();
			try {
			docx = new ZipFile(new File(file.getPath()));
			inputStream = docx.getInputStream(docx.getEntry("word/document.xml"));
			XmlPullParser  pullParser = Xml.newPullParser();
			pullParser.setInput(inputStream, "utf-8");
			int eventCode = pullParser.getEventType();
			boolean headingStyle=false;
			boolean paragraphTitle=false;
			// The body starts in kind 0 with an open paragraph; every later branch ends the
			// current paragraph and opens a new one, so one stays open.
			startDocumentHandler();
			pushKind((byte)0);
            beginParagraph((byte)0);
			// holdstr gathers the run text of the current paragraph; index holds the pStyle number
			// and is reset to -1 after each flush.
			String holdstr="";
			int index=-1;
			while(eventCode != XmlPullParser.END_DOCUMENT)
			{
				// Only start tags are acted on. Text is taken from t elements with nextText, which
				// also moves the parser past the matching end tag.
				switch(eventCode){
				case XmlPullParser.START_TAG:
				{
					String eName = pullParser.getName();
					 if (eName.equalsIgnoreCase("t")) 
					 {
						 holdstr+=pullParser.nextText();
						 paragraphTitle=true;
					 }
					 else if(eName.equalsIgnoreCase("pStyle"))
					 {
						 //<w:pStyle w:val="1"/>
						 String strindex=pullParser.getAttributeValue(0);
						 try
						 {
						 // A non-numeric style value leaves index unchanged.
						 index=Integer.parseInt(strindex);
						 }catch(Exception e){
							 
						 }
						 // style values 1 to 4 are treated as headings
						 if(index>0 && index<5)
						 {
							 //new paragraph start
							 endParagraph();
							 // Heading levels 1 to 4 map to kinds 1, 31, 32 and 33. That kind sits
							 // on top of kind 0 until the paragraph is flushed.
							 if(index==1)
							 {
								 pushKind((byte)1);
							 }
							 else if(index==2)
							 {
								 pushKind((byte)31);
							 }
							 else if(index==3)
							 {
								 pushKind((byte)32);
							 }
							 else if(index==4)
							 {
								 pushKind((byte)33);
							 }
							 beginParagraph((byte)0);
							 //paragraph finish
							 headingStyle=true;
							 
						 }
					 }
					 
					 else if (eName.equalsIgnoreCase("blip")) 
					 {
						 // The first attribute is taken as the image's relationship id. The image
						 // gets a paragraph of its own, between popKind and pushKind of kind 0.
						 String idstr=pullParser.getAttributeValue(0);
						popKind();
						endParagraph();
				        beginParagraph((byte)0);
				        String filepath = resolveRelation(file.getPath(),idstr);

				        // The relationship id is the key for both the reference and the stored
				        // image; DocxCover reads the resolved entry from this archive.
				        addImageReference(idstr,(short)0,false);
				        addImage(idstr,new DocxCover(file.getPath(), filepath));

				        endParagraph();
				        pushKind((byte) 0);
				        beginParagraph((byte) 0);
					 }
					  // Gathered text is flushed when the next p or br starts, not at the end of
					  // its own paragraph, so a heading kind pushed at pStyle is still active
					  // while the text is written.
					  if(paragraphTitle && ((eName.equalsIgnoreCase("p")||eName.equalsIgnoreCase("br")) ))
					  {
						  holdstr+="\n";
						  paragraphTitle=false;
						  // split drops trailing empty strings, so "abc" becomes "abc\n" and then
						  // the single line "abc"; a paragraph with empty text yields no lines at
						  // all.
						  String paragraph[]=holdstr.split("\n");
						  holdstr="";
						  StringBuilder tempstr=new StringBuilder();
						  for(int j=0;j<paragraph.length;j++)
						  {
							  tempstr.append(paragraph[j].trim());
							  StringBuilder strbuilder=new StringBuilder();
							  strbuilder.append(tempstr);
							  boolean titlebool=false;
							  byte di=0,n=0;
							  // A heading-styled paragraph counts as a title without scanning.
							  if(headingStyle)
							  {
								  di=2;
								  n=1;
								  titlebool=true;
							  }
							  // Characters with code 12288 are deleted. Until a title is found,
							  // and only while the line is under 30 characters, 第 followed by a
							  // numeral and then 章, 节, 部 or 回 marks a title. Other characters in
							  // between are ignored. Example: in 第十二章, 十 sets n and 二 is skipped.
							  for(int i=0;i<strbuilder.length();i++)
							  {
								  char temp=strbuilder.charAt(i);
								  if(temp==12288)
								  {
									  strbuilder.deleteCharAt(i);
									  i--;
								  }
								  else if(!titlebool && strbuilder.length()<30)
								  {
								  if(di==0 && temp=='第')
								  {
									  di=1;
								  }
								  else if(n==0&& di==1 && (temp=='一'||temp=='二'||temp=='三'||temp=='四'||temp=='五'
										  ||temp=='六'||temp=='七'||temp=='八'||temp=='九'||temp=='十'||temp=='1'||temp=='2'
										  ||temp=='3'||temp=='4'||temp=='5'||temp=='6'||temp=='7'||temp=='8'||temp=='9'))
								  {
									  n=1;
								  }
								  else if(n==1&&(temp=='章'||temp=='节'||temp=='部'||temp=='回'))
								  {
									  di=3;
									  titlebool=true;
								  }
								  }
							  }
								  
							  holdstr+=strbuilder;
							  if(holdstr.length()>0)
							  {
								  subptoc = new ChmTocNode();
								  characterDataHandler(holdstr.toString().toCharArray(), 0,holdstr.length());
						          if(titlebool)
						          {
						        	  // level stores the index of the paragraph just filled (the
						        	  // paragraph count minus one, at least 0); url and title both
						        	  // hold the line text.
						        	  index=bookModel.getTextModel().getParagraphsNumber();
						        	  subptoc.level=index-1;
						        	  if(subptoc.level<0)
						        	  {
						        		  subptoc.level=0;
						        	  }
						        	  subptoc.url=holdstr;
						        	  subptoc.title=holdstr;
						        	  ptocnode.children.add(subptoc);
						          }			 
						          tempstr.delete(0, tempstr.length());
						          // Each written line is closed as a paragraph of its own.
						          endParagraph();
						          beginParagraph((byte)0);
							  }
							  holdstr="";
						  }
						  // After a heading the heading kind is popped and kind 0 is restored for
						  // the text that follows.
						  if(headingStyle)
						  {
							  popKind();
					          pushKind((byte)0);
					          endParagraph();
					          beginParagraph((byte)0);   
						  }
						  headingStyle=false;
						  // With index back at -1, a later paragraph is a heading only if it has
						  // its own pStyle of 1 to 4.
						  index=-1;
				          holdstr="";
					  }
					break;
				}
				}
				eventCode = pullParser.next();
			}
			// Text gathered after the last p or br start is written here, without a title check or
			// a contents entry.
			if(!holdstr.equals(""))
			{
				characterDataHandler(holdstr.toString().toCharArray(), 0,holdstr.length());
		        beginParagraph((byte)0);
		        holdstr="";
			}
			if(inputStream!=null)
				inputStream.close();
			}catch (ZipException e1) {
				e1.printStackTrace();
				return false;
			} catch (IOException e1) {
				e1.printStackTrace();
				return false;
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
				return false;
			} finally {
				try {
					if(docx!=null)
						docx.close();
				} catch (IOException e1) {
				}
			}
			
			 // Contents are built only after all the text is added, so each node's paragraph index
			 // already exists.
			 if(ptocnode.children.size()>0)
			 {
				addChapters(ptocnode);
			 }
				 
	        int textLength=bookModel.getTextModel().getTextLength();
			// The book is cached only when it has more than two characters. Otherwise it is parsed
			// again next time.
			if(textLength>2)
			{
				bookModel.savebook();
			}
			
		}
		else
		{
			// On a cache hit the archive is not opened and the method returns true.
			addChapters(bookModel.contents);
		}
		
		
		// A file that cannot be read or parsed returned false above, before anything was cached.
		return true;
		
	}
}
