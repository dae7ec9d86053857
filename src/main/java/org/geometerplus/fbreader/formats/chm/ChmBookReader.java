/*
 * Loads a CHM archive into the book model and builds its table of contents. loadBook either reuses
 * an archive held in ReaderApp.chmBooks or opens a new ChmBookFile, settles the book's encoding,
 * and then takes one of two routes: in paged mode it reads a single sub-file (readFileContent),
 * otherwise it reads every chapter or entry into one text model. Each stream goes through
 * ZLHtmlProcessor with this object as the callback. The start and end element handlers turn tag
 * names into codes and route them to the paged or text handlers, which keep open style controls on
 * the pendingBytes stack. Character data goes straight into paragraphs in paged mode, or is
 * buffered in textBuffer and split later by processText.
 */
package org.geometerplus.fbreader.formats.chm;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.chm.ChmBookFile;
import org.geometerplus.fbreader.Paths;
import org.geometerplus.fbreader.bookmodel.TOCTree;

public class ChmBookReader extends org.geometerplus.fbreader.bookmodel.BookReader implements org.geometerplus.zlibrary.core.html.ZLHtmlReader {

    /**
     * Static, so it is shared by every reader. probeDocumentWrite and probeTextFile set it to true
     * when the last chunk they looked at began with document.write.
     */
    static boolean documentWriteFlag = false;
    /**
     * Static, and true while the sub-file being read ends in .txt. Image tags are kept
     * unconditionally while it is set.
     */
    public static boolean isTextFile = false;
    /**
     * Static count of consecutive whitespace-only character-data callbacks. characterDataHandler
     * drops the second and every later one, and any non-blank text resets the count to 0.
     */
    static int blankRunCount = 0;

    /**
     * Kind of the most recent hyperlink. The end of the anchor removes this same kind from
     * pendingBytes, so it must still hold the value chosen at the anchor's start.
     */
    private byte hyperlinkKind;
    /**
     * Built lazily on the first entity. Unknown and numeric names are cached too, so each distinct
     * name is resolved only once.
     */
    private HashMap<String, char[]> entityCache;
    // maps parsed tag codes to text control kinds
    private final byte[] tagCodeMap = new byte[37];
    {
        // The array has 37 slots, so tag codes 0 to 36 can index it. Codes given no entry here map
        // to control kind 0.
        tagCodeMap[6] = 31;
        tagCodeMap[7] = 32;
        tagCodeMap[8] = 33;
        tagCodeMap[9] = 34;
        tagCodeMap[10] = 35;
        tagCodeMap[11] = 36;
        tagCodeMap[13] = 28;

        tagCodeMap[27] = 19;
        tagCodeMap[28] = 20;
        tagCodeMap[26] = 22;
        tagCodeMap[29] = 9;
        tagCodeMap[31] = 17;
        tagCodeMap[32] = 29;
        tagCodeMap[33] = 12;
        tagCodeMap[30] = 21;
        tagCodeMap[16] = 18;
        tagCodeMap[14] = 27;
    }

    /**
     * Set false by a start tag of code 29 and true by its end tag. endElementHandler uses it to
     * close an open code-29 element when code 3 ends.
     */
    private boolean sectionStart = true;
    /**
     * Read only by the paged start handler for code 5, together with skipNextSpace. skipNextSpace
     * takes priority and is cleared after one use; otherwise, if this flag is set, spaceChars is
     * added before the new paragraph.
     */
    private boolean pendingSpace = false;
    private boolean skipNextSpace = false;
    private final char[] spaceChars = new char[] { ' ' };

    /**
     * Attribute names looked up through the decoder field when tags are handled.
     */
    private String hrefAttr = "href";
    private String srcAttr = "src";
    private String useMapAttr = "usemap";

    /**
     * Set by a start of code 19 and cleared by its end. While it is set, each code-21 item is
     * prefixed with ++listCounter, so items read 1, 2, 3.
     */
    private boolean numbered = false;
    private int listCounter = 0;

    /**
     * Stack of control kinds that are currently open, in the order they were opened. It doubles in
     * size when full, for example from 10 to 20 slots.
     */
    private byte[] pendingBytes = new byte[10];
    private byte pendingCount = 0;

    /**
     * Collects character data outside paged mode. It is cleared before each sub-file, turned into
     * paragraphs by processText, and set to null at the end of a loadBook that read the archive.
     */
    private StringBuilder textBuffer = new StringBuilder();

    /**
     * True when loadBook took its cached branch. TOC entries then get text positions instead of
     * "/"+url sub-file references.
     */
    private boolean fromCache = false;
    /**
     * The open archive, shared through ReaderApp.chmBooks under the book's file path. loadBook
     * sets it, and most other methods read it.
     */
    ChmBookFile bookCache = null;
    /**
     * True between the start of an anchor with a non-empty href and the anchor's end. While it is
     * set, images are given a text label built from their file name.
     */
    public boolean linkPending = false;
    /**
     * Decodes attribute values. It replaces bad input rather than throwing.
     */
    protected final CharsetDecoder decoder;

    /**
     * Needs the book's encoding to be a known charset name. An unknown name is rethrown as
     * UnsupportedEncodingException.
     */
    public ChmBookReader( org.geometerplus.fbreader.bookmodel.BookModel modelToFill) throws UnsupportedEncodingException {
        super(modelToFill);
        try {
            // Each createDecoder call returns a new decoder, so the attribute decoder and the byte
            // decoder share no decoding state.
            decoder = createDecoder();
            setByteDecoder(createDecoder());
        } catch (UnsupportedCharsetException e) {
            throw new UnsupportedEncodingException(e.getMessage());
        }
    }

    /**
     * Splits on a single literal character without using regular expressions, and keeps empty
     * pieces, including trailing ones. For example "a//" with '/' gives three separators minus
     * one, so len is 3, and the result is "a", "", "". An empty string gives one empty piece.
     */
    public static String[] splitByChar(final String str, char c) {
        // The first pass counts separators to size the array, which always holds count plus one
        // pieces.
        int strLen = str.length();
        int len = 0;
        final char[] data = str.toCharArray();
        for (int i = 0; i < strLen; i++) {
            if (data[i] == c) {
                ++len;
            }
        }
        ++len;
        String[] strs = new String[len];
        int start = 0;
        int end = 0;
        for (int i = 0; i< strs.length;) {
            end = str.indexOf(c, start);
            // No separator is left, so the rest of the string becomes the last piece.
            if (end == -1) {
                strs[i] = str.substring(start,strLen);
                break;
            } else {
                strs[i] = str.substring(start,end);
                ++i;
                start = end + 1;
            }
        }
        return strs;
    }

    /**
     * Returns "" for null or whitespace-only text. After the replacements, a result longer than
     * count keeps its first count characters followed by six dots; for example, 10 characters with
     * count 4 become 4 characters plus "......".
     */
    public static String truncateText(String text, int count) {
        if( text == null || text.trim().equals("") ) return "";
        String textNew = text.replaceAll("", "\n");
        textNew = textNew.replaceAll("", "\n").replaceAll("", "").replaceAll("", "").replaceAll("", "");
        if (textNew.length() > count) {
            String pText = textNew.substring(0, count);
            textNew = pText + "......";
            return textNew;
        }else
            return textNew;
    }

