package org.geometerplus.fbreader.formats.chm;

import org.geometerplus.fbreader.reader.ReaderApp;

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
            									
				long startTime= System.currentTimeMillis(); 											
					if (parser.buildBookmarks(parser.bookCache.contentsRoot, parser.bookCache.tocTree)) {
			            parser.bookModel.TOCTree =parser.bookCache.tocTree;
					}
				
				// Kept under the book path, where buildBookmarks and addChapterTitles look it up.
				ReaderApp.tocTrees.put(parser.bookModel.Book.File.getPath(), parser.bookModel.TOCTree);																				
				// Installed only if the reader still shows the same book. Before openBook has set Model,
				// parser.bookModel, whose TOCTree is set above, is the model it sets.
				if (reader.Model != null && reader.Model.Book.File.getPath().equals(parser.bookModel.Book.File.getPath())) reader.Model.TOCTree=parser.bookModel.TOCTree;				
				// If anything above throws, the catch clears the flag, so later runs of either task
				// still work.
				parser.bookCache.processing = false;
				System.out.println("chm hhc 处理线程结束:"+(System.currentTimeMillis()-startTime));
            } catch (Exception e) {            	
				e.printStackTrace();
				parser.bookCache.processing = false;
			}
        }			
	}
}
