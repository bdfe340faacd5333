/*
 * Base fragment holding one PdfViewPage and the index it was placed at; subclasses override the
 * empty page-change hooks and isZoomed, and indexOfPage tells a caller whether the page is still
 * where this fragment expects it.
 */
package com.obnomex.pdf.engine;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.util.List;

public class PageFragment extends Fragment {

	protected PdfViewPage pdfPage;
	
	protected int pageIndex = -2;

	/**
	 * Not retained across configuration changes, so a recreated activity builds fresh fragments.
	 */
	public PageFragment() {
		// Do not retain this fragment
		this.setRetainInstance(false);
	}
	
	/**
	 * Returns -1 if the page is still at the stored index, otherwise -2
	 */
	public int indexOfPage(List<PdfViewPage> pages){
		int result = -2;
		if(this.pdfPage!=null){
			int index;
			for(index=0; index < pages.size(); index++){
				// Matches by identity, not equals. An index never assigned stays -2 and so never
				// yields -1.
				if(pages.get(index)==this.pdfPage)break;
			}
			if(index >= pages.size())
				index=-2;
			if(index == pageIndex && index!=-2)
				result=-1;
			return result;
		}
		return result;
	}
	
	@Override
	public void onAttach(Activity paramActivity){
		super.onAttach(paramActivity);
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	public void onPageChanged(int newPageIndex){}
	public void onPageSelected(PageFragment currentPage){}
	public void onPageDeselected(PageFragment currentPage){}
	public boolean isZoomed(){
		return false;
	}
	
	public final PdfViewPage getPdfPage() {
		return this.pdfPage;
	}
	
	@Override
	public String toString() {
		return "Fragment: " + this.pdfPage;
	}

}
