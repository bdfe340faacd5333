/*
 * Holds the reader configuration published by the builder's install, plus static helpers for
 * thumbnail sizing, per-page HTML template files and the last page read in each issue.
 */
package com.obnomex.pdf;

import android.content.Context;
import android.util.SparseArray;

import com.obnomex.p4p.App;
import com.obnomex.p4p.AppConfig;

import java.io.File;

public class PdfReaderConfig {

	protected Class<? extends PdfReaderActivity> readerActivity;
	protected Class<? extends PdfArticleViewActivity> articleActivity;
	protected Class<? extends PdfHTML5Activity> html5Activity;
	protected Class<? extends PdfIndexActivity> indexActivity;

	protected boolean thumbnailsEnabled = true;
	protected boolean indexEnabled = true;

	public static int thumbWidth = 64;
	public static int thumbHeight = 64;
	public static int cacheSize = 512;

	protected static PdfReaderConfig instance = null;
	
	private static File templateDir = null;
	private static SparseArray<File> pageFiles = new SparseArray<File>();

	/**
	 * Throws IllegalStateException until install has set instance.
	 */
	public static PdfIntentBuilder createReader(Context context,File pdfDir){
		if(instance == null)
			throw new IllegalStateException("PdfReader not initialized!");
		
		return new PdfIntentBuilder(instance,context,pdfDir);
	}

	/**
	 * Builds each File once and caches it by page number; page 3 maps to "avHtmlTemplate-3" in the
	 * app's external directory.
	 */
	public static File getTemplateFile (int page) {
		File result = pageFiles.get(page);
		if(result == null) {
			result = new File(App.getInstance().getExternalDir(),"avHtmlTemplate-"+page);

			pageFiles.put(page, result);
		}
		return result;
	}

	public static PdfReaderConfig getInstance() {
		return instance;
	}
	
	public static File getTemplateDir () {
		if(templateDir == null) {
			templateDir = new File(App.getInstance().getExternalDir(),"avHtmlTemplate");
		}
		return templateDir;
	}

	public Class<? extends PdfIndexActivity> getIndexActivity(){
		return this.indexActivity;
	}

	
	/**
	 * Stores the page only when analytics are enabled; the key is the issue id as a string, so
	 * issue 42 is stored under "42".
	 */
	public void saveLastReadPage(int issueId, int pageNumber) {
		if(AppConfig.analyticsEnabled) {
			// MODE_MULTI_PROCESS lets the reader process and the main process use the same
			// preferences file.
			App.getInstance().getSharedPreferences("pdfReaderLastReadPagePrefs", Context.MODE_MULTI_PROCESS) .edit().
			putInt(Integer.toString(issueId), pageNumber).commit();
		}
	}
	
	/**
	 * Reads regardless of the analytics flag and returns defaultVal when nothing has been stored.
	 */
	public int getLastReadPage(int issueId, int defaultVal) {
		return App.getInstance().getSharedPreferences("pdfReaderLastReadPagePrefs", Context.MODE_MULTI_PROCESS).getInt(Integer.toString(issueId),defaultVal);
	}
}
