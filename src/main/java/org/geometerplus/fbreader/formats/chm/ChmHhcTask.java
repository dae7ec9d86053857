package org.geometerplus.fbreader.formats.chm;

import org.geometerplus.fbreader.app.ReaderApp;

/**
 * Builds the table of contents from the hhc source. It shares bookCache.processing with
 * ChmTocTask, so a run that starts while the flag is set does nothing.
 */
class ChmHhcTask implements Runnable
{
	final ChmBookReader parser;	
	private final ReaderApp reader;
	
	ChmHhcTask(ChmBookReader parser,ReaderApp reader)
	{
		this.parser = parser;		
		this.reader = reader;
	}
	
	public void run() {
		if (parser.bookCache.processing == true) {
           
        } else {
            parser.bookCache.processing = true;
            try {
            									
				long a_time= System.currentTimeMillis(); 											
					if (parser.resolveLink(parser.bookCache.tocSource, parser.bookCache.tocTree)) {
			            parser.bookModel.TOCTree =parser.bookCache.tocTree;
					}
				
				// The "hhc" suffix keeps this tree apart from the chapter-based one that
				// ChmTocTask stores under the bare path.
				ReaderApp.tocTrees.put(parser.bookModel.Book.File.getPath()+"hhc", parser.bookModel.TOCTree);																				
				// Installed only if the reader still shows the same book.
				if (reader.bookModel.Book.File.getPath().equals(parser.bookModel.Book.File.getPath())) reader.bookModel.TOCTree=parser.bookModel.TOCTree;				
				// Not reached if anything above throws. The flag then stays true and later runs of
				// either task do nothing.
				parser.bookCache.processing = false;
				System.out.println("chm hhc 处理线程结束:"+(System.currentTimeMillis()-a_time));
            } catch (Exception e) {            	
				e.printStackTrace();
			}
        }			
	}
}
