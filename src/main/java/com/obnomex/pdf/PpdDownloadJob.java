/*
 * Describes one unit of progressive page download work for the PDF service. A job built for a
 * directory opens the document and queues a page job for each page whose thumbnail cannot yet be
 * moved into place. A page job downloads that page's zip, resuming a partial file with an HTTP
 * Range request. It then extracts the zip, including any nested zips, into the document directory
 * and moves the thumbnail. Both kinds then broadcast the page flags. Failed page jobs re-queue
 * themselves until their retries run out.
 */
package com.obnomex.pdf;

import android.content.Intent;
import android.util.Log;

import com.obnomex.p4p.AppConfig;
import com.obnomex.pdf.engine.PageInfo;
import com.obnomex.pdf.engine.PagesMap;
import com.obnomex.util.FileUtils;
import com.obnomex.util.download.DownloadManager;
import com.obnomex.util.download.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

class PpdDownloadJob implements  Comparable{

	/**
	 * The cast means that comparing with anything other than a PpdDownloadJob throws
	 * ClassCastException.
	 */
	@Override
	public int compareTo(Object o) {
		return comparePriority((PpdDownloadJob)o);
	}

	/**
	 * Two jobs are equal when service, kind, directory and page index match; the URL format and
	 * retry count are ignored, as they are in hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PpdDownloadJob other = (PpdDownloadJob) obj;
		if (!getService().equals(other.getService()))
			return false;
		if (incremental != other.incremental)
			return false;
		if (directory == null) {
			if (other.directory != null)
				return false;
		} else if (!directory.equals(other.directory))
			return false;
		if (pageIndex != other.pageIndex)
			return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + getService().hashCode();
		result = prime * result + (incremental ? 1231 : 1237);
		result = prime * result
				+ ((directory == null) ? 0 : directory.hashCode());
		result = prime * result + pageIndex;
		return result;
	}
	
	/**
	 * If true, download a single page, else queue
	 * the missing pages of the document
	 */
	boolean incremental;
	
	File directory;
	
	String urlFormat;
	int pageIndex;
	
	PagesMap document;
	final PdfPPDService service;
	
	/**
	 * Incremental
	 */
	protected PpdDownloadJob(PdfPPDService service,PpdDownloadJob source,int page){
		// Each page job starts with its own ten retries and shares the source's URL format and
		// opened document.
		this.service = service;
		this.incremental = true;
		this.directory = source.directory;
		this.urlFormat = source.urlFormat;
		this.pageIndex = page;
		this.document = source.document;
	}
	
	/**
	 * Queues the missing pages of the document in pdfDir
	 */
	protected PpdDownloadJob(PdfPPDService service,File pdfDir,String urlFormat){
		this.service = service;
		this.incremental = false;
		this.directory = pdfDir;
		this.urlFormat = urlFormat;
		// -1 sorts this job ahead of page jobs numbered 0 or higher for the same directory.
		this.pageIndex = -1;
	}
	
	private PdfPPDService getService(){
		return this.service;
	}

	/**
	 * Within one directory, lower pages come first: page 2 against page 7 gives -5. Across
	 * directories, jobs for the service's current pdfDir come first and all others tie.
	 */
	public int comparePriority(PpdDownloadJob other){
		if(this.directory.equals(other.directory)){
			return this.pageIndex-other.pageIndex;
		}else{
			boolean forTheCurrentFile = this.directory.equals(
					service.pdfDir);
			boolean forTheOtherFile = other.directory.equals(
					service.pdfDir);
			
			if(forTheCurrentFile && !forTheOtherFile)
				return -1;
			
			if(forTheOtherFile && !forTheCurrentFile)
				return 1;
			
			return 0;
		}
	}
	
	private boolean  queueMissingPages(){
		// Also stores the opened document, which every page job created below shares and which
		// broadcastResult reports.
		this.document = PdfPPDService.openDocument(directory);
		if(document != null){
			for(int i = 0; i < document.getPageCount(); i++){
				PageInfo page = document.getPage(i);
				// Pages for which moveThumbnail succeeds are skipped; every other page gets one
				// incremental job.
				if(!page.moveThumbnail()){
					PpdDownloadJob job = new PpdDownloadJob(service,this,page.getPageNumber());
					this.service.enqueueTask(job);
				}
			}
			
			return true;
		}
		// Returns false when the document cannot be opened, and nothing is queued.
		return false;
	}
	
