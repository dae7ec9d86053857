/*
 * Implements the XML-reader callbacks for PDF-family books but parses nothing: readBookFile only
 * prints the path and reports success. The character handlers append each non-empty run to the
 * current paragraph. The document start and end handlers bracket that work by selecting and then
 * releasing the main text model. The element handlers return false, and the namespace and entity
 * hooks do nothing.
 */
package org.geometerplus.fbreader.formats.pdf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.BookReader;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.xml.ZLStringMap;
import org.geometerplus.zlibrary.core.xml.ZLXMLReader;

public final class PdfBookReader extends BookReader implements ZLXMLReader {

    /**
     * Static, so every instance shares this list; it is filled on the first getDataFiles call and
     * reused after that.
     */
    private static ArrayList dataFiles = new ArrayList();

    public PdfBookReader(BookModel model) {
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
     * Called from PdfPlugin.supportsModel; returns true without opening or reading the file.
     */
    boolean readBookFile(ZLFile file) {
    	System.out.println("readBook-pdf--jdoe|"+file.getPath());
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
		// Book boundaries map directly onto setMainTextModel and unsetCurrentTextModel.
		setMainTextModel();
	}

	@Override
	public void endDocumentHandler() {
		unsetCurrentTextModel();
	}

    /**
     * Adds the single entity path only while the list is empty, so repeated calls return the same
     * one-entry list that externalDTDs hands out.
     */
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
