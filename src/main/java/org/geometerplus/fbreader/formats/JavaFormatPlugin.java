/*
 * Base for format plugins written in Java, whose getType always reports JAVA.
 */
package org.geometerplus.fbreader.formats;

public abstract class JavaFormatPlugin extends FormatPlugin {
	 protected JavaFormatPlugin(String fileType) {
	        super(fileType);
	    }

	    @Override
	    public PluginType getType() {
	        return PluginType.JAVA;
	    }

}
