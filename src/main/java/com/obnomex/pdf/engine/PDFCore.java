/*
 * Wraps a native PDF library behind DocumentSource. open asks the native side for a page count and
 * builds one PdfPage per page with its native size, drawPage renders a region into a caller's
 * Bitmap, and setOpen(false) releases the native file and clears the page state. The native side
 * keeps one selected page; rememberPage sets it and currentPage mirrors it so drawPage can use
 * renderSelectedPage for that page. With a PdfDocument callback, page indices are forced to 0 and
 * the requested page is passed to the callback. The methods that touch native state are
 * synchronized.
 */
package com.obnomex.pdf.engine;

import android.graphics.Bitmap;

import com.obnomex.pdf.engine.search.SearchListener;
import com.obnomex.pdf.engine.search.SearchRequest;

import java.io.File;

public class PDFCore implements DocumentSource{

	/** Native Library */
	static {
		System.loadLibrary("pdf");
	}
	
	/** Doc id */
	public static int docId;
	
	private long nativeContext;
	private String path;
	private File file;
	private int pageCount;
	private PdfPage[] pages;
	/**
	 * -1 means no page is selected natively; it matches no real index, so drawPage then always
	 * uses renderPage.
	 */
	private int currentPage = -1;
	private int cacheSize = 16;
	private PdfDocument callback = null;
	private static boolean loaded = false;
	private File directory;
	private String name;
	
	static {docId = -1;
	}
	
	
	public PDFCore(PdfDocument doc, File file, int cacheSize) {
		this.file = file;
		this.path = this.file.getAbsolutePath();
		directory = this.file.getParentFile();
		// The name is the parent directory's name plus .pdf, e.g. a file in directory 123 gives
		// 123.pdf; this constructor leaves docId untouched.
		name = directory.getName() + ".pdf";
		this.cacheSize = cacheSize;
		this.callback = doc;
	}
	
	/**
	 * Creates a new {@link PDFCore} instance
	 */
	public PDFCore(String path, int cacheSize) {
		this.path = path;
		file = new File(path);
		directory = file.getParentFile();
		name = directory.getName();
		// The directory name is cut at its first dot unless the dot is the first character, e.g.
		// 42.v2 gives docId 42 and name 42.pdf; a non-numeric name leaves docId unchanged. docId
		// is static, so the last instance built this way sets it for all.
		if(name.indexOf('.')>0){
			name = name.substring(0,name.indexOf('.'));
		}try{
			docId = Integer.parseInt(name);
		} catch (Throwable t) {
		}
		name += ".pdf";
		this.cacheSize = cacheSize;
	}
	
	final native long createOpCallback();
	final native void destroyOpCallback(long nativeContext);
	private native int openFile(String path, int cacheSize);
	
	private native void releaseFile();
	private native int getPageHeight(int pageIndex);
	private native int getPageWidth(int pageIndex);
	
	private native boolean renderPage(int pageIndex, Bitmap bitmap, int w, int h, int xo, int yo, int width, int height, long callbackContext);
	private native boolean renderSelectedPage(Bitmap bitmap, int w, int h, int xo, int yo, int width, int height, long callbackContext);
	private native void selectPage(int pageIndex);
	
	@Override
	public SearchRequest search(String query, SearchListener listener) {
		return null;
	}
	@Override
	public synchronized void rememberPage(int mParent){
		if(hasCallback()){
			callback.rememberPage(mParent);
			// With a callback the native side always selects page 0, matching drawPage forcing
			// index 0.
			mParent = 0;
		}
		// Skips the native call when that page is already selected.
		if(currentPage!=mParent){
			selectPage(mParent);
			this.currentPage = mParent;
		}
	}
	
	@Override
	public synchronized void setOpen(boolean open) {
		if(!open){
			releaseFile();
			pages=null;
			// After closing, getPage returns null and open must run again before drawing.
			pageCount=-1;
			currentPage=-1;
		}
	}
	
	public boolean hasCallback(){
		return (callback!=null);
	}
	

	@Override
	public synchronized boolean drawPage(int pageIndex, Bitmap bmp, int w, int h, int xo, int yo, int width, int height) {
		if(hasCallback())
			pageIndex = 0;
		
		// A native op callback is created per draw and destroyed once the render returns.
		CoreOpCallback callback = new CoreOpCallback(this);
		
		boolean result = false;
		if(pageIndex == currentPage){
			result = renderSelectedPage(bmp, w, h, xo, yo, width, height, callback.handle);
		}
		else{
			result = renderPage(pageIndex, bmp, w, h, xo, yo, width, height, callback.handle);
		}
		callback.destroy();
		return result;
	}
	
	@Override
	public PdfPage getPage(int index){
		// Reads pages once into a local so a concurrent setOpen(false) can't null it between the
		// check and the index; the index itself isn't range checked.
		PdfPage[] current = pages;
		return (current==null)?null:current[index];
	}
	
	@Override
	public String getPath() {
		return this.path;
	}

	@Override
	public synchronized boolean open() {
		try {
			this.pageCount = openFile(this.path, cacheSize);
			// openFile returns the page count; zero or less counts as failure and no pages are
			// built.
			if(this.pageCount>0){
				this.pages = new PdfPage[this.pageCount];
				for(int i=0; i<this.pageCount; i++){
					pages[i] = new PdfPage(this, i, getPageWidth(i), getPageHeight(i));
				}
				return true;
			}
			return false;
			
		} catch (Throwable t) {
			return false;
		}
		
	}

	@Override
	public int getPageCount() {
		
		return this.pageCount;
		
	}

	@Override
	public PdfPage[] getPages() {
		
		return this.pages;
		
	}
	
	/**
	 * Returns the directory containing the document.
	 */
	@Override
	public File getFile() {
		// Returns the parent directory rather than the PDF file itself.
		return this.directory;
	}
	
	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public void cancel() {
		
	}
	
}
