/*
 * Represents one zip download: a directory holding a _pack_ data file and a _zdlinfo_ record of
 * pack name, zip name, hash, date and total size. Constructors either read an existing directory
 * back from that record or set up a new entry in memory only. prepareDownload later creates the
 * directory and files and writes the record. An entry in state 1 or 2 that is reopened with a
 * different name, hash or size deletes its directory and starts over with the new values. The
 * entry lazily owns one DownloadTask; releaseDownloader and onDownloadFailed drop it and reset
 * state to 0.
 */
package com.obnomex.util.download;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadZip implements com.obnomex.util.download.unzip.UnzipDownload {
	
    /**
     * Example: index 7 gives pdfZipEvent-7; getEventName passes getIndex, so an unparsable
     * directory name gives pdfZipEvent--1.
     */
    public static String eventName(int index) {
        return "pdfZipEvent-" + index;
	}
    
	private long date;
	private long totalSize;
	private long downloadedSize;
	//
	private long newSize;
	private String newHash;
	private String newName;
	private String[] newNames;
	//
	private int state;
	private String hash;
	private String zipName;
	private String[] names;
	
	File dir;
	private File packFile;
	private File infoFile;
	//
	private boolean changed = false;
	//
	private DownloadManager manager;
	
	DownloadTask downloader;
	
	DownloadZip(DownloadManager manager, File dir, String name, String hash, long size) throws IOException{
		this(manager, dir);
		// Any difference between the record and the request marks the entry changed. Example: same
		// name and hash but size 2000 against a recorded 1000 sets changed.
		changed =  (!zipName.equals(name)) || (!this.hash.equals(hash)) || (totalSize!=size);
		newSize = size;
		newHash = hash;
		newName = name;
		// States 0 and 3 keep the old directory even when changed. Only states 1 and 2 are wiped
		// and rebuilt from the request, with nothing on disk until prepareDownload.
		switch(state) {
			case 1:
			case 2:
				if(changed == true) {
					delete();
					initNew(dir.getParentFile(),dir.getName(),name,hash,size);
				}
				break;
			case 0:
			case 3:
				break;
		}
	}
	
	DownloadZip(DownloadManager manager, File dir, String names[], String hash, long size) throws IOException{
		this(manager,dir);
		// For the multi-name form, the recorded name only has to be one of the requested names.
		changed =  (!this.hash.equals(hash)) || (totalSize!=size);
		boolean found = false;
		for(int i=0;i<names.length;i++){
			if(zipName.equals(names[i])){
				found = true;
				break;
			}
		}
		changed = changed || (!found);
		newSize = size;
		newHash = hash;
		newName = null;
		newNames = names;

		switch(state){
			case 1:
			case 2:
				if(changed==true){
					delete();
					initNewMulti(dir.getParentFile(),dir.getName(),names,hash,size);
				}
			case 0:
			case 3:
				break;
		}
	}
	
	/**
	 * Throws IOException when _zdlinfo_ is missing or too short, which every caller shown treats
	 * as a broken directory and deletes.
	 */
	DownloadZip(DownloadManager manager, File dir) throws IOException{
		this.manager = manager;
		this.dir = dir;
		infoFile = new File(this.dir, "_zdlinfo_");
		readInfo();
		// The state depends only on whether the pack file named in the record exists.
		if(packFile.exists()){
			state = 0; 
		}else{
			state = 3; //only info available
		}
	}
	
	/**
	 * A new entry. Nothing is on disk until prepareDownload.
	 */
	DownloadZip(DownloadManager manager, File dir, String id, String name, String hash, long size) {
		this.manager = manager;
		initNew(dir,id,name,hash,size);
	}
	DownloadZip(DownloadManager manager, File dir, String id, String names[], String hash, long size) {
		this.manager = manager;
		initNewMulti(dir,id,names,hash,size);
	}
		
	public int getProgress(int percent){
		if (state == 0){
			percent = 0;
		}else if(state == 3){
			//total size is not know at this point
		}else{
			// Example: 50 percent with 200 of 1000 bytes downloaded gives 10. An unknown (0) total
			// size gives 0.
			downloadedSize = packFile.length();
			percent = totalSize > 0 ? (int)(percent*downloadedSize/totalSize) : 0;
		}
		return percent;
	}
	
	/**
	 * The auto flag counts only when the task is created; later calls return the same task. If a
	 * stop was requested and the directory deletes, a fresh task replaces it in state 0. If the
	 * deletion fails, the stopped task is returned.
	 */
	public ZipDownloader obtainDownloader(boolean auto) {
		if (downloader == null) {
			downloader = new DownloadTask(manager, this, auto);
		}		
		if (downloader.isStopRequested() && dir!=null){
			if(DownloadManager.deleteRecursive(dir)==true){
				state=0;
				downloader = null;
				downloader = new DownloadTask(manager, this, auto);
			}
		}
	
		return downloader;
	}
	
	void releaseDownloader() {
		// The manager is told first, while downloader still refers to the task, so the queue can
		// drop this zip and move on to the next head.
		manager.onDownloaderRemoved(downloader);
		downloader = null;
		state = 0;
	}
	
	/**
	 * Fills in fields only, and leaves date as it was; nothing touches disk.
	 */
	void initNew(File dir,String id,String name,String hash,long size){
		state = 0;
		this.dir = new File(dir, id);
		packFile = new File(this.dir, "_pack_");
		infoFile = new File(this.dir, "_zdlinfo_");
		zipName = name;
		names = null;
		this.hash = hash;
		totalSize = size;
	}
	
	void initNewMulti(File dir,String id, String names[],String hash, long size){
		state = 0;
		this.dir = new File(dir, id);
		packFile = new File(this.dir, "_pack_");
		infoFile = new File(this.dir, "_zdlinfo_");
		zipName = null;
		this.names = names;
		this.hash = hash;
		totalSize = size;
	}
	
	void readInfo() throws IOException{
		DataInputStream in = new DataInputStream( new FileInputStream(infoFile));
		try {
			// The read order must match prepareDownload: pack name, zip name, hash, date, total size.
			packFile = new File(dir, in.readUTF());
			zipName = in.readUTF();
			hash = in.readUTF();
			date = in.readLong();
			totalSize = in.readLong();
		} finally {
			in.close();
		}
	}
	
	/**
	 * Picks which of several names getUrl and the record use; it is ignored for a single-name
	 * entry or an index past the end.
	 */
	public void setUrlIndex(int i){
		if(names==null) return;
		if(i<names.length)zipName = names[i];
	}
	
	/**
	 * Rewrites the whole record on each call. writeUTF rejects null, so a multi-name entry needs
	 * setUrlIndex first to give zipName a value.
	 */
	void prepareDownload() throws IOException{
		if(!dir.exists()){
			dir.mkdir();
		}
		// Only a state-0 entry gets an empty pack file. mkdir makes one level, so the base
		// directory must already exist.
		if(state==0){
			if(!packFile.exists()){
				packFile.createNewFile();
			}
		}
		if(!infoFile.exists()){
			infoFile.createNewFile();
		}
		DataOutputStream out = new DataOutputStream( new FileOutputStream(infoFile) );
		try {
			out.writeUTF(packFile.getName());
			out.writeUTF(zipName);
			out.writeUTF(hash);
			out.writeLong(date);
			out.writeLong(totalSize);
		} finally {
			out.close();
		}
	}
	
	void setState(int state){
		this.state = state;
	}
	
	/**
	 * Aborts and unregisters any downloader before removing the directory, then applies pending
	 * new values and posts evZipDirRemoved. With no directory it does nothing and returns true.
	 */
	public boolean delete(){
		boolean result = true;
		if(dir!=null){
			if(downloader!=null) {
				downloader.abort();
				manager.onDownloaderRemoved(downloader);			
			}
			downloader = null;
			result = DownloadManager.deleteRecursive(dir);
			if(changed==true) {
				totalSize = newSize;
				hash = newHash;
				zipName = newName;
				names = newNames;
				changed = false;

			}
			com.obnomex.events.EventCenter.post("evZipDirRemoved", this);
		}
		return result;
	}
	
	/** The download failed: the next obtainDownloader starts a fresh task. */
	void onDownloadFailed() {
		downloader = null;
		state = 0;
	}

	public String getUrl() {
		return zipName;
	}

	public File[] listEntries() {
		 return dir.listFiles(new ZdlInfoFilter(this));
	}
	
	public long getDate() {
		return date;
	}

	public String getDirName(){
		return dir.getName();
	}
	
	public int getState(){
		return state;
	}
	
	public String getName(){
		return zipName;
	}
	
	/**
	 *  @return the names or null if not present
	 */
	public String[] getNames(){
		return names;
	}
	
	public long getSize(){
		return totalSize;
	}
	
	public File getPackFile() {
		return packFile;
	}
	
	public File getDir() {
		return dir;
	}

	/**
	 * Parses the directory name as a number, or as a number followed by .preview.zip. Example:
	 * 12.preview.zip gives 12; any other form gives -1.
	 */
	public int getIndex() {
		int result = -1;
		try { result = Integer.parseInt(getDirName()); }
		catch (Throwable t) {
			try {
				String dirName = getDirName();
				dirName = dirName.substring(0, dirName.length() -  ".preview.zip".length());
				result = Integer.parseInt(dirName);
				}
			catch (Throwable t2) {
				// nothing we can do
			}
		}
		return result;
	}
	
	public String getEventName(){
		return eventName(getIndex());
	}
	
}