    /**
     * Emits an opening control for the kind and then pushes it, so removeByte can close it later.
     */
    private void appendByte(byte tag) {
        addControl(tag, true);
        // The array is full, so it is doubled while keeping the first pendingCount entries.
        if (pendingCount == pendingBytes.length) {
            pendingBytes = org.geometerplus.zlibrary.core.util.ZLArrayUtils.createCopy(
                    pendingBytes, pendingCount, 2 * pendingCount
            );
        }
        pendingBytes[pendingCount++] = tag;
    }

    /**
     * Closes every open control, then reopens all of them except the first occurrence of tag, so
     * an inner style can end out of order. For example, with the stack A, B, C and tag B, it emits
     * close A, B, C, then open A, C, and the stack becomes A, C.
     */
    private void removeByte(byte tag) {
        for (int i = 0; i < pendingCount; ++i) {
            addControl(pendingBytes[i], false);
        }
        // Left equal to pendingCount when tag is not on the stack. In that case every control is
        // closed and reopened and the stack is unchanged.
        int moveToIndex = pendingCount;
        boolean found = false;
        for (int i = 0; i < pendingCount; ++i) {
            if (!found && (pendingBytes[i] == tag)) {
                moveToIndex = i;
                found = true;
            } else {
                addControl(pendingBytes[i], true);
            }
        }
        if (moveToIndex != pendingCount) {
            // Shifts the entries above the removed one down by one place.
            --pendingCount;
            for (int i = moveToIndex; i < pendingCount; ++i) {
                pendingBytes[i] = pendingBytes[i + 1];
            }
        }
    }

    /**
     * Ends the current paragraph and starts a new one of kind 0, so block-level tags always begin
     * on fresh text.
     */
    private void flushText() {
        endParagraph();
        beginParagraph((byte)0);
    }

    /**
     * Turns a link inside the archive into an absolute entry path, relative to the directory of
     * bookpath. For example, bookpath "/a/b/page.htm" and link "../img/x.gif#t" lose the fragment,
     * move up to "/a/b", and resolve to "/a/" plus "img/x.gif", giving "/a/img/x.gif".
     */
    public String resolveLink(String bookpath, String link) {
        String linkNew = link;
        if (linkNew.indexOf("&#") != -1) {
            linkNew = decodeNumericEntities(linkNew);
        }
        // Only encoded spaces are decoded; other percent escapes stay as they are.
        linkNew = linkNew.replaceAll("%20", " ");
        if (linkNew.indexOf("#") != -1) {
            // The fragment is dropped and the remainder is resolved again. A link of only "#x"
            // resolves to the directory of bookpath.
            return resolveLink(bookpath, linkNew.substring(0, linkNew.indexOf("#")));
        }

        if (linkNew.startsWith("/")) {
            // A link starting with a slash is already absolute within the archive.
            return linkNew;
        }

        if (linkNew.startsWith("../")) {
            // A bookpath without a slash is replaced by the root "/" before the rest of the link
            // is resolved.
            String modBookpath = bookpath.lastIndexOf('/') != -1 ?
                    bookpath.substring(0, bookpath.lastIndexOf('/')) : "/";
            return resolveLink(modBookpath, linkNew.substring(3));
        }

        if (linkNew.startsWith("./")) {
            // "./x" becomes the directory of bookpath plus "x". When bookpath has no slash, the
            // prefix is empty.
            return bookpath.substring(0, bookpath.lastIndexOf('/') + 1) + linkNew.substring(2);
        }

        return bookpath.substring(0, bookpath.lastIndexOf('/') + 1) + linkNew;
    }

