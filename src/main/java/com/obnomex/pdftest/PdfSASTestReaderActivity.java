package com.obnomex.pdftest;

import com.obnomex.pdf.PdfReaderActivity;
import com.obnomex.pdf.SASPageFragment;
import com.obnomex.pdf.engine.PageFragment;
import com.obnomex.pdf.engine.PdfViewPage;
import com.obnomex.pdf.engine.PdfViewPageFragment;

/**
 * 
 * PDF Reader with inserted test Fragment.
 * @see SASPageFragment
 *
 */
public class PdfSASTestReaderActivity extends PdfReaderActivity {

	/**
	 * After a page of type 3 an extra page holding the last page is inserted,
	 * unless such a page is already there.
	 * 
	 */
	@Override
	protected void onPageLayout(PdfViewPageFragment page, int index,
			int[] arts, int[] types, int[] pages) {
		// && binds tighter than ||, so a page counts when its first type is 3, or when it has
		// exactly two types and the second is 3.
		if(types[0] == 3 || types.length == 2 && types[1] == 3) {
			PdfViewPage nextPage = getPage(index + 1);
			if(nextPage == null || !nextPage.isCustomPage()) {
				// The inserted page holds only the last of this page's entries; for example, pages
				// {4, 5} gives {5}.
				insertPage(index + 1, new PdfViewPage(index + 1, new int[] { pages[pages.length - 1] }, null));
				refreshPages();
			}
		}
	}
	
	/**
	 * Here we intercept Fragment creation: every page gets a test SAS Fragment.
	 */
	@Override
	protected PageFragment createFragment(int index, PdfViewPage page) {
		return new SASPageFragment(index, page, 35176, "TestSasFragment", 12167);
	}
}
