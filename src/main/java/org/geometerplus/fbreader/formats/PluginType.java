/*
 * Kinds of format plugin; JavaFormatPlugin reports JAVA.
 */
package org.geometerplus.fbreader.formats;

public enum PluginType {
    ANY, JAVA, NATIVE, EXTERNAL, NONE;
}
