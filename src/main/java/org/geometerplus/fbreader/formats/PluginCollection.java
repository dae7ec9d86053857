/*
 * Holds the process-wide list of format plugins and picks the one that handles a file. Loading the
 * class loads the native library. Instance builds the single collection on its first call, adding
 * the matching native plugins first and then the Java plugins in a fixed order. findPlugin returns
 * the first plugin in that order that accepts the file. The object also carries format options,
 * and its finalizer releases native resources through free.
 */
package org.geometerplus.fbreader.formats;

import java.util.ArrayList;

import org.geometerplus.fbreader.formats.chm.ChmPlugin;
import org.geometerplus.fbreader.formats.docx.DocxPlugin;
import org.geometerplus.fbreader.formats.fb2.FB2Plugin;
import org.geometerplus.fbreader.formats.html.HtmlPlugin;
import org.geometerplus.fbreader.formats.oeb.OEBPlugin;
import org.geometerplus.fbreader.formats.pdb.PdbPlugin;
import org.geometerplus.fbreader.formats.pdf.PdfPlugin;
import org.geometerplus.fbreader.formats.txt.TxtPlugin;
import org.geometerplus.fbreader.formats.umd.UmdPlugin;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;

public class PluginCollection {
    static {
        System.loadLibrary("NativeFormats-fly");
    }

    private native NativeFormatPlugin[] nativePlugins();

    private native void free();

    private static PluginCollection instance;

    /**
     * The list is built only on the first call; later calls return the same object and add no
     * plugins.
     */
    public static PluginCollection Instance() {
        if (instance == null) {
            instance = new PluginCollection();

            // only the native plugins for MS and rtf formats are used
            for (NativeFormatPlugin plugin : instance.nativePlugins()) {
            	// This is a case-sensitive substring test on the supported file type, so a type
            	// containing MS or rtf anywhere qualifies.
            	if(plugin.supportedFileType().indexOf("MS")!=-1|| plugin.supportedFileType().indexOf("rtf")!=-1){            	
                instance.plugins.add(plugin);
                System.err.println("native plugin: " + plugin);
            	}
            }
            // Order matters: findPlugin stops at the first plugin whose supportsFile is true, so
            // the native plugins added above take precedence over these.
            instance.plugins.add(new FB2Plugin());
            instance.plugins.add(new HtmlPlugin());
            instance.plugins.add(new TxtPlugin());
            instance.plugins.add(new UmdPlugin());
            instance.plugins.add(new PdbPlugin());
            instance.plugins.add(new ChmPlugin());
            instance.plugins.add(new PdfPlugin());
            instance.plugins.add(new OEBPlugin());
            instance.plugins.add(new DocxPlugin());
        }
        return instance;
    }

    /**
     * This initializer runs inside the constructor, so the list exists before Instance adds to it.
     */
    private final ArrayList<FormatPlugin> plugins =
            new ArrayList<FormatPlugin>();

    private PluginCollection() {
    }

    public FormatPlugin findPlugin(ZLFile file) {
        for (FormatPlugin p : plugins) {
            if (p.supportsFile(file)) {
                return p;
            }
        }
        // null when no plugin accepts the file.
        return null;
    }

    /**
     * These are stored under the Format group, with auto-detection on, language en and encoding
     * windows-1252 as defaults.
     */
    public ZLBooleanOption autoDetect = new ZLBooleanOption("Format", "AutoDetect", true);
    public ZLStringOption defaultLanguage = new ZLStringOption("Format", "DefaultLanguage", "en");
    public ZLStringOption defaultEncoding = new ZLStringOption("Format", "DefaultEncoding", "windows-1252");

    @Override
    protected void finalize() throws Throwable {
        free();
        super.finalize();
    }
}
