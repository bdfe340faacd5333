/*
 * Tracks zip downloads kept in one directory per zip under a .zips folder, through one
 * process-wide instance that init replaces. The manager holds a queue of DownloadZip entries
 * sorted by date. Whenever the head of the queue changes, it obtains that entry's downloader in
 * automatic mode and calls isFinished on it. openZip resolves a directory name to the active zip,
 * a queued entry, an entry rebuilt from disk or a new one. setActiveZip swaps the foreground zip
 * and starts the previous one's downloader. Queue changes go through synchronized methods.
 */
package com.obnomex.util.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

	/**
	 * When true, init logs its steps and its load failure.
	 */
	public static boolean verbose = true;
	
	static ExecutorService executor = Executors.newSingleThreadExecutor();
	
	private static DownloadManager instance = null;
	/*
		0 - o.k	
		1 - not installed not corrupted
		2 - not installed corrupted
		3 - only info
		4 - file removed from dir
	*/
			
	private Context context;
	private ConnectivityManager connectivity;
	private File baseDir;
	/**
	 * Created by loadZips; null before the first load and again after a failed one, which lets the
	 * next openZip retry the load.
	 */
	private LinkedList<DownloadZip> zips;
	/**
	 * Set by setActiveZip; openZip returns it before searching the queue when its directory name
	 * matches.
	 */
	private DownloadZip activeZip = null;
	
	/**
	 * Linear search by directory name; reached only after loadZips has made the list non-null.
	 */
	private DownloadZip findZip(String dirName){
		for ( Iterator<DownloadZip> it = zips.iterator(); it.hasNext(); ) {
			DownloadZip z = it.next();
			if(z.getDirName().equals(dirName))return z;
		}
		return null;
	}

	/**
	 * Initializes the download manager.
	 * 
	 * @param context
	 *            the context
	 * @param baseDirPath
	 *            directory under which the zips are downloaded
	 */
	public static void init(Context context, File baseDirPath) {
		if (context == null) throw new IllegalArgumentException(
				"DlManager.init(...): context MAY NOT be null");
		
		if (baseDirPath == null)  {
			throw new IllegalArgumentException("DlManager.init(...): baseDirPath MAY NOT be null");
		}
		

		DownloadManager dm;

		if (verbose) Log.i("DlManager", "init(...)");
		// An earlier instance is shut down and dropped before the new one is built.
		if (instance != null) {
			if (verbose) Log.i("DlManager", "clear old instance");
			instance.shutdown();
			instance = null;
			System.gc();
		}
		
		dm = new DownloadManager();
		dm.context = context;
		dm.connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		dm.baseDir = new File(baseDirPath, ".zips");
		// loadZips returns true on failure, so the message is logged only then; the instance is
		// stored either way, and openZip retries the load.
		if (dm.loadZips()) if (verbose) Log.e("DlManager", "Failed to initialize at start, will try later");
		instance = dm;
	}
	
	/**
	 * Children go first because File.delete fails on a non-empty directory. The result reports
	 * only whether the top directory went, and is false when the argument is not an existing
	 * directory or anything throws.
	 */
	public static boolean deleteRecursive(File file){
		boolean result = false;
		try{
			if ( file.exists () && file.isDirectory() ) {
				File[] files = file.listFiles();
				if (files != null) {
					for ( int i = 0; i < files.length; i++ ) {
						File childFile = files[i];
						if ( childFile.isDirectory() )
							deleteRecursive(childFile);
						else childFile.delete();
					}
				}
				result = file.delete();
			}
		}catch (Throwable ex) { result = false; }
		return result;
	}

	/**
	 * Returns the initialized download manager.
	 */
	public static DownloadManager getInstance() {
		return instance;
	}
	
	static boolean isStorageMounted(){
        String state = Environment.getExternalStorageState();
        boolean result = false;
        if (state.equals(Environment.MEDIA_MOUNTED))result = true;
		return result;
	}
	
	/**
	 * Returns true on failure, not success. The scan runs once: a non-null list means it has
	 * already loaded, and the method returns false without touching disk.
	 */
	private synchronized boolean loadZips() {
		boolean result = false;
		if(zips!=null)result = false;
		else{
			zips = new LinkedList<DownloadZip>();
			if(!baseDir.exists()){
				baseDir.mkdirs();
			}
			try{
				File entries[] = baseDir.listFiles();
				// If listFiles returns null, the loop's exception lands in the outer catch, which
				// resets the list to null and reports failure.
				for (int i=0;i<entries.length;i++){
					if(entries[i].isDirectory()==true){
						try{
							DownloadZip entry = new DownloadZip(this, entries[i]);
							// Only entries in state 2 join the queue; a directory whose info
							// record cannot be read is deleted.
							if((entry.getState()==2)){
								zips.add(entry);
							}
						}catch(Exception ex){
							deleteRecursive(entries[i]);
						}
					}
				}
				// Oldest date first, so the head is the entry with the smallest date.
				Collections.sort(zips, new ZipDateComparator(this) );
				if (zips.size() > 0) zips.getFirst().obtainDownloader(true).isFinished(); 
				result = false;		
			}catch(Exception ex){
				zips = null;
				result = true;
			}
		}
		return result;
	}

	/**
	 * Before adding, the head is dropped unless its state is 1 or 3, and the new head gets a
	 * downloader. Returns the zip's queue position: its existing index if already queued,
	 * otherwise the tail index it was added at. Example: on an empty queue the zip is added and 0
	 * is returned.
	 */
	synchronized int registerZip(DownloadZip zip) {
		if (zips.size() > 0){
			if((zips.getFirst().getState()!=1)){
				if(zips.getFirst().getState()!=3){
					zips.removeFirst();
					//
					if (!zips.isEmpty()){
						zips.getFirst().obtainDownloader(true).isFinished();
					}
				}
			}	
		}
		int index = zips.size();		
		if (index > 0 && zips.contains(zip))index = zips.indexOf(zip);
		else zips.add(zip);
		return index;
	}
	
	/**
	 * Returns the first match: null if loading fails, then the active zip, then a queued entry,
	 * then an entry rebuilt from an existing directory, otherwise a new entry with nothing on disk
	 * yet.
	 */
	public DownloadZip openZip(String directory, String fileName, String hash, long totalSize){
		DownloadZip result;
		if(loadZips()){
			result = null;
		}else if(activeZip!=null&&(activeZip.getDirName().equals(directory))){
			result = activeZip;
		}else{
			result = findZip(directory);
			if (result == null) {
				File dir = new File(baseDir, directory);
				if (dir.exists()) {
					try {
						return new DownloadZip(this, dir, fileName, hash, totalSize);
					} catch (IllegalStateException ex){
						return null;
					} catch(Exception ex)  {
						deleteRecursive(dir);
					}
				}
				try {
					result = new DownloadZip(this, baseDir, directory, fileName, hash, totalSize);
				} catch (Exception ex) { 
					result = null;
				} 
			}
		}
		return result;
	}
	
	/**
	 * Same lookup as the single-name openZip, for a zip that can be fetched under several names.
	 */
	public DownloadZip openZip(String directory, String[] fileNames, String hash, long totalSize){
		DownloadZip result;
		if(loadZips()){
			result = null;
		}else if(activeZip!=null&&(activeZip.getDirName().equals(directory))){
			result = activeZip;
		}else{
			result = findZip(directory);
			if (result == null) {
				File dir = new File(baseDir, directory);
				if (dir.exists()) {
					try {
						return new DownloadZip(this, dir, fileNames, hash, totalSize);
					} catch (IllegalStateException ex){
						return null;
					} catch(Exception ex)  {
						deleteRecursive(dir);
					}
				}
				try {
					result = new DownloadZip(this, baseDir, directory, fileNames, hash, totalSize);
				} catch(Exception ex) { 
					result = null;
				} 
			}
		}
		return result;
	}
	
	/**
	 * Builds fresh entries from disk on each call, apart from the queue. Unreadable directories
	 * are deleted, and a wider failure returns whatever was collected so far.
	 */
	public Vector<DownloadZip>listZips(){
		Vector<DownloadZip> entries = new Vector<DownloadZip>();
		try{
			File files[] = baseDir.listFiles();
			for (int i=0;i<files.length;i++) {
				if (files[i].isDirectory() == true) {
					try {
						entries.add(new DownloadZip(this, files[i]));
					} catch (Exception ex) {
						deleteRecursive(files[i]);
					}
				}
			}
		}catch(Throwable t){}


		return entries;
	}
	
	/**
	 * Removes the zip of a downloader that went away, then obtains the next head's downloader in
	 * automatic mode.
	 */
	synchronized void onDownloaderRemoved(ZipDownloader downloader) {
		zips.remove(downloader.getZip());
		if (zips.size() > 0) zips.getFirst().obtainDownloader(true).isFinished();
	}
	
	public void shutdown() {
	}
	
	/**
	 * True only with an active network that reports itself both available and connected.
	 */
	boolean isNetworkAvailable() {
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		
		if (info == null) {
			return false;
		}
		if (!info.isAvailable()) {
			return false;
		}
		if (!info.isConnected()) {
			return false;
		}
		return true;
	}

	/**
	 * The previous active zip's downloader is obtained in manual mode and started before the new
	 * zip replaces it. Passing null starts the old one and clears the field.
	 */
	public void setActiveZip(DownloadZip dlZip) {
		if(activeZip!=null){
			 ZipDownloader dl = activeZip.obtainDownloader(false);
			 dl.start();
		}
		activeZip = dlZip;
	}
}