	private boolean downloadAndExtract(){
		
		byte[] buffer = new byte[1024*128];
		int count = 0;
		
		File targetFile;
		
		try{
			targetFile = PdfPPDService.getPpdZipFile(directory, this.pageIndex);
			
			String url = String.format(this.urlFormat, this.pageIndex);
			
			InputStream httpIn = null;
			FileOutputStream fsOut = null;
			
			try {
				// Bytes already on disk from an earlier attempt; the file is opened for appending
				// so the download continues after them.
				long offset = targetFile.length();
				
				if(!targetFile.exists())
					targetFile.createNewFile();
				
				fsOut = new FileOutputStream(targetFile, true);
				
				HttpGet req = new HttpGet(url);
				req.setHeader("User-Agent",AppConfig.instance.getUserAgent());
				BasicHttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params,15000);
				HttpConnectionParams.setSoTimeout(params, 16000);
				req.setParams(params);
				
				if(offset > 0){
					if(com.obnomex.util.download.DownloadManager.verbose )
						Log.d("DlManager","Starting download with range from "+offset+" for:"+"\n"+targetFile.getParentFile().getName());
					// With 4096 bytes present the header is "bytes=4096-", which asks for the rest
					// of the file.
					String range = "bytes="+offset+"-";
					req.setHeader("Range", range);
				}else{
					if(com.obnomex.util.download.DownloadManager.verbose )
						Log.d("DlManager","Starting download for:"+"\n"+targetFile.getParentFile().getName());
				}
				final HttpClient client = DownloadTask.createHttpClient();
				HttpResponse res = client.execute(req);
				StatusLine stat = res.getStatusLine();
				if (stat.getStatusCode() >= 400) {
					throw new Exception("Bad HTTP response-" + stat.getStatusCode()
							+ " " + stat.getReasonPhrase());
				}
				if (offset > 0 && stat.getStatusCode() != 206) {
					// Range not honoured: the full body replaces the partial file.
					fsOut.close();
					fsOut = new FileOutputStream(targetFile, false);
				}

				httpIn = res.getEntity().getContent();
				// The first chunk comes from a plain read and later chunks from
				// FileUtils.readFully. The loop stops when a read returns zero or less, and it
				// pauses 5 ms after each chunk.
				count = httpIn.read(buffer);
				while(count > 0){

					fsOut.write(buffer,0,count);
					offset += count;

					count = FileUtils.readFully(httpIn, buffer);
					try {
						Thread.sleep(5);
					} catch (Exception ex) {

					}
				}
			}catch (Exception ex) {
				// A failed transfer deletes the partial file, so the retry starts from byte 0.
				// Starting at ten, the count allows at most ten attempts, since re-queueing stops
				// when it reaches 0.
				targetFile.delete();
				this.retriesLeft -= 1;
				if(this.retriesLeft > 0){
					service.enqueueTask(this);
				}
				return false;
			}finally {
				try {
					// Either stream may still be null here; the resulting exception is swallowed
					// like any close failure.
					fsOut.close();
				} catch (Exception ex) {

				}
				try {
					httpIn.close();
				} catch (Exception ex) {

				}	
			}
			
			long zipSize = 0;
			Vector<String> nestedZips = new Vector<String>(5);
			ZipFile zip = null;
			Vector<ZipFile> nestedZipInputStreams = new Vector<ZipFile>(5);
			try {
				// The first pass collects the names of nested .zip entries and totals the entry
				// sizes; the second pass writes each file entry into the directory.
				zip = new ZipFile(targetFile);
				for(Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
					ZipEntry ze = e.nextElement();
					if(!ze.isDirectory()) {
						if(ze.getName().endsWith(".zip")) 
							nestedZips.add(ze.getName());
						zipSize += ze.getSize();
					}
				}
				long total = 0;
				for(Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
					ZipEntry ze = e.nextElement();
					if(!ze.isDirectory()) {
						// entryFile rejects names that resolve outside the directory; its
						// IOException lands in the catch below and counts as a failed attempt.
						File outFile = entryFile(directory, ze.getName());
						FileOutputStream fout = new FileOutputStream(outFile);
						try {
							InputStream zin = zip.getInputStream(ze);
							count = zin.read(buffer); 
							while (count > 0) {
								fout.write(buffer,0,count);
								total += count;
								count = zin.read(buffer);
							}
						} finally {
							fout.close();
						}
					}
				}
				zip.close();
				// Without nested zips the page is finished: the downloaded zip is deleted and the
				// result is whether the thumbnail could be moved.
				if (nestedZips.isEmpty()) {
					targetFile.delete();
					return document.findPageByNumber(pageIndex).moveThumbnail();
				}
				// nested zips: extract their entries; a .zip among them is
				// unpacked into a folder named with '_' in place of '.'
				zipSize = 0;
				for (String nestedName:nestedZips){
					File f = new File(directory, nestedName);
					ZipFile z = new ZipFile(f);
					nestedZipInputStreams.add(z);
					for(Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements();) {
						ZipEntry ze = e.nextElement();
						if(!ze.isDirectory()) {
							zipSize += ze.getSize();
						}
					}
				}
				total = 0;
				for (ZipFile z : nestedZipInputStreams) {
					for(Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements();) {
						ZipEntry ze = e.nextElement();
						if(!ze.isDirectory()) {
							File outFile = entryFile(directory, ze.getName());
							FileOutputStream fout = new FileOutputStream(outFile);
							try {
								InputStream zin = z.getInputStream(ze);
								count = zin.read(buffer);
								while(count > 0){
									fout.write(buffer,0,count);
									total += count;

									count = zin.read(buffer);
								}
							} finally {
								fout.close();
							}
							if (outFile.getName().endsWith(".zip")) {
								// For example, an inner entry "media.zip" is unpacked into the
								// folder "media_zip".
								FileUtils.unzip(outFile, new File(directory, outFile.getName().replace('.', '_')), true);
							}
						}
					}
					z.close();
				}
				for (String nestedName:nestedZips){
					new File(directory, nestedName).delete();
				}
			} catch (Throwable e) {
				// zip may still be null if opening it failed; that exception is ignored. The
				// download is then deleted and retried, like a failed transfer.
				try{ zip.close(); }catch(Throwable err){}
				for (ZipFile nz : nestedZipInputStreams) {
					try{ nz.close(); }catch(Throwable err){}
				}
				try{
					targetFile.delete();
					this.retriesLeft -= 1;
					if(this.retriesLeft > 0){
						service.enqueueTask(this);
					}
				}catch(Throwable err){}
				return false;
			}
			try{
				targetFile.delete();
				return document.findPageByNumber(pageIndex).moveThumbnail();
			}catch(Throwable err){}
			return false;
		}catch(Throwable err){}
		
