/*
 * Builds the FBReader text model for a UMD book. readBook either replays a cached table of
 * contents, or parses the file with UmdReader. For text books it inflates each section into
 * paragraphs and collects chapter entries into a ChmTocNode tree, which addChapterTree turns into
 * contents paragraphs; for other file types each section becomes one image paragraph.
 * startDocumentHandler has to run before any paragraph call and endDocumentHandler after them,
 * since they set and clear the main text model.
 */
package org.geometerplus.fbreader.formats.umd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.BookReader;
import org.geometerplus.fbreader.formats.chm.ChmTocNode;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.xml.ZLStringMap;
import org.geometerplus.zlibrary.core.xml.ZLXMLReader;

public class UmdBookBuilder extends BookReader implements ZLXMLReader {

    /**
     * Created anew on each uncached readBook call; its sections, chapter titles and offsets drive
     * the whole build.
     */
    private UmdReader parser;

    public UmdBookBuilder(BookModel model) {
        super(model);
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
	public void collectExternalEntities(HashMap<String, char[]> entityMap) {
    }

    @Override
	public void namespaceMapChangedHandler(Map<String, String> namespaceMap) {
    }

    /**
     * Walks the tree depth first: a node with children opens a contents paragraph, recurses, then
     * closes it, so nesting in the contents mirrors the tree. Each node's level field is passed as
     * the paragraph reference, and a childless root produces a single entry only if its url is
     * non-empty. Always returns true.
     */
    public boolean addChapterTree(ChmTocNode root) {
        if(root.children.size() > 0) {
            for (ChmTocNode node : root.children) {
                if(node.children.size()>0) {
                    beginContentsParagraph(node.level); 
                    addContentsData(node.title.toCharArray());
                    addChapterTree(node);
                    endContentsParagraph();
                } else {
                    beginContentsParagraph(node.level); 
                    addContentsData(node.title.toCharArray());
                    endContentsParagraph();
                }
            }
        } else {
            if(root.url.length() > 0) {
                beginContentsParagraph(root.level); 
                addContentsData(root.title.toCharArray());
                endContentsParagraph();
            }
        }
        return true;
    }

    boolean readBook(ZLFile file) {
        ChmTocNode root = new ChmTocNode();
        startDocumentHandler();
        // When a cache exists, the stored contents tree is replayed and no file is read.
        boolean initbookcache = this.bookModel.initbookcache();
        if (initbookcache) {
            addChapterTree(this.bookModel.contents);
            endDocumentHandler();
        } else {
            this.parser = new UmdReader();
            // isUmdFile parses the whole file, filling the sections, chapter titles, chapter
            // offsets and header.
            if (!this.parser.isUmdFile(file.getPath())) {
                return false;
            }
            int sectionCount = this.parser.getSectionCount();
            // File type 1 is compressed text; any other type is handled as one image per section.
            if (1 == this.parser.header.fileType) {
                pushKind((byte) 0);
                String lastLine = "";
                if (!initbookcache) {
                    int charCount = 0;
                    int cindex = 0;
                    for (int j = 0; j < sectionCount; j++) {    
                            beginParagraph((byte) 0);
                            String sectionText = this.parser.readCompressedText(j);
                            if (this.bookModel.Book.getZnFlag()) {
                                String[] chapterLines = sectionText.split("\n");
                                // A section that does not end in a newline has a final line that
                                // continues in the next section, so that line is held in lastLine
                                // and prefixed to the next section's first line.
                                boolean isChapter = !sectionText.endsWith("\n");
                                String chapterLine = "";
                                for (int n = 0; n < chapterLines.length; n++) {
                                    String str = chapterLines[n].trim().replaceAll("", "");
                                    chapterLine += str;
                                    if (n == 0) {
                                        chapterLine = lastLine + chapterLine;
                                        lastLine = "";
                                    }
                                    if ((n == chapterLines.length - 1) && (isChapter)) {
                                        lastLine = chapterLine;
                                        break;
                                    }
                                    if (!chapterLine.equals("")) {
                                        characterDataHandler(chapterLine.toCharArray(), 0, chapterLine.length());
                                        endParagraph();
                                        beginParagraph((byte) 0);
                                        chapterLine = "";
                                    }
                                }
                                if (!chapterLine.equals("")) {
                                    characterDataHandler(chapterLine.toCharArray(), 0, chapterLine.length());
                                    beginParagraph((byte) 0);
                                }
                            } else {
                                // The first chapter is added before any text, with level 0
                                // pointing at the first paragraph.
                                if((this.parser.chapterTitles.size() > 0) && cindex == 0) {
                                    ChmTocNode ctoc = new ChmTocNode();
                                    ctoc.url = this.parser.chapterTitles.get(cindex);
                                    ctoc.title = this.parser.chapterTitles.get(cindex);
                                    ctoc.level = 0;                                    
                                    root.children.add(ctoc);
                                    cindex++;
                                }
                                char[] textBuffer = sectionText.toCharArray();
                                int bufferLength = textBuffer.length;
                                int textIndex = 0;
                                for (int m = 0; m < bufferLength; m++) {
                                    // charCount is declared outside the section loop, so it counts
                                    // characters across the whole book.
                                    charCount++;
                                    if (textBuffer[m] == '\n') {
                                        // Chapter offsets count bytes of two-byte text, so they
                                        // are halved to compare with the character count; an
                                        // offset of 200 fires at the first newline at or after the
                                        // 100th character. At most one chapter is added per
                                        // newline.
                                        if((this.parser.chapterTitles.size() > 0) && cindex < this.parser.chapterTitles.size() && this.parser.chapterOffsets != null && cindex < this.parser.chapterOffsets.length && charCount >= (this.parser.chapterOffsets[cindex]/2)) {
                                            ChmTocNode ctoc = new ChmTocNode();
                                            ctoc.url = this.parser.chapterTitles.get(cindex);
                                            ctoc.title = this.parser.chapterTitles.get(cindex);
                                            // The level field carries the index of the latest
                                            // paragraph in the text model, which addChapterTree
                                            // later uses as the contents target.
                                            ctoc.level = this.bookModel.getTextModel().getParagraphsNumber() - 1;
                                             root.children.add(ctoc); 
                                            cindex++;
                                         }
                                        if (textIndex != m) {
                                            // A newline that immediately follows the previous one
                                            // produces no paragraph.
                                            characterDataHandler(textBuffer, textIndex, m - textIndex);
                                            endParagraph();
                                            beginParagraph((byte) 0);
                                        }
                                        textIndex = m + 1;
                                    } else if ((textBuffer[m] != '\r') && (textBuffer[m] == '　' || textBuffer[m] == '\t')) {
                                        textBuffer[m] = ' ';
                                    }
                                }
                                // Text after the section's last newline becomes its own paragraph.
                                if (textIndex != bufferLength) {
                                    characterDataHandlerFinal(textBuffer, textIndex, bufferLength - textIndex);
                                    endParagraph();
                                    beginParagraph((byte) 0);
                                }
                            }
                    }
                    // A carried line still pending after the last section is flushed here.
                    if (!lastLine.equals("")) {
                        characterDataHandler(lastLine.toCharArray(), 0, lastLine.length());
                    }
                    endParagraph();
                    endDocumentHandler();
                    if(root.children.size() > 0) {
                        addChapterTree(root);
                    }
                    // The book is cached only when the model holds more than two characters of
                    // text.
                    if (this.bookModel.getTextModel().getTextLength() > 2) {
                        this.bookModel.savebook();
                    }
                } else {
                    addChapterTree(this.bookModel.contents);
                }
            } else {
                // Each section becomes one paragraph holding a hyperlink label and an image
                // reference named by its index ("0", "1", ...). The UmdSectionImage reads that
                // section's bytes from the file when its data is requested.
                for (int i = 0; i < sectionCount; i++) {
                    beginParagraph();
                    pushKind((byte) 10);
                    String title = "" + i;
                    addHyperlinkLabel(title);
                    addImageReference(title, (short) 0, false);
                    UmdSectionImage sectionImage = new UmdSectionImage(org.geometerplus.zlibrary.core.util.MimeType.IMAGE_AUTO, parser);
                    sectionImage.setSectionIndex(i);
                    sectionImage.setSourceUrl("imagefile://" + parser.filePath + "" + parser.sections.get(i).getOffset() + "" + parser.sections.get(i).getSize());
                    addImage(title, sectionImage);
                    endParagraph();
                    popKind();
                }
            }
            endDocumentHandler();
        }
        return true;
    }

    /**
     * Zero-length runs are ignored, so empty spans add no data.
     */
    @Override
	public void characterDataHandler(char[] ch, int start, int length) {
        if (length == 0) {
            return;
        }
        addData(ch, start, length, false);
    }

    @Override
	public void characterDataHandlerFinal(char[] ch, int start, int length) {
        if (length == 0) {
            return;
        }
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

    @Override
	public boolean processNamespaces() {
        return false;
    }

    @Override
    public List<String> externalDTDs() {
        return null;
    }
}
