/*
 * Assembles an Intent that launches the reader activity named in the config for one PDF file. The
 * constructor seeds the file path, two search flags taken from config fields and a company id;
 * each setter then writes one more extra and returns the same builder, so calls chain in any order
 * and a repeated key keeps the last value. getIntent hands out the live Intent, and start launches
 * it through the stored Context.
 */
package com.obnomex.pdf;

import android.content.Context;
import android.content.Intent;

import com.obnomex.p4p.AppConstants;

import java.io.File;

public class PdfIntentBuilder{
	
	
	Intent intent;
	Context context;
	
	protected PdfIntentBuilder(PdfReaderConfig cfg, Context context, File pdf) {
		this.context = context;
		intent = new Intent(context, cfg.readerActivity);
		
		intent.putExtra("PDF_FILE_PATH", pdf.getAbsolutePath());
		// Server search follows cfg.indexEnabled and local search follows cfg.thumbnailsEnabled.
		intent.putExtra("SERVER_TEXT_SEARCH_ENABLED", cfg.indexEnabled);
		intent.putExtra("LOCAL_TEXT_SEARCH_ENABLED", cfg.thumbnailsEnabled);
		
		intent.putExtra("COMPANY_ID", AppConstants.COMPANY_ID);
	}
	
	
	public PdfIntentBuilder setTitle(String title){
		intent.putExtra("PDF_TITLE", title);
		return this;
	}
	
	
	
	public PdfIntentBuilder setPreviewMaxPages(int max){
		intent.putExtra("PDF_PREVIEW_MAX_PAGES", max);
		return this;
	}
	
	
	
	public PdfIntentBuilder disablePreview(){
		// Uses the same key as setPreviewMaxPages, so whichever of the two runs last decides the
		// value.
		intent.putExtra("PDF_PREVIEW_MAX_PAGES", -1);
		return this;
	}
	
	
	
	/**
	 * The id the reader keys bookmarks and the last read page by.
	 */
	public PdfIntentBuilder setDocumentId(int id){
		intent.putExtra("PDF_ISSUE_ID", id);
		return this;
	}
	
	
	
	public PdfIntentBuilder setHasMedia(boolean hasMedia){
		intent.putExtra("PDF_HAS_MEDIA", hasMedia);
		return this;
	}
	
	
	public PdfIntentBuilder setStartRawPageIndex(int rawPageIdx){
		intent.putExtra("PDF_START_RAW_PAGE_IDX", rawPageIdx);
		return this;
	}
	
	
	public PdfIntentBuilder setStartLogicalPageIndex(int logicalPageIdx){
		intent.putExtra("PDF_START_LOGICAL_PAGE_IDX", logicalPageIdx);
		return this;
	}
	
	
	public PdfIntentBuilder setBookmarksPrefix(String prefix){
		// A null prefix removes the extra rather than storing null, so the receiver sees the key
		// as absent.
		if(prefix == null)
			intent.removeExtra("PDF_BOOKMARKS_PREFFIX");
		else
			intent.putExtra("PDF_BOOKMARKS_PREFFIX", prefix);
		return this;
	}
	
	
	public PdfIntentBuilder setSendPageByEmail(boolean enabled){
		intent.putExtra("PDF_SEND_PAGE_BY_EMAIL", enabled);
		return this;
	}
	
	
	public PdfIntentBuilder setLandscape50Zoom(boolean is50P){
		intent.putExtra("pdfLandscape50zoom", is50P);
		return this;
	}
	
	
	public PdfIntentBuilder setPortrait50Zoom(boolean is50P){
		intent.putExtra("pdfPortrait50zoom", is50P);
		return this;
	}
	
	
	public Intent getIntent(){
		return intent;
	}
	
	
	public boolean start(){
		// Any Throwable from startActivity, such as ActivityNotFoundException, is swallowed and
		// reported as false.
		try {
			context.startActivity(intent);
			return true;
		} catch (Throwable t) {}
		return false;
	}

}
