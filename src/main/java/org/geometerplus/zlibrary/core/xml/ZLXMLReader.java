package org.geometerplus.zlibrary.core.xml;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Callbacks of a document reader. Every handler does nothing unless a reader overrides it.
 */
public interface ZLXMLReader {
	default boolean dontCacheAttributeValues() {
		return false;
	}

	default void collectExternalEntities(HashMap<String,char[]> entityMap) {
	}

	default void namespaceMapChangedHandler(Map<String,String> namespaceMap) {
	}

	/**
	 * Returns true to stop reading.
	 */
	default boolean startElementHandler(String tag, ZLStringMap attributes) {
		return false;
	}

	/**
	 * Returns true to stop reading.
	 */
	default boolean endElementHandler(String tag) {
		return false;
	}

	default void characterDataHandler(char[] ch, int start, int length) {
	}

	default void characterDataHandlerFinal(char[] ch, int start, int length) {
		characterDataHandler(ch, start, length);
	}

	default void startDocumentHandler() {
	}

	default void endDocumentHandler() {
	}

	default boolean processNamespaces() {
		return false;
	}

	default List externalDTDs() {
		return null;
	}
}
