/*
 * Supplies fallback label ids that getLabel tries, in order.
 */
package org.geometerplus.fbreader.bookmodel;

import java.util.List;

public interface LabelResolver {
	List<String> getAlternativeLabels(String label);
}
