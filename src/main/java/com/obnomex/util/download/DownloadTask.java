/*
 * Downloads a zip pack on an AsyncTask background thread, then unpacks it and any zips nested
 * inside it into the download's directory. The transfer resumes from the bytes already on disk
 * with HTTP Range requests and retries dropped connections. isFinished starts the task, either
 * after registering it with the manager or directly, and onPostExecute turns runDownload's result
 * code into listener callbacks, events and the manager's removal call. Progress lives in one field
 * on a 0–1000 scale: the transfer fills 0–900 and extraction fills the rest.
 */
package com.obnomex.util.download;

import android.os.AsyncTask;
import android.util.Log;

import com.obnomex.events.EventManager;
import com.obnomex.p4p.AppConfig;
import com.obnomex.p4p.UserSession;
import com.obnomex.util.FileUtil;
import com.obnomex.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Implements ZipDownloader, so the manager and UI drive it through isFinished, abort, the listener
 * methods and getZip.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Integer> implements
		ZipDownloader {

	/**
	 * Set by abort and cleared by start; the background loop polls it together with isCancelled
	 * between chunks.
	 */
	private boolean stopRequested = false;
	private DownloadZip download;
	/**
	 * Picks the start path in isFinished: true registers the zip with the manager first, false
	 * starts at once and marks the zip active.
	 */
	private boolean queued = true;
	private DownloadManager manager;
	/**
	 * Weak keys let a listener drop out once nothing else references it; every use locks the map
	 * itself.
	 */
	private WeakHashMap<ZipProgressListener, Void> progressListeners = new WeakHashMap<ZipProgressListener, Void>();
	private WeakHashMap<ZipDownloaderListener, Void> completionListeners = new WeakHashMap<ZipDownloaderListener, Void>();
	/**
	 * totalLength, startTime and startLength feed only the size and duration log line in
	 * onDownloadFinished.
	 */
	private long totalLength;
	private long startTime;
	private long startLength;
	/**
	 * Written on the background thread and read on the UI thread by every listener callback; the
	 * scale is 0–1000.
	 */
	private int progress;
	/**
	 * Single strongly referenced listener, notified before the weak set in each callback.
	 */
	private ZipProgressListener progressListener;
	
	/**
	 * Maps the progress of the nested zips onto the last part (950 - 1000) of the range.
	 */
	private int toPercent(long currentSize, long totalSize) {
		// Example: 500 of 1000 bytes gives 25 + 950 = 975. totalSize must be nonzero, since
		// integer division by zero throws ArithmeticException.
		return (int) (50L * currentSize / totalSize + (900L + 50L));
	}
	
	/**
	 * While the main file is incomplete, its bytes map to 0–900. Once writtenMainZip reaches
	 * mainZipSize, extracted bytes map to 900–1000, or only to 900–950 when nested zips follow and
	 * toPercent covers the last 50. Example: 450 of 1000 main bytes gives 405; with nested zips,
	 * 300 of 1200 extracted bytes gives 900 + 12 = 912.
	 */
	private int toProgressRange(long writtenMainZip, long mainZipSize, long writtenSongs, long totalSize, boolean containsZipzip) {
		if (writtenMainZip < mainZipSize)
			// Deel eerste 90% af voor eerste resultaat
			return  (int)((900*writtenMainZip) / mainZipSize)  ; 
		else
		{
			//Tot 100% voor alle sub zip files
			return 900 + (int)((((containsZipzip ? 50 : 100)* writtenSongs / totalSize)));
		}
		
	}
  
	/**
	 * Resolves a zip entry name against the download directory and throws IOException when the
	 * canonical result lies outside it, as with a name like "../x"; the directory itself is
	 * allowed. Every extraction write and nested zip lookup goes through here.
	 */
	private File unpackTarget(String name) throws IOException {
		String basePath = new File(download.getDir(), "").getCanonicalPath();
		File file = new File(download.getDir(), name);
		String path = file.getCanonicalPath();
		// Appending the separator stops a sibling such as "dir2" from passing a prefix check
		// against "dir".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!path.equals(basePath) && !path.startsWith(prefix))
			throw new IOException("Zip entry outside of unpack directory: " + name);
		return file;
	}

	DownloadTask(DownloadManager manager, DownloadZip download, boolean queued) {
		this.manager = manager;
		this.download = download;
		this.queued = queued;
		// Seeds progress so onPreExecute has a value to report before any bytes move.
		progress = download.getProgress(900);
	}
	
	private HttpGet createRequest(String url) {
		HttpGet request = new HttpGet(url);
		request.setHeader("User-Agent", AppConfig.instance.getUserAgent());
		BasicHttpParams httpParameters = new BasicHttpParams();
		// 15 s to connect and 16 s of read inactivity before a socket timeout, with a 64 KB socket
		// buffer; both the first requests and the retry requests are built here.
		int timeoutConnection = 15000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		int timeoutSocket = 16000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpConnectionParams.setSocketBufferSize(httpParameters, 65536);
		request.setParams(httpParameters);
		return request;
	}
	
	
	/**
	 * Every request in this class gets a new client from here.
	 */
	public static HttpClient createHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		client.getCredentialsProvider().setCredentials(
	            new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM),
	            new UsernamePasswordCredentials(AppConfig.instance.loginUrl, AppConfig.instance.registerUrl));
		return client;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return runDownload(params);
	}
	
	/**
	 * Returns 3 when the pack was extracted, 1 when cancelled, -3 when storage is unmounted, -2
	 * when the network is down and -1 for other failures. A file already as long as the known size
	 * skips the transfer and goes straight to extraction.
	 */
	protected Integer runDownload(Void... params) {
		int result = -1;
		int bufferSize = 131072;
		byte[] buffer = new byte[bufferSize];
		int read = 0;
		File dest = download.getPackFile();
		// Bytes already on disk from an earlier run become the resume offset.
		long start = dest.length();
		startLength = start;
		startTime = System.currentTimeMillis();

		boolean retry = false;
		long totalSize = download.getSize();
		// With no known size the offset cannot be checked, so the file is fetched from the
		// beginning.
		if (totalSize == 0)
			start = 0;
		// Publish step of 0.5% of the size, for example 100,000 bytes for a 20,000,000-byte pack.
		// It is computed before an unknown size is filled in, so in that case it is 0 and only the
		// 333 ms throttle limits publishing.
		long updateStep = totalSize * 5 / 1000;
		int CONNECTION_WAITTIME = 2000;
		int zeroProgressRetryCount = 0;

		if (totalSize == 0
				|| (start < totalSize // Nog niet compleet gedownload..
				)) {
			InputStream is = null;
			FileOutputStream fos = null;
			// Tries each alternative URL in turn, switching the download's current URL by index,
			// until one yields a content stream; without a name list the single URL is tried once.
			String urls[] = download.getNames();
			int tries = 0;
			if (urls == null) {
				urls = new String[1];
				urls[0] = download.getUrl();
			}

			try {
				do {
					try {
						download.setUrlIndex(tries);
						download.prepareDownload();
						if (!dest.exists())
							dest.createNewFile();
						HttpGet request = createRequest(download.getUrl());
						if (start > 0) {
							if (manager.verbose)
								Log.d("DlManager", "Starting download with range from "
										+ start + " for:\n" + dest.getParentFile().getName());
							request.setHeader("Range", "bytes=" + start + "-");
						} else {
							if (manager.verbose)
								Log.d("DlManager", "Starting download for:\n"+dest.getParentFile().getName());
						}
						HttpResponse response = createHttpClient().execute(request);
						StatusLine status = response.getStatusLine();
						if (status.getStatusCode() >= 400)
							throw new Exception("Bad HTTP response-"+status.getStatusCode() +" "+status.getReasonPhrase());
						// A status other than 206 means the server ignored the range and is
						// sending the whole body, so the offset is dropped and the output file
						// below is opened for overwrite instead of append.
						if (start > 0 && status.getStatusCode() != 206)
							start = 0;
						HttpEntity entity = response.getEntity();
						if (totalSize == 0)
							totalSize = entity.getContentLength();
						// A negative content length means unknown; the 10 MB guess only scales
						// progress.
						if (totalSize < 0)
							totalSize = 10 * 1024 * 1024l; // Assume 10MB if really
															// no length is known

						if (manager.verbose)
							Log.d("DlManager", "ResponseStatus:" + status.toString()+" for:\n"+dest.getParentFile().getName());
						is = entity.getContent();
					} catch (Throwable ex) {
						Log.e("DlManager", "Error in URL selecting loop(" + tries+")", ex);
					}
					++tries;
				} while (is == null && tries < urls.length);

				// No URL produced a stream: -2 if the network is down, otherwise -1.
				if (is == null) {
					if (!manager.isNetworkAvailable())
						return -2;
					return -1;
				}

				progress = toProgressRange(start, totalSize,0,1,false);
				publishProgress(progress);
				
				long lastPublishTime = System.currentTimeMillis();
				EventManager.post(download.getEventName(),download);
	
				
				// Append mode is used exactly when resuming with an accepted range.
				fos = new FileOutputStream(dest, start > 0);
				long processed = 0, written = 0;
				long lastRangeStart = 0;

				do {
					retry = false;
					try {
						// processed counts absolute bytes in the file, while written counts bytes
						// since the last publish.
						processed = start;

						if (manager.verbose)
							Log.d("DlManager",
									"Start dl-loop with startRange:"
											+ lastRangeStart + " fileRange: "
											+ start);

						lastRangeStart = start;
						read = is.read(buffer);
						while (read > 0) {
							fos.write(buffer, 0, read);
							processed += read;
							written += read;
							// Publishing needs both the byte step and 333 ms since the last
							// publish; written resets only when a publish happens.
							if (written > updateStep
									|| processed == totalSize) {

								if ((System.currentTimeMillis() - lastPublishTime) > 333) {
									lastPublishTime = System.currentTimeMillis();
									progress = toProgressRange(processed, totalSize,0,1,false);
									publishProgress(progress);  
									written = 0;
								}
							}

							try {
								Thread.sleep(5);
							} catch (Exception ex) {
							}

							lastRangeStart = start;

							// The throw lands in the catch below, which rethrows on cancellation
							// so the outer handler returns 1.
							if (isCancelled() || isStopRequested())
								throw new Exception();

							read = FileUtils.readFully(is, buffer);
						}
					} catch (Throwable e) {
						Throwable error = e;

						if (isCancelled() || isStopRequested())
							throw new Exception();

						// A dropped connection is retried when it delivered more than one 128 KB
						// buffer since its range start, which also resets the counter. Otherwise
						// it gets at most three further tries in a row without such progress, and
						// the fourth such failure is rethrown. Example: a drop after 300 KB always
						// retries, while four consecutive drops after 50 KB each end the download.
						retry = (processed - lastRangeStart) > bufferSize;
						if (retry)
							zeroProgressRetryCount = 0;
						else {
							if (zeroProgressRetryCount < 3) {
								zeroProgressRetryCount += 1;
								retry = true;
							}
						}
						if (manager.verbose)
							Log.e("DlManager", "Ex in dl-loop; retry="
									+ retry
									+ " zeroProgressRetryCount="
									+ zeroProgressRetryCount, e);

						// The broken stream is closed and cleared so it is not reused.
						try {
							is.close();
						} catch (Exception ex) {
						}
						is = null;

						if (!retry)
							throw error;
					}
					if (retry) {
						boolean netChanged = UserSession.checkNetwork(); 
						long time = System.currentTimeMillis();
						// Wait up to two minutes for the network to come back
						while (!netChanged && System.currentTimeMillis() - time < 120000) {
							if (manager.verbose)
								Log.d("DlManager", "No network..");
							
					        try {
								Thread.sleep(CONNECTION_WAITTIME);
							} catch (Throwable ign) { }
					        
					        netChanged = UserSession.checkNetwork();
						} try {
							Thread.sleep(CONNECTION_WAITTIME);
						} catch (Throwable ign) { }
						HttpResponse response = null;
						StatusLine status = null;
						// Reconnects with a range starting at processed until a status line comes
						// back, within the same two-minute window measured from before the network
						// wait.
						do {
							try {
								HttpGet request = createRequest(download
										.getUrl());
								if (manager.verbose)
									Log.d("DlManager",
											"Retry download after "
													+ ((processed - lastRangeStart)
															/ bufferSize)
													+ " min parts downloaded at last try, range: "
													+ processed+" for:\n" +dest.getParentFile().getName()+"");
								request.setHeader("Range", "bytes="
										+ processed + "-");
								response = createHttpClient().execute(request);
								status = response
										.getStatusLine();
							} catch (Throwable ex) {
								if (manager.verbose)
									Log.e("DlManager",
											"Error reconnecting; time reconnecting="
											+(System.currentTimeMillis()-time)
											, ex);
							}
						} while (status == null && System.currentTimeMillis() - time < 120000);
						if (status.getStatusCode() >= 400)
							throw new Exception(
									"Bad HTTP response-"
											+ status.getStatusCode()
											+ " "
											+ status.getReasonPhrase());
						// Without 206 the server restarts from byte 0, so the file is truncated
						// and the count reset to match the body.
						if (status.getStatusCode() != 206) {
							fos.getChannel().truncate(0);
							processed = 0;
						}
						HttpEntity entity = response.getEntity();
						if (manager.verbose)
							Log.d("DlManager", "Retry status:"
									+ status.toString()+" for:\n" +dest.getParentFile().getName());
						is = entity.getContent();
						lastRangeStart = start;
						// start becomes the resume point; the next pass of the loop resets
						// processed and lastRangeStart from it.
						start = processed;
					}

				} while (retry);

				// Final byte count, used only by the log in onDownloadFinished.
				totalLength = processed;
			} catch (Throwable e) {
				if (manager.verbose)
					Log.e("DlManager", "Error downloading zip", e);
				// Every transfer failure or cancellation is reported to the download record before
				// the code is chosen; cancellation is checked before storage, and storage before
				// network.
				download.onDownloadFailed();
				if (isCancelled())
					return 1;
				if (!manager.isStorageMounted())
					return -3;
				if (!manager.isNetworkAvailable())
					return -2;
				return -1;
			} finally {
				try {
					// fos or is may still be null here; the resulting exceptions are swallowed
					// along with close errors.
					fos.close();
				} catch (Exception ex) {
				}
				try {
					is.close();
				} catch (Exception ex) {
				}
			}
		}

		// Extract main zip
		long totalSize2 = 0, writtenSongs = 0;
		long lastPublishTime = 0;
		Vector<String> songList = new Vector<String>(5);
		ZipFile zip = null;
		Vector<ZipFile> songZips = null;
		try {
			// The first pass creates directories, collects the names of nested .zip entries and
			// sums uncompressed sizes for progress; the second pass writes the files.
			zip = new ZipFile(dest);
			// Count total uncompressed size
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries
					.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory()) {
					File _dir = unpackTarget(entry.getName());
					if (!_dir.isDirectory())
						_dir.mkdirs();
				} else {
					if (entry.getName().endsWith(".zip"))
						songList.add(entry.getName());
					totalSize2 += entry.getSize();
				}
			}
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries
					.hasMoreElements() && !isCancelled();) {
				ZipEntry entry = entries.nextElement();
				if (!entry.isDirectory()) {
					File file = unpackTarget(entry.getName());
					if (!file.getParentFile().isDirectory())
						file.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(file);
					InputStream is = null;
					try {
						is = zip.getInputStream(entry);
						read = is.read(buffer);
						while (read > 0 && !isCancelled()) {
							fos.write(buffer, 0, read);
							writtenSongs += read;
							// Passing 1 and 1 selects the extraction band of toProgressRange.
							progress = toProgressRange(1,1,writtenSongs, totalSize2,!songList.isEmpty());
							// Publishes at most every 100 ms; lastPublishTime starts at 0, so the
							// first chunk always publishes.
							if ((System.currentTimeMillis() - lastPublishTime) > 100) {
								publishProgress(progress);
								lastPublishTime = System.currentTimeMillis();
							}
							read = is.read(buffer);
						}
					} finally {
						try {
							fos.close();
						} finally {
							if (is != null)
								is.close();
						}
					}
				}
			}
			zip.close();
			// With no nested zips, a complete extraction deletes the pack file and gives 3, while
			// a cancelled run keeps the file and gives 1.
			if (songList.isEmpty()) {
				if (!isCancelled()) {
					dest.delete();
					result = 3;
				} else
					result = 1;
			} else {
				// The nested zips were written out by the first pass, so they are opened from disk
				// and their sizes summed, which restarts the 950–1000 band at 0.
				songZips = new Vector<ZipFile>(5);
				totalSize2 = 0;
				for (Iterator<String> it = songList.iterator(); it
						.hasNext();) {
					File songFile = unpackTarget(it.next());
					ZipFile songZip = new ZipFile(songFile);
					songZips.add(songZip);
					for (Enumeration<? extends ZipEntry> entries = songZip
							.entries(); entries.hasMoreElements();) {
						ZipEntry entry = entries.nextElement();
						if (entry.isDirectory()) {
							File _dir = unpackTarget(entry
									.getName());
							if (!_dir.isDirectory())
								_dir.mkdirs();
						} else {
							totalSize2 += entry.getSize();
						}
					}
				}
				writtenSongs = 0;
				for (Iterator<ZipFile> zipIt = songZips.iterator(); zipIt
						.hasNext();) {
					ZipFile songZip = zipIt.next();
					for (Enumeration<? extends ZipEntry> entries = songZip
							.entries(); entries.hasMoreElements()
							&& !isCancelled();) {
						ZipEntry entry = entries.nextElement();
						if (!entry.isDirectory()) {
							File file = unpackTarget(entry
									.getName());
							if (!file.getParentFile().isDirectory())
								file.getParentFile().mkdirs();
							FileOutputStream fos = new FileOutputStream(
									file);
							InputStream is = null;
							try {
								is = songZip.getInputStream(entry);
								read = is.read(buffer);
								while (read > 0 && !isCancelled()) {
									fos.write(buffer, 0, read);
									writtenSongs += read;
									progress = toPercent(writtenSongs, totalSize2);
									if ((System.currentTimeMillis() - lastPublishTime) > 100) {
										publishProgress(progress);
										lastPublishTime = System.currentTimeMillis();
									}
									read = is.read(buffer);
								}
							} finally {
								try {
									fos.close();
								} finally {
									if (is != null)
										is.close();
								}
							}
							// A zip found inside a nested zip is extracted again into a sibling
							// folder named with dots replaced by underscores, for example "a.zip"
							// into "a_zip".
							if (file.getName().endsWith(".zip"))
								FileUtils.unzip(file, new File(download
										.getDir(), file.getName().replace('.',
										'_')), true);
						}
					}
					songZip.close();
				}
				// The nested zip files are removed once their contents are out.
				for (Iterator<String> it = songList.iterator(); it
						.hasNext();) {
					File songFile = unpackTarget(it.next());
					songFile.delete();
				}
				if (!isCancelled()) {
					dest.delete();
					result = 3;
				} else
					result = 1;
			}
		} catch (Throwable t) {
			// On an extraction failure, open zips are closed quietly. Cancellation then gives 1
			// and an unmounted card gives -3; any other error deletes the pack's whole parent
			// directory and gives -1.
			try {
				if (zip != null)
					zip.close();
			} catch (Throwable t3) {
			}
			if (songZips != null)
				for (ZipFile songZip : songZips)
					try {
						songZip.close();
					} catch (Throwable t3) {
					}
			if (isCancelled())
				result = 1;
			else if (!manager.isStorageMounted()) {
				if (manager.verbose)
					Log.e("DlManager", "Error unpacking zip ( SDCARD problem )", t);
				result = -3;
			} else {
				if (manager.verbose)
					Log.e("DlManager", "Error unpacking zip", t);
				try {
					manager.deleteRecursive(dest.getParentFile());
				} catch (Throwable t2) {
				}
				result = -1;
			}
		}
		return result;
	}

	@Override
	public void addListener(ZipDownloaderListener listener) {
		// Null listeners are ignored, and a listener added twice is kept once.
		if (listener != null)
			synchronized (completionListeners) {
				completionListeners.put(listener, null);
			}
	}
	
	@Override
	public synchronized void setProgressListener(ZipProgressListener listener) {
		this.progressListener = listener;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// AsyncTask calls this on the UI thread only for a task that was not cancelled; a
		// cancelled task goes to onCancelled instead.
		onDownloadFinished(result);
	}
	
	/**
	 * Negative codes go to listeners through onProgress with the code itself. Other results set
	 * download state 3, report final progress out of 1000, notify completion listeners and post
	 * the ready event. The manager is told to drop this task in both cases.
	 */
	protected void onDownloadFinished(Integer result) {
		long size = totalLength - startLength;
		long duration = System.currentTimeMillis() - startTime;
		Log.i("DlManager", FileUtil.formatSize(size) + " downloaded("
				+ (result < 0 ? "INCOMPLETE" : "COMPLETE") + ") in " + duration
				+ "ms");
		if (result < 0) {
			if (progressListener != null) {
				progressListener.onProgress(this, result);
			}
			synchronized (progressListeners) {
				// Callbacks run over a copy, so a listener that adds or removes itself during the
				// call does not disturb the iteration.
				List<ZipProgressListener> copy = new ArrayList<ZipProgressListener>();
				for (Iterator<ZipProgressListener> it = progressListeners
						.keySet().iterator(); it.hasNext();)
					copy.add(it.next());
				for (Iterator<ZipProgressListener> it = copy.iterator(); it
						.hasNext();)
					it.next().onProgress(this, result);
			}
			EventManager.post(download.getEventName(),download);
		} else {
			download.setState(3);

			if (progressListener != null) {
				progressListener.onProgressDetail(this, progress, 1000);
			}

			synchronized (progressListeners) {
				List<ZipProgressListener> copy = new ArrayList<ZipProgressListener>();
				for (Iterator<ZipProgressListener> it = progressListeners
						.keySet().iterator(); it.hasNext();)
					copy.add(it.next());
				for (Iterator<ZipProgressListener> it = copy.iterator(); it
						.hasNext();)
					it.next().onProgressDetail(this, progress, 1000); 
			}

			synchronized (completionListeners) {
				List<ZipDownloaderListener> copy = new ArrayList<ZipDownloaderListener>();
				for (Iterator<ZipDownloaderListener> it = completionListeners
						.keySet().iterator(); it.hasNext();)
					copy.add(it.next());
				for (Iterator<ZipDownloaderListener> it = copy.iterator(); it
						.hasNext();)
					it.next().onZipChanged(this); 
			}
			EventManager.post(download.getEventName(),download);
			EventManager.post("evZipDirReady",download);
		}
		manager.onDownloaderRemoved(this);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Runs on the UI thread for each publishProgress call from the background loop.
		publishDownloadProgress(values);
	}
	
	/**
	 * Listeners get the shared progress field rather than the published value, so a callback
	 * always sees the latest value written.
	 */
	protected synchronized void publishDownloadProgress(Integer... zProgress) {
		int currentProgress = progress;
		if (zProgress.length > 0)
			zProgress[0].intValue();

		if (progressListener != null) {
			progressListener.onProgressDetail(this, progress, 1000);
		}
		synchronized (progressListeners) {
			List<ZipProgressListener> copy = new ArrayList<ZipProgressListener>();
			for (Iterator<ZipProgressListener> it = progressListeners.keySet()
					.iterator(); it.hasNext();)
				copy.add(it.next());
			for (Iterator<ZipProgressListener> it = copy.iterator(); it
					.hasNext();)
				it.next().onProgressDetail(this, progress, 1000);
		}
		EventManager.post(download.getEventName(),download);
	}
	
	@Override
	public synchronized boolean isFinished() {
		boolean result = false;
		EventManager.post(download.getEventName(),download);
		if (download.getState() == 1)
			result = true;
		else if (manager.isNetworkAvailable()
				&& manager.isStorageMounted()) {

			if (queued) {
				if (manager.verbose)
					Log.d("DlManager", "Start queued download of "+download.getUrl());
				// Starts only when the manager's registerZip returns 0 and the task has not run
				// yet; otherwise the download is set to state 2.
				if (manager.registerZip(download) == 0 && getStatus() == AsyncTask.Status.PENDING) {
					download.setState(1);

					// Up to API 10 plain execute is used; later levels run on the manager's shared
					// executor, because from API 11 execute runs tasks one at a time on a serial
					// executor.
					if (android.os.Build.VERSION.SDK_INT <= 10)
						execute((Void) null);
					else 
						executeOnExecutor(DownloadManager.executor, (Void) null);
				} else {
					download.setState(2);
				}
			} else {
				if (manager.verbose)
					Log.d("DlManager", "Start direct download of "+download.getUrl());
				if (getStatus() == AsyncTask.Status.PENDING) {
					download.setState(1);
					manager.setActiveZip(download);
					if (android.os.Build.VERSION.SDK_INT <= 10)
						execute((Void) null);
					else
						executeOnExecutor(DownloadManager.executor, (Void) null);
				}
				else if (download.getState() != 1) {
					abort();
				}
			}
			result = true;
		}
		return result;
	}

	@Override
	public void start() {
		stopRequested = false;
		cancel(true);
	}

	@Override
	public synchronized void addProgressListener(ZipProgressListener listener) {
		synchronized (progressListeners) {
			progressListeners.put(listener, null);
		}
	}

	@Override
	public int getPercent() {
		return progress;
	}

	@Override
	public void removeListener(ZipProgressListener listener) {
		synchronized (progressListeners) {
			if (progressListeners.keySet().contains(listener))
				progressListeners.remove(listener);
		}
	}

	@Override
	public int getState() {
		return 1000;
	}

	@Override
	public DownloadZip getZip() {
		return download;
	}
	
	/**
	 * cancel(true) also interrupts the background thread; the interrupt is swallowed by the
	 * sleeps, and the flag checks between chunks and in the error handler end the transfer.
	 */
	public void abort(){
		stopRequested = true;
		cancel(true);
	}

	public boolean isStopRequested() {
		return stopRequested;
	}

	@Override
	protected void onPreExecute() {
		if (progressListener != null) {
			progressListener.onProgressDetail(this, progress, 1000);
		}
		synchronized (progressListeners) {
			List<ZipProgressListener> copy = new ArrayList<ZipProgressListener>();
			for (Iterator<ZipProgressListener> it = progressListeners.keySet()
					.iterator(); it.hasNext();)
				copy.add(it.next());
			for (Iterator<ZipProgressListener> it = copy.iterator(); it
					.hasNext();)
				it.next().onProgressDetail(this, progress, 1000);
		}
	}
}
