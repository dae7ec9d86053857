package org.geometerplus.fbreader.formats.umd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geometerplus.fbreader.bookmodel.a;
import org.geometerplus.fbreader.bookmodel.d;
import org.geometerplus.fbreader.formats.chm.ChmTocNode;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.k.c;
import org.geometerplus.zlibrary.core.k.f;

public class UmdBookBuilder extends d implements f {

    private UmdReader parser;

    public UmdBookBuilder(a paramFBTextKind) {
        super(paramFBTextKind);
    }

    @Override
	public boolean a() {
        return false;
    }

    @Override
	public boolean a(String paramString, c paramc) {
      return false;
  }

    @Override
	public void a(HashMap<String, char[]> paramHashMap) {
    }

    @Override
	public void a(Map<String, String> paramMap) {
    }

    public boolean addChapterTree(ChmTocNode root) {
        if(root.children.size() > 0) {
            for (ChmTocNode node : root.children) {
                if(node.children.size()>0) {
                    a(node.level); 
                    b(node.title.toCharArray());
                    addChapterTree(node);
                    l();
                } else {
                    a(node.level); 
                    b(node.title.toCharArray());
                    l();
                }
            }
        } else {
            if(root.url.length() > 0) {
                a(root.level); 
                b(root.title.toCharArray());
                l();
            }
        }
        return true;
    }

    boolean readBook(ZLFile paramZLFile) {
        ChmTocNode root = new ChmTocNode();
        p();
        boolean initbookcache = this.a_3.initbookcache();
        if (initbookcache) {
            a(this.a_3.contents);
            q();
        } else {
            this.parser = new UmdReader();
            this.parser.isUmdFile(paramZLFile.getPath());
            int sectionCount = this.parser.getSectionCount();
            if (1 == this.parser.header.fileType) {
                b((byte) 0);
                String lastLine = "";
                if (!initbookcache) {
                    int charCount = 0;
                    int cindex = 0;
                    for (int j = 0; j < sectionCount; j++) {    
                            c((byte) 0);
                            String sectionText = this.parser.readCompressedText(j);
                            if (this.a_3.Book.getZnFlag()) {
                                String[] chapterLines = sectionText.split("\n");
                                boolean isChapter = sectionText.charAt(sectionText.length() - 1) != '\n';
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
                                        b(chapterLine.toCharArray(), 0, chapterLine.length());
                                        e();
                                        c((byte) 0);
                                        chapterLine = "";
                                    }
                                }
                                if (!chapterLine.equals("")) {
                                    b(chapterLine.toCharArray(), 0, chapterLine.length());
                                    c((byte) 0);
                                }
                            } else {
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
                                    charCount++;
                                    if (textBuffer[m] == '\n') {
                                        if((this.parser.chapterTitles.size() > 0) && cindex < this.parser.chapterTitles.size() && this.parser.chapterOffsets != null && cindex < this.parser.chapterOffsets.length && charCount >= (this.parser.chapterOffsets[cindex]/2)) {
                                            ChmTocNode ctoc = new ChmTocNode();
                                            ctoc.url = this.parser.chapterTitles.get(cindex);
                                            ctoc.title = this.parser.chapterTitles.get(cindex);
                                            ctoc.level = this.a_3.getTextModel().d() - 1;
                                             root.children.add(ctoc); 
                                            cindex++;
                                         }
                                        if (textIndex != m) {
                                            b(textBuffer, textIndex, m - textIndex);
                                            e();
                                            c((byte) 0);
                                        }
                                        textIndex = m + 1;
                                    } else if ((textBuffer[m] != '\r') && (textBuffer[m] == '　' || textBuffer[m] == '\t')) {
                                        textBuffer[m] = ' ';
                                    }
                                }
                                if (textIndex != bufferLength) {
                                    c(textBuffer, textIndex, bufferLength - textIndex);
                                    e();
                                    c((byte) 0);
                                }
                            }
                    }
                    if (!lastLine.equals("")) {
                        b(lastLine.toCharArray(), 0, lastLine.length());
                    }
                    e();
                    q();
                    if(root.children.size() > 0) {
                        addChapterTree(root);
                    }
                    if (this.a_3.getTextModel().i() > 2) {
                        this.a_3.savebook();
                    }
                } else {
                    a(this.a_3.contents);
                }
            } else {
                for (int i = 0; i < sectionCount; i++) {
                    d();
                    b((byte) 10);
                    String title = "" + i;
                    b(title);
                    a(title, (short) 0, false);
                    UmdSectionImage localUmdSectionImage = new UmdSectionImage(org.geometerplus.zlibrary.core.i.b.o, parser);
                    localUmdSectionImage.setSectionIndex(i);
                    localUmdSectionImage.setSourceUrl("imagefile://" + parser.filePath + "" + parser.sections.get(i).getOffset() + "" + parser.sections.get(i).getSize());
                    a(title, localUmdSectionImage);
                    e();
                    f();
                }
            }
            q();
        }
        return true;
    }

    @Override
	public void b(char[] paramArrayOfChar, int paramInt1, int paramInt2) {
        if (paramInt2 == 0) {
            return;
        }
        a(paramArrayOfChar, paramInt1, paramInt2, false);
    }

    @Override
	public void c(char[] paramArrayOfChar, int paramInt1, int paramInt2) {
        if (paramInt2 == 0) {
            return;
        }
        a(paramArrayOfChar, paramInt1, paramInt2, false);
    }

    @Override
	public boolean d(String paramString) {
        return false;
    }

    @Override
	public void p() {
        j();
    }

    @Override
	public void q() {
        g();
    }

    @Override
	public boolean s() {
        return false;
    }

    @Override
    public List<String> t() {
        return null;
    }
}
