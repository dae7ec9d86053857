package org.geometerplus.fbreader.formats.chm;

import org.geometerplus.fbreader.reader.ReaderApp;

/**
 * Builds the table of contents from the cached chapters, under the same processing flag as
 * ChmHhcTask.
 */
class ChmTocTask implements Runnable
{
	final ChmBookReader parser;	
	private final ReaderApp reader;
	
	ChmTocTask(ChmBookReader parser,ReaderApp reader)
	{
		this.parser = parser;		
		this.reader = reader;
	}
	
	public void run() {
		if (parser.bookCache.processing == true) {
           
        } else {
            parser.bookCache.processing = true;
            try {
            									
					// The cache is cleared either way. Chapters are loaded only when the tree is
					// not loaded yet.
					if (parser.bookCache.tocTree.hasChildren()) {
						parser.clearTocCache();
					} else {
						parser.clearTocCache();
						parser.buildTocTree(parser.bookCache.entries);
					} 					
				
					parser.bookModel.TOCTree =parser.bookCache.tocTree;
				
				ReaderApp.tocTrees.put(parser.bookModel.Book.File.getPath(), parser.bookModel.TOCTree);																				
				// Installed only if the reader still shows the same book. Before openBook has set Model,
				// parser.bookModel, whose TOCTree is set above, is the model it sets.
				if (reader.Model != null && reader.Model.Book.File.getPath().equals(parser.bookModel.Book.File.getPath())) reader.Model.TOCTree=parser.bookModel.TOCTree;				
				parser.bookCache.processing = false;
				// Called after the flag is cleared, so waiters see processing false. An exception
				// above clears it and notifies in the catch.
				parser.bookCache.notifyLoaded();	
				System.out.println("chm 处理线程结束");
            } catch (Exception e) {            	
				e.printStackTrace();
				parser.bookCache.processing = false;
				parser.bookCache.notifyLoaded();
			}
        }			
	}
}