		// Errors outside the inner handlers, such as from getPpdZipFile or String.format, end the
		// job without a retry.
		return false;
	}
	
	/**
	 * Resolves name under dir and requires its canonical path to start with dir's canonical path
	 * plus a separator; "../x" fails this test.
	 */
	private static File entryFile(File dir, String name) throws IOException {
		File f = new File(dir, name);
		String base = dir.getCanonicalPath();
		if (!f.getCanonicalPath().startsWith(base + File.separator)) {
			throw new IOException("Zip entry outside target directory: " + name);
		}
		return f;
	}
	
	//Retry at most 10 times
	int retriesLeft = 10;
	
	/**
	 * Runs the job for its kind and broadcasts even when the job failed; an exception, including
	 * one from the broadcast, yields false.
	 */
	protected boolean execute2(){
		try{
			boolean ret = incremental ? downloadAndExtract() : queueMissingPages();
			broadcastResult();
			return ret;
		}catch(Throwable err){
			return false;
		}
	}
	
	protected void broadcastResult(){
		// The action is derived per directory, and setPackage limits delivery to this app's own
		// receivers.
		String action = PdfPPDService.getPpdAction(service.getApplicationContext(), this.directory);
		Intent data = new Intent(action);
		data.setPackage(service.getPackageName());
		
		/**
		 * Notify clients that a new page is available
		 */
		if(incremental)
			data.putExtra("ppdNewPageAvailable", pageIndex);
		// Page flags are sent only once a document has been opened; a directory job whose open
		// failed sends none.
		if(document != null)
			data.putExtra("ppdAvailablePages", document.getPageFlags());
		service.getApplicationContext().sendBroadcast(data);
	}
}
