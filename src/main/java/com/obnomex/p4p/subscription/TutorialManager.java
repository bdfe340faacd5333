/*
 * Manages the app's server-driven notices and tutorial. create reads per-category message
 * descriptors (Normal, Update, EOL, Tutorial) from JSON, keeping one device-class entry keyed by
 * language. refresh then fetches the current language's texts into the system monitor and
 * downloads and unpacks a tutorial zip into external storage. The four shown flags record what the
 * UI should display. The clear methods reset them, and the update and tutorial ones also store the
 * running version in the user session for the next check to compare against. refresh does its
 * network and file work on the calling thread.
 */
package com.obnomex.p4p.subscription;

import android.net.Uri;
import android.util.Log;

import com.obnomex.p4p.App;
import com.obnomex.p4p.UserSession;
import com.obnomex.p4p.AppConstants;

import com.obnomex.util.HttpUtils;
import com.obnomex.util.Result;
import com.obnomex.util.VersionComparator;
import com.obnomex.util.download.DownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class TutorialManager {

	/**
	 * Message descriptors keyed by language, one map per category; they stay null unless create
	 * loaded JSON.
	 */
	private HashMap<String, MessageInfo> normalMessages;
	private HashMap<String, MessageInfo> updateMessages;
	private HashMap<String, MessageInfo> eolMessages;
	private HashMap<String, MessageInfo> tutorialMessages;

    /**
     * Flags set by refresh and updateTutorialFlag and read through the shown getters; each starts
     * false.
     */
    private boolean normalShown = false;
    private boolean updateShown = false;
    private boolean eolShown = false;
    private boolean tutorialShown = false;

    static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public TutorialManager() {

    }

    /**
     * With cache set and JSON present, loads all four categories and refreshes at once, which may
     * hit the network. Otherwise no messages are loaded and only the tutorial flag is computed,
     * with the app version as both the current and the minimum version.
     */
    public static TutorialManager create(JSONObject json, boolean cache) {
        TutorialManager mgr = new TutorialManager();
        if (cache && json != null) {
            mgr.normalMessages = new HashMap<String, MessageInfo>();
            mgr.updateMessages = new HashMap<String, MessageInfo>();
            mgr.eolMessages = new HashMap<String, MessageInfo>();
            mgr.tutorialMessages = new HashMap<String, MessageInfo>();
            readMessages(json.optJSONObject("Normal"), mgr.normalMessages);
            readMessages(json.optJSONObject("Update"), mgr.updateMessages);
            readMessages(json.optJSONObject("EOL"), mgr.eolMessages);
            readMessages(json.optJSONObject("Tutorial"), mgr.tutorialMessages);
            mgr.refresh();
        } else {
            String version = UserSession.getVersionName(App.getInstance());
            mgr.updateTutorialFlag(version, version);
        }
        return mgr;
    }

    /**
     * Picks one device-class sub-object by testing isTablet, then isWideLayout, then
     * isLargeScreen, with a default key last. It adds each entry that MessageInfo.fromJson
     * accepts; a null category, a missing sub-object or a rejected entry adds nothing.
     */
    private static void readMessages(JSONObject json, HashMap<String, MessageInfo> out) {
        if (json != null) {
            JSONObject map = null;
            if (App.getInstance().isTablet()) {
                map = json.optJSONObject("kindle");
            } else if (App.getInstance().isWideLayout()) {
                map = json.optJSONObject("blackberry");
            } else if (App.getInstance().isLargeScreen()) {
                map = json.optJSONObject("androidTab");
            } else {
                map = json.optJSONObject("androidSm");
            }
            if (map != null) {
                Iterator<String> keys = map.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    MessageInfo msg = MessageInfo.fromJson(map.optJSONObject(key));
                    if (msg != null) {
                        out.put(key, msg);
                    }
                }
            }
        }
    }

    /**
     * Replaces the tutorial directory with the contents of the zip at url, staging the download in
     * tempFile, and returns true only once extraction finishes. Any null argument returns false
     * without touching the disk.
     */
    private boolean downloadTutorial(String url, File dir, File tempFile) {
        boolean success = false;
        if (dir != null && tempFile != null && url != null) {
			byte[] buffer = new byte[128*1024];
	
			// The old temp file and the old tutorial are removed first, so a failed download
			// leaves no tutorial behind.
			if (tempFile.exists()) {
				tempFile.delete();
			}
			if (dir.exists()) {
				DownloadManager.deleteRecursive(dir);
			}
			dir.mkdirs();

            FileOutputStream fOut = null;
            InputStream in = null;
            try {
            	if (!tempFile.exists()) {
            		tempFile.createNewFile();
            	}
    			// Appending does no harm because the file was just recreated empty.
    			fOut = new FileOutputStream(tempFile, true);
    			
    			HttpGet request = new HttpGet(url);
    			request.setHeader("User-Agent", AppConstants.getUserAgent());
    	        BasicHttpParams params = new BasicHttpParams();
    	        // The connection timeout is 15000 ms and the socket timeout 16000 ms.
    	        int timeouts = 15*1000;
    	        HttpConnectionParams.setConnectionTimeout(params, timeouts);
    	        HttpConnectionParams.setSoTimeout(params, timeouts + 1000);
    	        request.setParams(params);
    	        
    	        HttpClient client = createHttpClient();
    	
    			HttpResponse response;
    			response = client.execute(request);
    			StatusLine status = response.getStatusLine();
    			// Status codes of 400 and above abort through the catch below and return false.
    			if (status.getStatusCode() >= 400) {
    				throw new Exception("Bad HTTP response-" + status.getStatusCode() + " " + status.getReasonPhrase());
    			}
    
    			in = response.getEntity().getContent();
    			// Copies in 128 KiB chunks, pausing 5 ms after each.
    			for (int len = in.read(buffer); len > 0; len = in.read(buffer)) {
    				fOut.write(buffer, 0, len);
                    try {
                        Thread.sleep(5); // short pause between chunks
                    } catch (Exception e) {

                    }
    			}
            } catch (Exception e) {
                if (DownloadManager.verbose) {
                    Log.e("Tutorial", "Error downloading zip", e);
                }
                return false;
            } finally {
                // Close failures are ignored, including those on streams that were never opened.
                try {
                    fOut.close();
                } catch (Exception e) {}
                try {
                    in.close();
                } catch (Exception e) {}
            }
			
			ZipFile zipFile = null;
			try {
				// The same buffer is reused for extraction once the download completes.
				zipFile = new ZipFile(tempFile);
				Enumeration entries = zipFile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = (ZipEntry) entries.nextElement();
					if (entry.isDirectory()) {
						File entryDir = new File(dir, entry.getName());
						// Directory entries are created only when their canonical path stays
						// within dir; file entries outside it are skipped below.
						if (isInsideDir(dir, entryDir)) {
							entryDir.mkdirs();
						}
					} else {
		                File entryDestination = new File(dir.getPath() + "/" + entry.getName());
		                if (!isInsideDir(dir, entryDestination)) {
		                    continue;
		                }
			            File parent = entryDestination.getParentFile();
			            if (parent != null && !parent.exists()) {
				            parent.mkdirs();
			            }
						// The output file is closed even when copying throws, and any throw ends
						// extraction with success still false.
						FileOutputStream fileOut = new FileOutputStream(entryDestination);
						try {
				            in = zipFile.getInputStream(entry);

				            for (int len = in.read(buffer); len > 0; len = in.read(buffer)) {
				            	fileOut.write(buffer, 0, len);
				            }
						} finally {
					        fileOut.close();
						}
					}
				}
				zipFile.close();
                // The temp zip is deleted only on success; after a failure it stays until the next
                // download deletes it at the start.
                tempFile.delete();
                success = true;
			} catch (Throwable th) {
				if (DownloadManager.verbose) {
					Log.e("Tutorial", "Error extracting zip", th);
				}
            } finally {
                try {
                    if (zipFile != null) {
                        zipFile.close();
                    }
                } catch (Exception e) {}
            }
        }	
        return success;
	}

    /**
     * Compares canonical paths, so .. segments and links are resolved first. The separator suffix
     * stops a sibling such as /a/.tutorialX from passing as inside /a/.tutorial. An IOException
     * propagates and fails extraction.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(base) || path.startsWith(base + File.separator);
    }

	/**
	 * The Normal, Update and EOL categories are handled the same way. When the current language
	 * has a descriptor with a non-empty URL and shouldShow accepts its modified date, the text is
	 * fetched and saved under the category's key. With no descriptor for the language, the flag is
	 * cleared and updateFromAsset is called. A descriptor whose URL is empty or not accepted
	 * leaves the flag as it was, and fetch errors are swallowed.
	 */
	private void refresh() {	
        String lang = UserSession.getInstance().getSupportedLanguage();
        if (normalMessages != null && normalMessages.containsKey(lang)) {
            MessageInfo msg = normalMessages.get(lang);
            String url = msg.url;
            if (url != null && url.length() > 0) {
                if (App.getInstance().getSystemMonitor().shouldShow("NORMAL_MESSAGE", msg.modified, lang)) {
                    try {
                        Result<String> result = HttpUtils.fetchText(url);
                        if (result.isSuccess()) {
                            normalShown = true;
                            App.getInstance().getSystemMonitor().saveMessage("NORMAL_MESSAGE", result.getBody(), msg.modified, lang);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        } else {
            normalShown = false;
            App.getInstance().getSystemMonitor().updateFromAsset("NORMAL_MESSAGE");
        }
        String version = UserSession.getVersionName(App.getInstance());
        if (updateMessages != null && updateMessages.containsKey(lang)) {
            MessageInfo msg = updateMessages.get(lang);
            String url = msg.url;
            if (url != null && url.length() > 0) {
                if (App.getInstance().getSystemMonitor().shouldShow("UPDATE_MESSAGE", msg.modified, lang)) {
                    try {
                        Result<String> result = HttpUtils.fetchText(url);
                        if (result.isSuccess()) {
                            App.getInstance().getSystemMonitor().saveMessage("UPDATE_MESSAGE", result.getBody(), msg.modified, lang);

                            String lastVer = UserSession.getInstance().getString(8, (String)null);
                            // The update flag needs two things: the descriptor's minVersion must
                            // compare equal to the app version, and the version stored in slot 8
                            // by clearUpdateShown must be absent or compare greater than it.
                            if (VersionComparator.compareStrings(msg.minVersion, version) == 0 && (lastVer == null || VersionComparator.compareStrings(lastVer, version) > 0)) {
                                updateShown = true;
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        } else {
            updateShown = false;
            App.getInstance().getSystemMonitor().updateFromAsset("UPDATE_MESSAGE");
        }
        if (eolMessages != null && eolMessages.containsKey(lang)) {
            MessageInfo msg = eolMessages.get(lang);
            String url = msg.url;
            if (url != null && url.length() > 0) {
                if (App.getInstance().getSystemMonitor().shouldShow("EOL_MESSAGE", msg.modified, lang)) {
                    try {
                        Result<String> result = HttpUtils.fetchText(url);
                        if (result.isSuccess()) {
                            eolShown = true;
                            App.getInstance().getSystemMonitor().saveMessage("EOL_MESSAGE", result.getBody(), msg.modified, lang);
                        }
                    } catch (Exception ex) {

                    }
                }
            }
        } else {
            eolShown = false;
            App.getInstance().getSystemMonitor().updateFromAsset("EOL_MESSAGE");
        }
        File dir = getTutorialDir();
        String url = null;
        String minVersion = null;
        Date modified = null;
        if (tutorialMessages != null && tutorialMessages.containsKey(lang)) {
            MessageInfo msg = tutorialMessages.get(lang);
            url = msg.url;
            modified = msg.modified;
            minVersion = msg.minVersion;
        }
        // The tutorial needs both a URL and a modified date. Otherwise any downloaded tutorial is
        // deleted, so getTutorialUrl falls back to the bundled asset.
        if (url != null && modified != null) {
            if (url != null && url.length() > 0) {
                if (App.getInstance().getSystemMonitor().shouldShow("TUTORIAL_MESSAGE", modified, lang)) {
                    boolean downloaded = false;
                    try {
                        downloaded = downloadTutorial(url, dir, getTempTutorialDir());
                        if (downloaded) {
                            // The saved body is the tutorial URL itself, not fetched text.
                            App.getInstance().getSystemMonitor().saveMessage("TUTORIAL_MESSAGE", url, modified, lang);
                        }
                    } catch (Exception ex) {

                    } finally {
                        // A failed or thrown download leaves no partial tutorial directory.
                        if (!downloaded) {
                            if (dir != null && dir.exists()) {
                                DownloadManager.deleteRecursive(dir);
                            }
                        }
                    }
                }
            }
        } else {
            if (dir != null && dir.exists()) {
                DownloadManager.deleteRecursive(dir);
            }
        }
        // Runs last so the flag reflects whether a tutorial directory survived this refresh.
        updateTutorialFlag(version, minVersion);
	}

    /**
     * Final tutorial location. The sibling path from getTempTutorialDir is used as the temporary
     * zip file, not as a directory.
     */
    private File getTutorialDir() {
        File extDir = App.getInstance().getApplicationContext().getExternalFilesDir(null);
        File subDir = new File(extDir, ".tutorial");
        return subDir;
    }

    private File getTempTutorialDir() {
        File extDir = App.getInstance().getApplicationContext().getExternalFilesDir(null);
        File subDir = new File(extDir, ".tempTutorial");
        return subDir;
    }

    /**
     * The message getters return the system monitor's stored text for each key that refresh saves
     * to.
     */
    public String getNormalMessage() {
        return App.getInstance().getSystemMonitor().getMessage("NORMAL_MESSAGE");
    }

    /**
     * A null minVersion means the current version. Without a tutorial URL the flag is cleared.
     * With one, it is set when slot 14, written by clearTutorialShown, is empty or compares
     * greater than the current version, and is otherwise left unchanged.
     */
    public void updateTutorialFlag(String version, String minVersion) {
        if (minVersion == null) {
            minVersion = version;
        }
        String url = getTutorialUrl();

        if (url != null) {
            String tutorialVersion = UserSession.getInstance().getString(14, (String)null);
            if (VersionComparator.compareStrings(minVersion, version) == 0 && (tutorialVersion == null || VersionComparator.compareStrings(tutorialVersion, version) > 0)) {
                tutorialShown = true;
            }
            if (tutorialVersion == null || VersionComparator.compareStrings(tutorialVersion, version) > 0) {
                tutorialShown = true;
            }
        } else {
            tutorialShown = false;
        }
    }

    public String getUpdateMessage() {
        return App.getInstance().getSystemMonitor().getMessage("UPDATE_MESSAGE");
    }

    public String getEolMessage() {
        return App.getInstance().getSystemMonitor().getMessage("EOL_MESSAGE");
    }

    /**
     * Returns the downloaded tutorial's index.html as a file URI when present, else the bundled
     * tutorial.html asset URL if that asset can be opened, else null. Opening the asset only
     * probes that it exists.
     */
    public String getTutorialUrl() {
        String ret = null;
        File file = new File(getTutorialDir(), "index.html");
        if (file != null && file.exists()) {
            ret = Uri.fromFile(file).toString();
        } else {
            InputStream in = null;
            try {
                in = App.getInstance().getResources().getAssets().open("tutorial.html");
                if (in != null) {
                    in.close();
                    in = null;
                    ret = "file:///android_asset/tutorial.html";
                }
            } catch (Throwable th) {

            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {

                }
            }
        }
        return ret;
    }

    public boolean isNormalShown() {
        return normalShown;
    }

    public boolean isUpdateShown() {
        return updateShown;
    }

    public boolean isEolShown() {
        return eolShown;
    }

    public boolean isTutorialShown() { return tutorialShown; }

    public void clearNormalShown() {
        normalShown = false;
    }

    public void clearEolShown() {
        eolShown = false;
    }

    /**
     * Besides clearing the flag, stores the running version in slot 8 and saves the session, so
     * refresh's update check sees it next time.
     */
    public void clearUpdateShown() {
        updateShown = false;
        String version = UserSession.getVersionName(App.getInstance());
        UserSession.getInstance().putString(8, version);
        UserSession.getInstance().save();
    }

    /**
     * Stores the running version in slot 14 for updateTutorialFlag.
     */
    public void clearTutorialShown() {
        tutorialShown = false;
        String version = UserSession.getVersionName(App.getInstance());
        UserSession.getInstance().putString(14, version);
        UserSession.getInstance().save();
    }

    /**
     * Builds the client for tutorial downloads, offering the app's configured user name and
     * password for any host, port and realm. Being protected, it can be overridden.
     */
    protected HttpClient createHttpClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        client.getCredentialsProvider().setCredentials(
                new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM),
                new UsernamePasswordCredentials(AppConstants.AUTH_USER, AppConstants.AUTH_PASSWORD));
        return client;
    }
}