    /**
     * Malformed or unmappable bytes are replaced rather than raising errors, so a wrongly guessed
     * encoding still yields text.
     */
    protected final CharsetDecoder createDecoder() {
        return Charset.forName(bookModel.Book.getEncoding())
            .newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE)
            .onUnmappableCharacter(CodingErrorAction.REPLACE);
    }

    /**
     * Builds the TOC from the archive's entry paths, one node per directory level and one leaf per
     * entry. Only the size of entryNames is used; the entries themselves come from
     * bookCache.entries. A tree that already has children is returned unchanged.
     */
    public TOCTree buildTocTree( List<ChmEntryName> entryNames ) {
        System.out.println(entryNames.size() +"");
        TOCTree toc = bookCache.tocTree;
        if( !(toc.hasChildren()) ) {
            // Up to 40000 entries are laid out as a full path tree. Larger archives get a single
            // top node.
            if( entryNames.size() <= 40000 ) {
                // Holds the chain of nodes along the previous entry's path: the directory nodes
                // first and its leaf last.
                List<TOCTree> chapters = new ArrayList<TOCTree>();
                String presecendName = "---";
                TOCTree topTreeNode = null;
                for ( ChmEntryName name : bookCache.entries) {
                    // The entry's directory, for example "/a" for "/a/x.htm". It is compared with
                    // the previous entry's directory.
                    String parent = name.encodedName.substring(0,name.encodedName.lastIndexOf('/'));
                    // Same directory as the previous entry: the new leaf is a sibling of the last
                    // chain node. chapters is not updated, so the chain keeps the earlier leaf.
                    if(presecendName.equals(parent) ) {
                        TOCTree parentNode = chapters.get(chapters.size()-1).parent;
                        topTreeNode = new TOCTree(parentNode);
                        topTreeNode.setId(name.name);
                        topTreeNode.setTitle(name.entry.path);
                        continue;
                    }
                    String splitNames[] = splitByChar(name.encodedName.substring(1),'/');
                    int leng = splitNames.length;
                    // A file at the archive root starts a new chain under the TOC root.
                    if(leng == 1) {
                        chapters.clear();
                        topTreeNode = new TOCTree(toc);
                        topTreeNode.setTitle(name.entry.path);
                        topTreeNode.setId(name.name);
                        chapters.add(topTreeNode);
                        presecendName = parent;
                        continue;
                    }
                    // The first entry lies below the root: one node is built per path segment. The
                    // last node takes the entry's name as its id and the others take their
                    // segment.
                    if(topTreeNode == null) {
                        topTreeNode = toc;
                        for(int i = 0; i<leng;++i) {
                            topTreeNode = new TOCTree(topTreeNode);
                            if(i == leng-1) topTreeNode.setId(name.name);
                            else topTreeNode.setId(splitNames[i]);
                            topTreeNode.setTitle(name.entry.path);
                            chapters.add(topTreeNode);
                        }
                        presecendName = parent;
                        continue;
                    }
                    // Set to false once a directory segment differs from the chain. From then on,
                    // deeper levels are always built as new nodes.
                    boolean update = true;
                    for( int i = 0; i< leng; ++i ) {
                        // Last segment: a leaf is added under the current directory node, and the
                        // chain is cut at this depth. For example, chain a, x followed by
                        // "/b/z.htm" ends as b, z.
                        if( i >= leng -1) {
                            topTreeNode = new TOCTree(topTreeNode);
                            topTreeNode.setId(name.name);
                            topTreeNode.setTitle(name.entry.path);
                            while (i < chapters.size())
                                chapters.remove(i);
                            chapters.add(topTreeNode);
                            continue;
                        }
                        // Also taken when the chain entry at i+1 does not exist, because the entry
                        // at i is then the previous leaf rather than a directory. For i of 0, the
                        // new node goes under the parent of the first chain node.
                        if( chapters.size() <= i+1 || update==false) {
                            if(i == 0) {
                                topTreeNode = chapters.get(i).parent;
                            }
                            topTreeNode = new TOCTree(topTreeNode);
                            topTreeNode.setId(splitNames[i]);
                            topTreeNode.setTitle(name.entry.path);
                            while (i < chapters.size())
                                chapters.remove(i);
                            chapters.add(topTreeNode);
                            continue;
                        }

                        // The chain node at this depth is reused when its id equals the segment.
                        topTreeNode = chapters.get(i);
                        String nameNew = splitNames[i];
                        // The segment differs, so a sibling directory is created under the old
                        // node's parent and the deeper part of the chain is dropped.
                        if( !nameNew.equals(topTreeNode.getId()) ) {
                            TOCTree parentNode = topTreeNode.parent;
                            topTreeNode = new TOCTree(parentNode);
                            topTreeNode.setId(nameNew);
                            topTreeNode.setTitle(name.entry.path);
                            while (i < chapters.size())
                                chapters.remove(i);
                            chapters.add(topTreeNode);
                            update = false;
                        }
                    }
                    presecendName = parent;
                }
                return toc;
            } else {
                // Single fallback node, titled with the home file when its name passes the check
                // and with the first entry's path otherwise.
                TOCTree topTreeNode = new TOCTree(toc);
                if(bookCache.homeFile != null && bookCache.homeFile.length()>0  && (bookCache.homeFile.toLowerCase().indexOf("")!=-1 || bookCache.homeFile.toLowerCase().indexOf(".txt")!=-1 ))
                    topTreeNode.setTitle(bookCache.homeFile );
                else
                    topTreeNode.setTitle(bookCache.entries.get(0).entry.path );
                topTreeNode.setIdAlias("");
            }
        }
        return toc;
    }



    /**
     * Splits buffered text into paragraphs in one of two ways, chosen by the book's flag. Each
     * paragraph's data is added and a new paragraph of kind 0 is started after it.
     */
    public void processText(StringBuilder tempTextBuffer) {

        String text = truncateText(tempTextBuffer.toString(),tempTextBuffer.length());

        if (bookModel.Book.getZnFlag()) {
            text = text.replaceAll("","");
            // Lines are joined until a break is warranted. A trimmed line of 28 characters or
            // fewer flushes the joined text; a longer line flushes only when the joined text ends
            // a sentence or it is the last line. So two 30-character lines, the second ending in
            // '.', become one paragraph.
            String[] texts = text.split("\n");
            String tmpText = "";
            for (int j = 0; j < texts.length; j++) {
                String txt = texts[j].trim().replaceAll("", "");
                tmpText += txt;
                // Empty lines add nothing and never flush. This check also keeps endsSentence from
                // seeing an empty string.
                if (tmpText.equals("") || txt.length() == 0) {
                    continue;
                }
                if (txt.length() > 28) {
                    if (endsSentence(tmpText)) {
                        char[] cs = tmpText.toCharArray();
                        addData(cs, 0, cs.length, false);
                        beginParagraph((byte)0);
                        tmpText = "";
                    } else if (j == texts.length - 1){
                        char[] cs = tmpText.toCharArray();
                        addData(cs, 0, cs.length, false);
                        beginParagraph((byte)0);
                        tmpText = "";
                    }
                } else {
                    char[] cs = tmpText.toCharArray();
                    addData(cs, 0, cs.length, false);
                    beginParagraph((byte)0);
                    tmpText = "";
                }
            }
            // Text left after the last line, for example the joined long lines of an unfinished
            // sentence, becomes the final paragraph.
            if (!tmpText.equals("")){
                char[] cs = tmpText.toCharArray();
                addData(cs, 0, cs.length, false);
                beginParagraph((byte)0);
            }
            return;
        } else {
            char[] cs = text.toCharArray();
            int length = cs.length;
            int start = 0;
            // Each newline ends a paragraph, and empty spans are skipped, so consecutive newlines
            // make no empty paragraphs. For example, "ab\n  cd" yields "ab" and "cd".
            for (int i = 0; i < length; ++i) {
                if( cs[i] == '\n' ) {
                    if( start != i ) {
                        addData(cs, start, i - start, false);
                        endParagraph();
                        beginParagraph((byte)0);
                    }
                    ++i;
                    while( i<length ) {
                        if( cs[i] == ' ' || cs[i] == '\u3000' || cs[i] == '\t' || cs[i] == '\r' || cs[i] == '\ue4c6')
                            ++i;
                        else
                            break;
                    }
                    --i;
                    start = i + 1;
                }
            }
            // The tail after the last newline becomes its own paragraph.
            if( start != length ) {
                addData(cs, start, length - start, false);
                endParagraph();
                beginParagraph((byte)0);
            }
        }
    }

    /**
     * Reads the contents tree in order into one text model. Each leaf's paragraph number is stored
     * in its level so that buildBookmarks and addChapterTitles can later point at it. A node with
     * children records its own start and recurses; its own url is not read. Always returns true.
     */
    public boolean loadChapters( ChmTocNode node ) {
        if( node.children.size() > 0 ) {
            node.level = bookModel.getTextModel().getParagraphsNumber();
            for ( ChmTocNode child : node.children ) {
                if ( child.children.size() > 0 ) {
                    loadChapters(child);
                } else {
                    try {
                        // The label and level are taken before the text is read, so both mark the
                        // first paragraph of this chapter.
                        addHyperlinkLabel(child.title);
                        child.level = bookModel.getTextModel().getParagraphsNumber();
                        // Only the file part of the url is opened; the fragment is dropped and
                        // stored back into child.url.
                        if( child.url.indexOf('#') != -1 ) {
                            child.url = child.url.substring(0,child.url.indexOf('#'));
                        }
                        InputStream inputStream = bookCache.openStream("/" + child.url);
                        if( child.url.toLowerCase().endsWith(".txt") )
                            isTextFile = true;
                        else
                            isTextFile = false;
                        startDocumentHandler();
                        textBuffer.delete(0,textBuffer.length());
                        org.geometerplus.zlibrary.core.html.ZLHtmlProcessor.read(
                                this, new InputStreamReader(inputStream, bookModel.Book.getEncoding())
                        );
                        // The buffered text is turned into paragraphs under kind 0 after parsing.
                        // The text model is then unset and the kind popped.
                        pushKind((byte)0);
                        processText(textBuffer);
                        endDocumentHandler();
                        popKind();
                        inputStream.close();
                    } catch ( Exception e ) {
                        e.printStackTrace();
                        System.out.println("---chm file name--"+child.url+"|"+bookCache);
                    }
                }
            }
        } else if( node.url.length() > 0 ) {
            // A node without children but with a url is read as a single chapter in the same way.
            addHyperlinkLabel(node.title);
            node.level = bookModel.getTextModel().getParagraphsNumber();
            try {
                if( node.url.indexOf('#') != -1 ) {
                    node.url = node.url.substring(0,node.url.indexOf('#'));
                }
                InputStream inputStream = bookCache.openStream("/"+node.url);
                startDocumentHandler();
                textBuffer.delete(0,textBuffer.length());
                org.geometerplus.zlibrary.core.html.ZLHtmlProcessor.read(
                        this ,new InputStreamReader(inputStream,bookModel.Book.getEncoding())
                );
                pushKind((byte)0);
                processText(textBuffer);
                endDocumentHandler();
                popKind();
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Fills the TOC under parent from the contents tree. A tree already held in ReaderApp.tocTrees
     * for this file is installed instead, and false is returned. A parent that already has
     * children is left as is, and true is returned.
     */
    public boolean buildBookmarks( ChmTocNode node, TOCTree parent ) {
        {
            TOCTree tree = org.geometerplus.fbreader.reader.ReaderApp.tocTrees.get(bookModel.Book.File.getPath()+"");
            if (tree != null) {
                try {
                    bookModel.TOCTree = tree;
                    System.out.println("");
                    return false;
                } catch (Exception e) {}
            }
        }

        if( parent.hasChildren() ) {
            return true;
        }
        if( node.children.size() > 0 ) {
            for ( ChmTocNode child : node.children ) {
                if ( child.children.size() > 0 ) {
                    // A node for a child with its own children is filled by recursion first and
                    // only then given its reference.
                    TOCTree assistTree = new TOCTree( parent );
                    assistTree.setId(child.title);
                    buildBookmarks( child, assistTree );
                    // In paged mode when not loaded from the cache, the node's title carries the
                    // sub-file path for opening on demand. Otherwise it is positioned at the
                    // paragraph stored in child.level by loadChapters.
                    if( !fromCache && bookCache.pagedMode ==true )
                        assistTree.setTitle("/" + child.url);
                    else
                        assistTree.setPosition( bookModel.getTextModel(), child.level);
                } else {
                    TOCTree assistTree = new TOCTree( parent );
                    assistTree.setId( child.title );
                    if( !fromCache && bookCache.pagedMode ==true )
                        assistTree.setTitle("/" + child.url);
                    else
                        assistTree.setPosition( bookModel.getTextModel(), child.level);
                }
            }
        } else if( node.url.length() > 0 ) {
            // A leaf reached directly sets the id and reference on the parent node itself.
            parent.setId(node.title);
            if( !fromCache && bookCache.pagedMode ==true )
                parent.setTitle("/"+node.url);
            else
                parent.setPosition( bookModel.getTextModel(), node.level);
        }

        return true;
    }

    /**
     * Paged mode uses the full tag handling; otherwise the reduced text-file handling is used.
     */
    public void dispatchTag( byte tagCode, int num, org.geometerplus.zlibrary.core.html.ZLHtmlAttributeMap attrs ) {
        if ( bookCache.pagedMode ) {
            handleStartTag ( tagCode, num, attrs );
        } else
            handleTxtStartTag ( tagCode, num, attrs );
    }

    @Override
    public final void startElementHandler(String name, int num,org.geometerplus.zlibrary.core.html.ZLHtmlAttributeMap attrs) {
        byte tag = org.geometerplus.fbreader.formats.html.HtmlTag.getTagByName( name );
        // Opening code 29 marks a section as open, so a later end of code 3 can close it.
        if( tag == 29 )
            sectionStart = false;
        dispatchTag( tag, num, attrs );
    }

    /**
     * Turns a start tag into text-model calls in paged mode. Style tags push their mapped control
     * kind onto pendingBytes, and block tags flush or end the paragraph.
     */
    public void handleStartTag( byte tagCode, int num,org.geometerplus.zlibrary.core.html.ZLHtmlAttributeMap attrs ) {
        switch ( tagCode ) {
            case 3:
                // Switches to the main text model and opens a first paragraph of kind 0.
                setMainTextModel();
                pushKind((byte)0);
                beginParagraph((byte)0);
                break;
            case 5:
                if (skipNextSpace) {
                    skipNextSpace = false;
                }
                else if( pendingSpace ) {
                    addContentsData( spaceChars );
                }
                pushKind((byte)0);
                beginParagraph((byte)0);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                // Heading codes 6 to 11 start on a new paragraph and push control kinds 31 to 36.
                flushText();
                appendByte(tagCodeMap[tagCode]);
                break;
            case 12:
                {
                    String href = attrs.getStringValue(hrefAttr,decoder);
                    if (href != null && href.length() != 0) {
                        // Chooses the link kind from the href prefix. For example, "#ch2" gives
                        // kind 16 with target "ch2", a leading "&" alone gives kind 15 without the
                        // "&", and "&#" or anything else gives kind 37 with the href unchanged.
                        if (href.charAt(0) == '&' && href.charAt(1) == '#') {
                            hyperlinkKind = 37;
                        } else if (href.charAt(0) == '#') {
                            hyperlinkKind = 16;
                            href = href.substring(1);
                        } else if (href.charAt(0) == '&'){
                            hyperlinkKind = 15;
                            href = href.substring(1);
                        } else {
                            hyperlinkKind = 37;
                        }
                        addHyperlinkControl(hyperlinkKind, href);
                        // addHyperlinkControl has already emitted the opening, so the kind is only
                        // pushed here, growing the array when full. It is popped at the anchor's
                        // end.
                        if (pendingCount == pendingBytes.length)
                            pendingBytes = org.geometerplus.zlibrary.core.util.ZLArrayUtils.createCopy(pendingBytes, pendingCount, 2 * pendingCount);
                        pendingBytes[pendingCount] = hyperlinkKind;
                        ++pendingCount;
                        linkPending = true;
                    }
                }
                break;
            case 13:
            case 14:
            case 16:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
                appendByte(tagCodeMap[tagCode]);
                break;
            case 15:
            case 24:
                flushText();
                break;
            case 17:
                {
                    // An image inside a link gets a text label made from its file name without
                    // directory or extension, for example "pic" for "images/pic.gif".
                    if (linkPending) {
                        String id = getCurrentTextModelId();
                        flushText();
                        String source = attrs.getStringValue(srcAttr,decoder);
                        if (source != null && source.length() != 0) {
                            String srcText = "";
                            if (source.indexOf('/') != -1) {
                                String fullName = source.substring(source.lastIndexOf('/') + 1);
                                srcText = fullName.lastIndexOf('.') != -1 ? fullName.substring(0, fullName.lastIndexOf('.')) : fullName;
                            } else {
                                srcText = source.lastIndexOf('.') != -1 ? source.substring(0, source.lastIndexOf('.')) : source;
                            }
                            String linkText = "" + srcText + "";

                            // The source is resolved against the sub-file being read. An image
                            // that bookCache.entryStatus already holds a record for is shown only
                            // by its label.
                            final String fullReference = resolveLink(bookModel.Book.getSubFile(), source);
                            if(bookCache.entryStatus.get(fullReference)!= null) {
                                char[] cs= linkText.toCharArray();
                                addData(cs);
                                break;
                            }
                            addImageReference(source, (short)0, false);
                            addImage(source, new ChmImage(org.geometerplus.zlibrary.core.util.MimeType.IMAGE_AUTO, bookCache, fullReference));

                            char[] cs= linkText.toCharArray();
                            addData(cs);
                        }
                        break;
                    }
                    // Outside a link, an image is kept only for text files, when the book's image
                    // flag is set, or when it has a non-empty usemap. Even then, it is added only
                    // when entryStatus has no record for it.
                    if( isTextFile || bookModel.Book.getChmImgFlag() || ( attrs.getStringValue(useMapAttr,decoder) != null && ! attrs.getStringValue(useMapAttr,decoder).equals("") ) ) {
                        String id = getCurrentTextModelId();
                        flushText();
                        String source = attrs.getStringValue(srcAttr,decoder);
                        if(source != null && source.length() != 0) {
                            String fullReference = resolveLink(bookModel.Book.getSubFile(), source);
                            if( bookCache.entryStatus.get(fullReference)== null ) {
                                addImageReference(source, (short)0, false);
                                addImage(source, new ChmImage(org.geometerplus.zlibrary.core.util.MimeType.IMAGE_AUTO, bookCache, fullReference));
                            }
                        }
                    }
                }
                break;
            case 18:
            case 22:
            case 25:
                endParagraph();
                break;
            case 19:
                numbered = true;
                break;
            case 21:
                flushText();
                if (numbered) {
                    // In a numbered list the counter is incremented first, so the third item shows
                    // "3". The counter restarts when code 19 ends.
                    char[] cs = new Integer(++listCounter).toString().toCharArray();
                    addData(cs);
                    char[] cs1 = {};
                    addData(cs1);
                } else {
                    char[] cs1 = {};
                    addData(cs1);
                }
                break;
            case 38:
            {
                // Classifies the href like code 12, but closes the link at once: the href itself
                // is shown as the link text, then the control is removed and "---" follows outside
                // it.
                String href = attrs.getStringValue(hrefAttr,decoder);
                if (href != null && href.length() != 0) {
                    if (href.charAt(0) == '&' && href.charAt(1) == '#') {
                        hyperlinkKind = 37;
                    } else if (href.charAt(0) == '#') {
                        hyperlinkKind = 16;
                        href = href.substring(1);
                    } else if (href.charAt(0) == '&'){
                        hyperlinkKind = 15;
                        href = href.substring(1);
                    } else {
                        hyperlinkKind = 37;
                    }
                    addHyperlinkControl(hyperlinkKind, href);
                    pendingBytes[pendingCount] = hyperlinkKind;
                    ++pendingCount;
                    char[] cs = href.toCharArray();
                    addData(cs);
                    removeByte(hyperlinkKind);
                    char[] str = "---".toCharArray();
                    addData(str);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void characterDataHandler( char[] cs, int offset, int count ) {
        String text = new String( cs, offset, count );
        if(text.trim().length()==0) {
            ++blankRunCount;
            if( blankRunCount>=2)
                return;
        } else {
            blankRunCount = 0;
        }

        if( bookCache.pagedMode ==true ) {
            // Same line-joining rule as processText, except that each flush also ends the
            // paragraph before starting the next.
            if (bookModel.Book.getZnFlag()) {
                text = new String( cs, offset, count ).replaceAll("","");
                String[] texts = text.split("\n");
                String tmpText = "";
                for (int j = 0; j < texts.length; j++) {
                    String txt = texts[j].trim().replaceAll("", "");
                    tmpText += txt;
                    // Empty joined text is skipped, which also keeps endsSentence from seeing an
                    // empty string.
                    if (tmpText.equals("")) {
                        continue;
                    }
                    if ( txt.length() > 28) {
                        if (endsSentence(tmpText)) {
                            char[] cs2 = tmpText.toCharArray();
                            addData(cs2, 0, cs2.length, false);
                            endParagraph();
                            beginParagraph((byte)0);
                            tmpText = "";
                        } else if (j == texts.length - 1){
                            char[] cs2 = tmpText.toCharArray();
                            addData(cs2, 0, cs2.length, false);
                            endParagraph();
                            beginParagraph((byte)0);
                            tmpText = "";
                        }
                    } else {
                        char[] cs2 = tmpText.toCharArray();
                        addData(cs2, 0, cs2.length, false);
                        endParagraph();
                        beginParagraph((byte)0);
                        tmpText = "";
                    }
                }
                if (!tmpText.equals("")){
                    char[] cs2 = tmpText.toCharArray();
                    addData(cs2, 0, cs2.length, false);
                    beginParagraph((byte)0);
                }
                return;
            } else {
                // i and start count from offset. Each newline ends a non-empty paragraph, and the
                // last span is added but left open, so the next callback continues it.
                int start = 0;
                int length = count;
                for (int i = 0; i < length; ++i) {
                    if( cs[i+offset] == '\n' ) {
                        if( start != i ) {
                            addData(cs, offset + start, i - start, false);
                            endParagraph();
                            beginParagraph((byte)0);
                        }
                        start = i+1;
                    } else if( cs[i+offset] == '\r' ){
                    } else if( cs[i+offset] == ' ' || cs[i+offset] == '\u3000' || cs[i+offset] == '\t' || cs[i+offset] == '\ue4c6' ) {
                        cs[i+offset] = ' ';
                    }
                }
                if( start != length ) {
                    addData(cs, offset + start, length - start, false);
                }
            }
        } else {
            textBuffer.append( cs,offset,count );
        }
    }

    /**
     * Builds the contents listing from the tree. Each entry is a contents paragraph at the node's
     * stored level, and a parent's paragraph stays open while its children are added, so the
     * entries nest. A tree already cached in ReaderApp.tocTrees replaces this, and true is
     * returned.
     */
    public boolean addChapterTitles( ChmTocNode node ) {
        TOCTree tree = org.geometerplus.fbreader.reader.ReaderApp.tocTrees.get(bookModel.Book.File.getPath()+"");
        if (tree != null) {
            try {
                bookModel.TOCTree = tree;
                System.out.println("");
                return true;
            } catch (Exception e) {}
        }
        if( node.children.size() > 0 ) {
            for ( ChmTocNode child : node.children) {
                if ( child.children.size() > 0 ) {
                    beginContentsParagraph(child.level);
                    char[] cs = (child.title).toCharArray();
                    this.addContentsData(cs);
                    addChapterTitles(child);
                    // In paged mode when not loaded from the cache, the entry ends with a "/"+url
                    // sub-file reference. Otherwise it refers to its position.
                    if( !fromCache && bookCache.pagedMode ==true )
                        endContentsParagraph("/"+child.url);
                    else
                        endContentsParagraph();
                } else {
                    beginContentsParagraph(child.level);
                    char[] cs = (child.title).toCharArray();
                    this.addContentsData(cs);
                    if( !fromCache && bookCache.pagedMode ==true )
                        endContentsParagraph("/"+child.url);
                    else
                        endContentsParagraph();
                }
            }
        } else if( node.url.length() > 0 ) {
            beginContentsParagraph(node.level);
            char[] cs = (node.title).toCharArray();
            this.addContentsData(cs);
            if( !fromCache && bookCache.pagedMode ==true )
                endContentsParagraph("/"+node.url);
            else
                endContentsParagraph();
        }
        return true;
    }

    /**
     * Reduced start-tag handling for non-paged reading. It has no links or list numbering, only
     * headings 6 and 7, and images only for text files or when the image flag is set.
     */
    public void handleTxtStartTag(byte tag, int num, org.geometerplus.zlibrary.core.html.ZLHtmlAttributeMap attrs) {

        switch (tag) {
            case 3:
                setMainTextModel();
                pushKind((byte)0);
                beginParagraph((byte)0);
                break;
            case 5:
                char[] cs = {};
                characterDataHandler(cs, 0, 1);
                break;
            case 6:
            case 7:
                flushText();
                appendByte(tagCodeMap[tag]);
                break;
            case 13:
            case 14:
            case 16:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
                appendByte(tagCodeMap[tag]);
                break;
            case 15:
            case 24:
                flushText();
                break;
            case 17:
                // The image is added only when entryStatus holds no record for its resolved path.
                if( isTextFile || bookModel.Book.getChmImgFlag() ) {
                    String id = getCurrentTextModelId();
                    flushText();
                    String source = attrs.getStringValue(srcAttr,decoder);
                    if(source != null && source.length() != 0) {
                        String fullReference = resolveLink(bookModel.Book.getSubFile(), source);
                        if( bookCache.entryStatus.get(fullReference)== null ) {
                            addImageReference(source, (short)0, false);
                            addImage(source, new ChmImage(org.geometerplus.zlibrary.core.util.MimeType.IMAGE_AUTO, bookCache, fullReference));
                        }
                    }
                }
                break;
            case 19:
                numbered = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void scriptDataHandler(char[] cs, int offset, int count)  {
        String text = new String(cs,offset,count).toLowerCase();
        if( text.indexOf("(") != -1 ) {
            text = text.substring( text.indexOf("(") );
            if( text.indexOf(".txt") != -1 ) {
                text = text.substring(0, text.indexOf(".txt") + 4);
                // The path starts after the last single quote; when there is none, it starts after
                // the last double quote.
                if( text.lastIndexOf("'") != -1 ) {
                    text = text.substring( text.lastIndexOf("'")+1 );
                    probeTextFile( resolveLink(bookModel.Book.getSubFile(), text) );
                } else if ( text.lastIndexOf("\"") != -1 ) {
                    text = text.substring( text.lastIndexOf("\"")+1 );
                    probeTextFile( resolveLink(bookModel.Book.getSubFile(), text) );
                }
            }
        }
    }

    public void routeTag(byte tag) {
        if ( bookCache.pagedMode ) {
            handleEndTag( tag );
        } else
            handleTxtEndTag( tag );
    }

    /**
     * Reads a .txt sub-file as plain text in chunks of up to 65536 characters. A chunk longer than
     * 120 characters whose first 120 characters start with document.write ends the read: the
     * script's text becomes the sub-file's title, and false is returned so the caller parses the
     * file as HTML. Otherwise each chunk's first line becomes the title, the chunk goes through
     * processText, and true is returned.
     */
    public boolean probeDocumentWrite(String fileName) {
        char[] cs = new char[65536];
        try {
            InputStream inputStream = bookCache.openStream(fileName);
            InputStreamReader streamReader = new InputStreamReader( inputStream, bookModel.Book.getEncoding());
            boolean started = false;
            while (true) {
                // Cleared per chunk, so processText sees only the current chunk.
                textBuffer.delete(0,textBuffer.length());
                int num = streamReader.read(cs);
                if (num <= 0) {
                    streamReader.close();
                    break;
                }
                if (num > 120) {
                    String temp = new String( cs, 0, 120 ).toLowerCase().trim();
                    if ( temp.startsWith("document.write") ) {
                        temp = temp.replaceFirst("document.write","").replaceAll(" ","");
                        String tempNew = truncateText(temp,temp.length()).replaceAll("\"","").replaceAll("'","").replaceAll(";","").replaceAll("","");
                        int index = tempNew.indexOf('\n');
                        if( index != -1 )
                            tempNew = tempNew.substring(0,index);
                        // Titles longer than 15 characters are cut to their first 14.
                        if( tempNew.length() > 15 )
                            tempNew = tempNew.substring(0,14);
                        bookCache.putTitle(fileName, tempNew.trim() );
                        documentWriteFlag = true;
                        try {
                            inputStream.close();

                            streamReader.close();
                        } catch (Exception ex) {}
                        return false;
                    } else {
                        int index = temp.indexOf('\n');
                        if( index != -1 )
                            temp = temp.substring(0,index);
                        if( temp.length() > 15 )
                            temp = temp.substring(0,14);
                        bookCache.putTitle(fileName, temp.trim() );
                        documentWriteFlag = false;
                    }
                }
                textBuffer.append( cs, 0, num );
                // The main text model is selected once, before the first chunk is processed.
                if( started == false ) {
                    startDocumentHandler();
                    started = true;
                }

                processText(textBuffer);
            }
        } catch( IOException e ) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Closes styles in paged mode. Headings and code 29 pop their kind and start a new paragraph;
     * inline styles only pop their kind.
     */
    public void handleEndTag(byte tag) {
        switch (tag) {
            case 3:
                getCurrentTextModelId();
                break;
            case 5:
            case 18:
            case 22:
            case 25:
                flushText();
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 29:
                removeByte(tagCodeMap[tag]);
                flushText();
                break;
            case 12:
                // Pops the kind stored at the anchor's start. A nested anchor would have
                // overwritten hyperlinkKind before this runs.
                linkPending = false;
                removeByte(hyperlinkKind);
                break;
            case 13:
            case 14:
            case 16:
            case 26:
            case 27:
            case 28:
            case 30:
            case 31:
            case 32:
            case 33:
                removeByte(tagCodeMap[tag]);
                break;
            case 19:
                // Ending the list resets numbering, so the next list starts again at 1.
                numbered = false;
                listCounter = 0;
                break;
            default:
                break;
        }
    }


    /**
     * Reads a text file named by a script into the current text through processText, in chunks of
     * up to 65536 characters. A chunk longer than 50 characters that starts with document.write
     * within its first 40 characters ends the read. A missing stream or a document.write chunk
     * returns false.
     */
    public boolean probeTextFile(String fileName) {
        char[] cs = new char[65536];
        try {
            InputStream inputStream = bookCache.openStream(fileName);
            if( inputStream == null) {
                System.out.println("文件读取出错！" + fileName);
                return false;
            } else {
                InputStreamReader streamReader = new InputStreamReader(inputStream, bookModel.Book.getEncoding() );
                while (true) {
                    textBuffer.delete(0, textBuffer.length());
                    int num = streamReader.read(cs);
                    if (num <= 0) {
                        streamReader.close();
                        break;
                    }
                    if (num > 50) {
                        String temp = new String(cs, 0, 40).toLowerCase().trim();
                        if (temp.startsWith("document.write")) {
                            documentWriteFlag = true;
                            try {
                                inputStream.close();
                                streamReader.close();
                            } catch (Exception ex) {
                            }
                            return false;
                        } else
                            documentWriteFlag = false;
                    }
                    textBuffer.append(cs, 0, num);
                    processText(textBuffer);
                }
            }
        } catch( IOException e ) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * End-tag counterpart of handleTxtStartTag, popping the same kinds it pushed.
     */
    public void handleTxtEndTag(byte tag) {

        switch (tag) {
            case 3:
                getCurrentTextModelId();
                break;
            case 5:
                char[] cs = {};
                characterDataHandler(cs, 0, 1);
                break;
            case 6:
            case 7:
            case 29:
                removeByte(tagCodeMap[tag]);
                flushText();
                break;
            case 13:
            case 14:
            case 16:
            case 26:
            case 27:
            case 28:
            case 30:
            case 31:
            case 32:
            case 33:
                removeByte(tagCodeMap[tag]);
                break;
            case 19:
                numbered = false;
                listCounter = 0;
                break;
            default:
                break;
        }
    }


    /**
     * Opens one sub-file for paged reading. A null or empty name falls back to the home file when
     * it passes the name check, and to the first entry otherwise. Returns false when the stream
     * cannot be opened or reading throws.
     */
    public boolean readFileContent(String fileName) {
        try {
            if( fileName == null || fileName.equals("")  ) {
                if(bookCache.homeFile !=null && bookCache.homeFile.length()>0  && (bookCache.homeFile.toLowerCase().indexOf("")!=-1 ||bookCache.homeFile.toLowerCase().indexOf(".txt")!=-1 ))
                    fileName = bookCache.homeFile;
                else
                    fileName = bookCache.entries.get(0).entry.path;
            }
            InputStream inputStream = bookCache.openStream(fileName);
            if( inputStream == null) {
                System.out.println("--chm read err-");
                return false;
            } else {
                // Records the sub-file on the book and saves it. Image and script links in the
                // file are resolved against this path.
                bookModel.Book.setSubFile(fileName);
                bookModel.Book.save();
                textBuffer.delete(0,textBuffer.length());
                pushKind((byte)0);
                boolean prved = false;
                // A .txt file is first read as plain text through its own stream. Only a completed
                // read ends the document; when the probe returns false, the file is parsed as HTML
                // instead.
                if( fileName.toLowerCase().endsWith(".txt") ) {
                    isTextFile = true;
                    prved = probeDocumentWrite(fileName);
                    if(prved) {
                        endDocumentHandler();
                    }
                }
                if(!prved) {
                    org.geometerplus.zlibrary.core.html.ZLHtmlProcessor.readDocument(
                            this, new InputStreamReader( inputStream ,bookModel.Book.getEncoding())
                    );
                }
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * True when the text ends in closing punctuation, either ASCII or full-width: stops,
     * exclamation and question marks, colons, quotes and closing parentheses. Callers pass only
     * non-empty text, because charAt would throw on an empty string.
     */
    public boolean endsSentence(String text){
        char tmpChar = text.charAt(text.length()-1);
        if (
                tmpChar == '。'
                        || tmpChar =='”'
                        || tmpChar =='！'
                        || tmpChar == '？'
                        || tmpChar =='.'
                        || tmpChar =='!'
                        || tmpChar =='?'
                        || tmpChar =='」'
                        || tmpChar ==':'
                        || tmpChar =='：'
                        || tmpChar =='’'
                        || tmpChar =='\''
                        || tmpChar =='"'
                        || tmpChar =='）'
                        || tmpChar ==')'
                ) return true;
        return false;
    }

    @Override
    public void entityDataHandler(String entityName) {
        if (entityCache == null) {
            entityCache = new HashMap<String,char[]>(org.geometerplus.zlibrary.core.html.ZLHtmlEntities.getEntityMap(org.geometerplus.zlibrary.core.html.ZLHtmlEntities.xhtmlDTDs()));
        }
        char[] value = entityCache.get(entityName);
        if (value == null) {
            if ((entityName.length() > 0) && (entityName.charAt(0) == '#')) {
                try {
                    int code = (entityName.charAt(1) == 'x') ?
                            Integer.parseInt(entityName.substring(2), 16) : Integer.parseInt(entityName.substring(1));
                    value = new char[] { (char)code }; // TODO: process non-BMP characters
                } catch (NumberFormatException e) {
                }
            }
            if (value == null) {
                value = new char[0];
            }
            // Unknown names are cached with their result, even an empty one, so repeated lookups
            // skip parsing.
            entityCache.put(entityName, value);
        }
        addData(value);
    }

    @Override
    public final void endElementHandler(String name) {
        byte tag = org.geometerplus.fbreader.formats.html.HtmlTag.getTagByName(name);
        if( tag == 29 )
            sectionStart = true;
        // When code 3 ends while a code-29 element is still open, a synthetic end of code 29 is
        // routed first, so its style is popped and the paragraph flushed.
        if (org.geometerplus.fbreader.formats.html.HtmlTag.getTagByName(name) == 3 && !sectionStart) {
            routeTag((byte) 29);
        }
        routeTag( org.geometerplus.fbreader.formats.html.HtmlTag.getTagByName(name) );
    }

    /**
     * Replaces "&#...;" numeric entities with their characters, in decimal or hex with x or X. For
     * example, "a&#47;b" and "a&#x2F;b" both become "a/b". An entity without ';' runs to the end
     * of the string. Other characters, including a trailing '&', are copied.
     */
    public static String decodeNumericEntities(String linkNew) {
        String newLink = "";
        for( int i=0; i<linkNew.length(); ++i ) {
            if( (i+1) < linkNew.length() && linkNew.charAt(i) == '&' ) {
                if( linkNew.charAt(i+1) == '#' ) {
                    final int start = i;
                    ++i;
                    ++i;
                    String tempStr = "";
                    while( i< linkNew.length() ) {
                        if( linkNew.charAt(i) == ';')
                            break;
                        else {
                            tempStr += linkNew.charAt(i);
                            ++i;
                        }
                    }
                    // An entity with a non-numeric or empty number is copied as is.
                    try {
                        newLink += (char)(tempStr.startsWith("x") || tempStr.startsWith("X") ? Integer.parseInt(tempStr.substring(1), 16) : Integer.parseInt(tempStr));
                    } catch (NumberFormatException e) {
                        newLink += linkNew.substring(start, Math.min(i + 1, linkNew.length()));
                    }
                } else
                    newLink += linkNew.charAt(i);
            } else
                newLink += linkNew.charAt(i);
        }
        System.out.println(""+newLink);
        return newLink;
    }

    /**
     * Clears the flag on every item in flaggedItems, from last to first, and then empties the
     * list.
     */
    public void clearTocCache()
    {
        if( bookCache.flaggedItems.size() > 0 ) {
            for( int i = bookCache.flaggedItems.size() - 1; i >= 0; i-- ) {
                bookCache.flaggedItems.get(i).flagged = false;
            }
            bookCache.flaggedItems.clear();
            return;
        }
        else
            return;
    }

    /**
     * Loads the book. When initbookcache reports no saved model, the archive is opened or reused,
     * the encoding is chosen, and the text is read in paged or full mode; otherwise only the
     * contents listing is rebuilt from the saved model. Returns the result of the last read step.
     */
    public boolean loadBook() throws IOException {
        boolean ret = false;

        isTextFile = false;

        ret = bookModel.initbookcache();

        if( !ret )
        {
            fromCache = false;

                org.geometerplus.fbreader.reader.ReaderApp app = org.geometerplus.fbreader.reader.ReaderApp.Instance();
                // An archive already open for this path is reused from the shared map.
                bookCache = org.geometerplus.fbreader.reader.ReaderApp.chmBooks.get(bookModel.Book.File.getPath());
                try {
                    if( bookCache == null ) {
                        // Before opening a file larger than 102400000 bytes, the shared archive
                        // and TOC caches are emptied and a garbage collection is requested.
                        if(bookModel.Book.File.size() > 102400000L ) {
                            System.out.println("");
                            org.geometerplus.fbreader.reader.ReaderApp.chmBooks.clear();
                            org.geometerplus.fbreader.reader.ReaderApp.tocTrees.clear();
                            System.gc();
                        }

                        // Each book gets its own cache directory under Paths.cacheDirectory(),
                        // named by its title.
                        String dirName =  Paths.cacheDirectory() +"/"+bookModel.Book.getTitle();
                        bookCache = new ChmBookFile(bookModel.Book.File.getPath(),dirName);
                        org.geometerplus.fbreader.reader.ReaderApp.chmBooks.put(bookModel.Book.File.getPath(),bookCache);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    return false;
                }

                // With no language or "other", the detected encoding is preferred. On the first
                // detection, when encodingState is -1, it is also stored on the archive and the
                // state becomes -2.
                if(bookModel.Book.getLanguage() == null || bookModel.Book.getLanguage().equals("other")) {
                    String enc = bookCache.encoding;
                    if (enc.equals(""))
                        enc = "";
                    String fileEnc = bookCache.detectEncoding();
                    System.out.println("encoding:" + enc +" file:"+fileEnc);
                    if( bookCache.encodingState == -1 ) {
                        bookCache.encoding = fileEnc.equals("") ? "" : fileEnc;
                        bookCache.encodingState = -2;
                        enc = fileEnc;
                    } else {
                        if( !(fileEnc.equals("")) && !(enc.equalsIgnoreCase(fileEnc)))
                            enc = fileEnc;
                    }
                    bookModel.Book.setEncoding(enc);
                }
                else {
                    if (bookModel.Book.getLanguage() != null && bookModel.Book.getLanguage().equals("")) {
                        bookModel.Book.setEncoding("");
                    } else if (bookModel.Book.getLanguage() != null && bookModel.Book.getLanguage().equals("")) {
                        bookModel.Book.setEncoding("utf-8");
                    } else if (bookModel.Book.getLanguage() != null && bookModel.Book.getLanguage().equals("")) {
                        bookModel.Book.setEncoding("");
                    }
                }

                if( !bookModel.Book.getChmMlFlag() && !bookCache.tocTree.hasChildren() )  // toc文件不存在时再查找
                    bookCache.loadToc(bookModel.Book.getEncoding());

                // The archive has a contents tree: in paged mode only the current sub-file is
                // read; otherwise every chapter is read. When the model's TOC is still empty,
                // ChmHhcTask is started on a new thread with this reader.
                if(bookCache.contentsRoot.children.size() > 0 ) {
                    if( bookCache.pagedMode ==true ) {
                        ret = readFileContent(bookModel.Book.getSubFile());
                    } else {
                        ret = loadChapters(bookCache.contentsRoot);
                    }
                    if( !bookModel.TOCTree.hasChildren() )
                    {
                        Thread t = new Thread(new ChmHhcTask(this, app));
                        t.start();

                    }
                } else {
                    // No contents tree in paged mode: the current sub-file is read, and ChmTocTask
                    // builds the TOC on a new thread when it is empty.
                    if(bookCache.pagedMode ==true ) {
                        ret = readFileContent(bookModel.Book.getSubFile());
                        if( !bookModel.TOCTree.hasChildren() )
                        {
                            Thread t = new Thread(new ChmTocTask(this, app));
                            t.start();

                        }
                    } else {
                        // No contents tree in full mode: entries passing the first name test are
                        // parsed as HTML, and those containing ".txt" are read as plain text. Each
                        // gets a label and a contents entry titled by its path, at the paragraph
                        // where its text starts.
                        for ( ChmEntryName name : bookCache.entries) {
                            String path =  name.entry.path;
                            String nameNew  = path.toLowerCase();
                            if( nameNew.indexOf("")!=-1 ) {
                                InputStream inputStream = bookCache.openStream(path);
                                addHyperlinkLabel(path);
                                beginContentsParagraph(bookModel.getTextModel().getParagraphsNumber());
                                char[] cs = path.toCharArray();
                                this.addContentsData(cs);
                                endContentsParagraph();

                                startDocumentHandler();
                                textBuffer.delete(0,textBuffer.length());
                                ret = org.geometerplus.zlibrary.core.html.ZLHtmlProcessor.read(
                                        this, new InputStreamReader(inputStream, bookModel.Book.getEncoding())
                                );
                                inputStream.close();
                                pushKind((byte)0);
                                processText(textBuffer);
                                endDocumentHandler();
                                popKind();
                            } else if( nameNew.indexOf(".txt")!=-1 ) {
                                InputStream inputStream = bookCache.openStream(path);
                                addHyperlinkLabel(path);
                                beginContentsParagraph(bookModel.getTextModel().getParagraphsNumber());
                                char[] cs = path.toCharArray();
                                this.addContentsData(cs);
                                endContentsParagraph();

                                startDocumentHandler();
                                textBuffer.delete(0,textBuffer.length());
                                isTextFile = true;
                                ret = org.geometerplus.zlibrary.core.html.ZLHtmlProcessor.readText(
                                        this, new InputStreamReader(inputStream, bookModel.Book.getEncoding() )
                                );
                                inputStream.close();
                                pushKind((byte)0);
                                processText(textBuffer);
                                endDocumentHandler();
                                popKind();
                            }
                        }
                    }
                }

                // Only a full-mode model with more than 2 characters of text is saved.
                if( bookModel.getTextModel().getTextLength() > 2 && bookCache.pagedMode ==false ) {
                    bookModel.savebook();

                if( bookCache != null )
                {
                    boolean paged = bookCache.pagedMode;
                }
            }

                // The buffer is released once reading is over, so it must not be used afterwards.
                textBuffer.delete(0,textBuffer.length());
                textBuffer =null;
        }
        else
        {
            // The model came from the saved cache, so contents entries use positions rather than
            // sub-file references.
            fromCache = true;
            // the web view and the links between sub-files need the open archive, in a new process too
            if( org.geometerplus.fbreader.reader.ReaderApp.chmBooks.get(bookModel.Book.File.getPath()) == null )
                org.geometerplus.fbreader.reader.ReaderApp.chmBooks.put(bookModel.Book.File.getPath(), new ChmBookFile(bookModel.Book.File.getPath(), Paths.cacheDirectory() +"/"+bookModel.Book.getTitle()));
            // Rebuilds the contents listing from the saved contents tree.
            addChapterTitles(bookModel.contents);
        }

        return ret;
    }

    @Override
    public void startDocumentHandler() {
        setMainTextModel();
    }

    @Override
    public void endDocumentHandler() {
        unsetCurrentTextModel();
    }
}
