/*
 * Node of a CHM table-of-contents tree, holding a title and target url, a nesting level, a child
 * list and parent link, and the entry it points to.
 */
package org.geometerplus.fbreader.formats.chm;

import java.util.ArrayList;
import java.util.List;

public class ChmTocNode {
	public String title = "";   
    public String url = "";     
    public int level = 0;
    public List<ChmTocNode> children = new ArrayList<ChmTocNode>();
    public ChmTocNode parent = null;
    public ChmEntryName entry = null;
    
    public ChmTocNode() {
    	
    }
}
