/*
 * Builds, once and lazily, a tree of named texts from an XML asset and looks texts up by name.
 * root() fills the tree through read(), resource() and getResource() step down one name at a time,
 * and getValue() gives a node's text, else its name.
 */
package org.geometerplus.zlibrary.core.resources;

import java.io.InputStream;
import java.util.HashMap;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import org.geometerplus.zlibrary.core.util.AppContext;

/**
 * The tree of localized texts, read from the asset resources/zh.xml (nested
 * &lt;node name=".." value=".."&gt; elements). A missing key gives a node whose value is the key.
 */
public final class Resource {
	private static Resource ourRoot;

	private final String myName;
	private String myValue;
	private HashMap<String,Resource> myChildren;

	private Resource(String name, String value) {
		myName = name;
		myValue = value;
	}

	private static synchronized Resource root() {
		// Built once under the class lock; with no context or a failed read, the tree stays empty
		// or partly filled.
		if (ourRoot == null) {
			ourRoot = new Resource("", null);
			final Context context = AppContext.get();
			if (context != null) {
				try {
					final InputStream stream = context.getAssets().open("resources/zh.xml");
					try {
						final XmlPullParser parser = Xml.newPullParser();
						parser.setInput(stream, "UTF-8");
						ourRoot.read(parser);
					} finally {
						stream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ourRoot;
	}

	private void read(XmlPullParser parser) throws Exception {
		final java.util.ArrayList<Resource> stack = new java.util.ArrayList<Resource>();
		stack.add(this);
		// The stack's last node is the open parent, so a node element nested in node a becomes a
		// child of a. An empty element gives both START_TAG and END_TAG, which keeps the stack
		// balanced.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && "node".equals(parser.getName())) {
				final Resource parent = stack.get(stack.size() - 1);
				final Resource node = new Resource(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
				if (parent.myChildren == null) {
					parent.myChildren = new HashMap<String,Resource>();
				}
				// A repeated name under one parent replaces the earlier node.
				parent.myChildren.put(node.myName, node);
				stack.add(node);
			} else if (event == XmlPullParser.END_TAG && "node".equals(parser.getName())) {
				stack.remove(stack.size() - 1);
			}
		}
	}

	/**
	 * A top-level node.
	 */
	public static Resource resource(String key) {
		return root().getResource(key);
	}

	public Resource getResource(String key) {
		final Resource child = myChildren != null ? myChildren.get(key) : null;
		// A missing key gets a new empty node, so deeper lookups below it also return their own
		// key.
		return child != null ? child : new Resource(key, null);
	}

	public String getValue() {
		return myValue != null ? myValue : myName;
	}
}
