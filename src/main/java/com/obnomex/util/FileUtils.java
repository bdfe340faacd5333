/*
 * Static file and network helpers: full-buffer reads, password-keyed AES cipher streams, HTTP
 * clients, recursive deletes, zip extraction and downloads. downloadAndExtractWithAuth chains
 * them. It fetches into a temp file through downloadFileWithAuth, which reads with readFully. It
 * can clear the destination with deleteExcept, then extracts with unzip, which deletes the temp
 * file on success. Methods returning boolean catch every Throwable and report failure as false;
 * readFully and the two cipher-stream openers let exceptions reach the caller.
 */
package com.obnomex.util;

import com.obnomex.p4p.AppConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class FileUtils {
	
	public static final FilenameFilter FILE_FILTER = new FileNameFilter();
	public static final FilenameFilter DIRECTORY_FILTER = new RecycledEntry();
	
	/**
	 * Reads until the buffer is full or the stream has no more data.
	 * Returns the number of bytes read, or the result of the first read if it was not positive.
	 */
	public static int readFully(final InputStream in, final byte[] buffer) throws IOException {
		int remainingSpace = buffer.length;
		
		// Example with a 10-byte buffer: the first read returns 4 (total 4, 6 left), and the next
		// returns 6 (total 10, 0 left). A final zero-length read returns 0, ending the loop with
		// 10. A first read of -1 or 0 is returned as is; a later -1 stops the loop and keeps the
		// bytes counted so far.
		int total = in.read(buffer);
		if (total > 0) {
			int len = total;
			// total restarts at 0 because the loop body adds len, including the first read's
			// count.
			total = 0;
			while (len > 0 && remainingSpace > 0) {
				total += len;
				remainingSpace -= len;
				len = in.read(buffer, total, remainingSpace);
			}
		}
		
		return total;
	}
	
	public static OutputStream openEncryptedOutput(final File f, final String pass) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		if (!f.exists()) {
			// A missing file is created; FileOutputStream below truncates an existing one.
			f.createNewFile();
		}
		f.canWrite();
				
        // The key is the bytes of pass in the platform default charset; AES accepts only 16-, 24-
        // or 32-byte keys, so other lengths make init throw InvalidKeyException.
        SecretKeySpec key = new SecretKeySpec(pass.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
		FileOutputStream fileStream = new FileOutputStream(f);
		BufferedOutputStream bufferedStream = new BufferedOutputStream(fileStream);
        // The caller must close this stream; CipherOutputStream writes the final padded block only
        // on close.
        return new CipherOutputStream(bufferedStream, cipher);
	}
	
	public static HttpClient createHttpClient() {
		return new DefaultHttpClient();
	}
	
	public static HttpClient createAuthenticatedHttpClient(final String user, final String pass) {
		DefaultHttpClient ret = new DefaultHttpClient();
		// AuthScope.ANY applies these credentials to any host, port and realm.
		ret.getCredentialsProvider().setCredentials(
				AuthScope.ANY, new UsernamePasswordCredentials(user, pass));
		return ret;
	}
	
	public static boolean deleteRecursive(File rootDir) {
        boolean ret = false;
		
		try {
			if (rootDir.exists() && rootDir.isDirectory()) {			
				// process directory
				File[] entries = rootDir.listFiles();
				// listFiles returns null on an I/O error, in which case the children are skipped.
				if (entries != null) {
					for (int ii = 0; ii < entries.length; ii++) {
						File entry = entries[ii];
						if (entry.isDirectory()) {
							//recurse
							deleteRecursive(entry);
						} else {
							// delete file
							entry.delete();
						}
					}
				}
				rootDir.delete();
				// true means rootDir was an existing directory and nothing threw; the results of
				// the individual deletes do not affect it.
				ret = true;
			}
		} catch (Throwable t) {
			//leave false
		}
		
		return ret;
	}
	
	public static boolean unzip(final File zipFile, final File location, final boolean delete) {
		boolean ret = false;		
		ZipInputStream zipin = null;
		
		if(!location.isDirectory()) {
			location.mkdirs();
		}
		
		try {
			byte[] buffer = new byte[8192];
		    zipin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile), 8192));
		    final String locationPath = location.getCanonicalPath();
		    // The prefix ends in a separator so a sibling such as /data/xy does not count as
		    // inside /data/x; the equals check admits the target directory itself.
		    final String locationPrefix = locationPath.endsWith(File.separator) ? locationPath : locationPath + File.separator;
            for (ZipEntry entry = zipin.getNextEntry(); entry != null; entry = zipin.getNextEntry()) {
                File file = new File(location, entry.getName());
                final String filePath = file.getCanonicalPath();
                // An entry such as "../other/a" resolves outside location, so extraction stops,
                // unzip returns false and the zip is kept; files from earlier entries remain.
                if (!filePath.startsWith(locationPrefix) && !filePath.equals(locationPath)) {
                	throw new IOException("Zip entry outside of target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!file.isDirectory()) {
                    	file.mkdirs();
                    }
                } else {
                	// Parents are created for file entries because an archive may list a file
                	// without a separate directory entry.
                	if (!file.getParentFile().isDirectory()) {
                		file.getParentFile().mkdirs();
                	}
                	
                    FileOutputStream out = new FileOutputStream(file, false);
                    BufferedOutputStream bufferedout = new BufferedOutputStream(out, 8192);
                    try {
                        for(int len = zipin.read(buffer, 0, 8192); len != -1; len = zipin.read(buffer, 0, 8192)) {
                        	bufferedout.write(buffer, 0, len);
                        }
                    	zipin.closeEntry();
                    } finally {
                        // Flush and close run even if reading the entry fails, so the output file
                        // is released before the outer catch.
                        bufferedout.flush();
                        bufferedout.close();
                    }
                }
	        }			

            ret = true;
		} catch (Throwable t) {
			//failed, keep the zip file
			return ret;
		} finally {
			try {
				zipin.close();
			} catch (Throwable t) {
				//leave
			}
		}
		
		if (delete) {
			zipFile.delete();
		}
		
		return ret;
	}
	
	public static boolean deleteTree(File rootDir, boolean includeParent) {
        boolean ret = false;
        boolean res = true;
		
		try {
			// A missing path or a plain file gives false.
			if (rootDir.exists() && rootDir.isDirectory()) {			
				// process directory
				File[] entries = rootDir.listFiles();
				if (entries != null) {
					//fully delete all children
					for (int ii = 0; ii < entries.length; ii++) {
						File entry = entries[ii];
						if (entry.isDirectory()) {
							//recurse
							if (!deleteTree(entry, true)) {
								res = false;
							}
						} else {
							// delete file
							if (!entry.delete()) {
								res = false;
							}
						}
					}
				}
				
				//Delete if needed
				if (includeParent) {
					// With includeParent, the result is only whether rootDir was deleted, which
					// fails if any child remained; otherwise it is whether every child went, and
					// rootDir stays.
					ret = rootDir.delete();
				} else {
					ret = res;
				}
			}
		} catch (Throwable t) {
			//leave false
		}
		
		return ret;
	}
	
	public static boolean deleteExcept(File rootDir, String[] exceptions) {
        boolean ret = false;
        boolean res = true;
		
		try {
			if (rootDir.exists() && rootDir.isDirectory()) {			
				// process directory
				File[] entries = rootDir.listFiles();
				if (entries != null) {
					//fully delete all children
					for (int ii = 0; ii < entries.length; ii++) {
						File entry = entries[ii];
						if (entry.isDirectory()) {
							//recurse
							if (!deleteTree(entry, true)) {
								res = false;
							}
						} else {
							//Check the exceptions
							boolean shouldDelete = true;
							
							// A null or empty exceptions array deletes every file.
							if (exceptions != null && exceptions.length > 0) {
								for (int i = 0; i < exceptions.length; i++) {
									if (exceptions[i].equals(entry.getName())) {
										shouldDelete = false;
										break;
									}
								}
							}
							
							// delete file
							if (shouldDelete) {
								if (!entry.delete()) {
									res = false;
								}
							}
						}
					}
				}
				
				// rootDir itself is kept; true means every attempted deletion succeeded.
				ret = res;
			}
		} catch (Throwable t) {
			//leave false
		}
		
		return ret;
	}
	
	public static InputStream openEncryptedInput(final File f, final String pass) throws FileNotFoundException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        SecretKeySpec key = new SecretKeySpec(pass.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
		FileInputStream fileStream = new FileInputStream(f);
		BufferedInputStream bufferedStream = new BufferedInputStream(fileStream);
        return new CipherInputStream(bufferedStream, cipher);
	}
	
	public static boolean downloadFile(final String urlAddress, final File toFile, final boolean force) {
		// Null credentials select the unauthenticated client.
		return downloadFileWithAuth(urlAddress, null, null, toFile, force);
	}
	
	public static boolean downloadFileWithAuth(final String urlAddress, final String user, final String pass, final File toFile, final boolean force) {
		boolean ret = false;
		InputStream in = null;
		FileOutputStream out = null;
		HttpClient httpClient = null;
		
		try {
			//sanity checks
			//Check to see if the file exist. If so and force is false,
			//do not download
			if (toFile.isDirectory()) {
				//target is a directory, abort
				return ret;
			}
			// An existing file is kept unless force is set; this and a directory target both
			// return false without network access.
			if (toFile.exists() && !force) {
				//Skip, already present
				return ret;
			}
			
			//Is the directory path properly created
			if (!toFile.getParentFile().exists() && !toFile.getParentFile().mkdirs()) {
				//unable to create, abort
				android.util.Log.e("FileDownloadUtil", "No target dir " + toFile.getParent() + "\nand unable to create it!");
				return false;
			} else if (!toFile.getParentFile().isDirectory()) {
				//invalid
				android.util.Log.e("FileDownloadUtil", toFile.getParent() + " INVALID!");
				return false;
			}
			
			// Chunks of up to 100000 bytes; readFully fills the whole buffer unless the stream
			// ends first.
			byte[] buffer = new byte[100000];
			
			HttpGet request = new HttpGet(urlAddress);
			request.setHeader("User-Agent", AppConfig.instance.getUserAgent());

			//Specify Timeouts in order to not block for too long
			BasicHttpParams httpParams = new BasicHttpParams();
			// 5000 ms to connect and 6000 ms of read inactivity before the request fails.
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 6000);
			request.setParams(httpParams);
	        
	        //open the HTTP input Stream
			httpClient = (user != null && pass != null) ? createAuthenticatedHttpClient(user, pass) : createHttpClient();
			HttpResponse response = httpClient.execute(request);
			StatusLine status = response.getStatusLine();
			// A status of 400 or above becomes an exception, so the catch logs it and deletes
			// toFile.
			if (status.getStatusCode() >= 400) {
				throw new Exception("Bad HTTP response-" + status.getStatusCode() + " " + status.getReasonPhrase());
			}

			//open the input and output streams
			in = response.getEntity().getContent();
			out = new FileOutputStream(toFile);

			//keep reading to download
			int len = in.read(buffer);
			// A read of 0 or -1 ends the loop; the first chunk comes from a single read, later
			// ones from readFully.
			while (len > 0) {
				//write bytes in the output stream
				out.write(buffer, 0, len);

				try {
					Thread.sleep(5);
				} catch (Exception e) {
					//leave
				}
				
				//read next bit
				len = readFully(in, buffer);
			}
			ret = true;
		} catch (Throwable t) {
			android.util.Log.e("FileDownloadUtil", "downloadFileSync ERROR: ", t);
			try {
				// A partial download is removed so a later non-forced call does not skip it as
				// already present.
				toFile.delete();
			} catch (Throwable t2) {
				//Leave
			}
		} finally {
			try {
				// Each cleanup step is wrapped separately because in, out or httpClient is still
				// null when an early step returned or failed.
				in.close();
			} catch (Throwable t) {
				//Leave
			}
			try {
				out.close();
			} catch (Throwable t) {
				//Leave
			}
			try {
				httpClient.getConnectionManager().shutdown();
			} catch (Throwable t) {
				//Leave
			}
		}
		
		return ret;
	}
	
	public static boolean downloadAndUnzip(final String urlAddress, final File toFile, final boolean replaceOldFiles) {
		// Delegates without credentials.
		return downloadAndExtractWithAuth(urlAddress, null, null, toFile, replaceOldFiles);
	}
	
	public static boolean downloadAndExtractWithAuth(final String urlAddress, final String user, final String pass, final File toFile, final boolean replaceOldFiles) {
		boolean ret = false;
		
		try {
			//make sure the destination directory is created fine
			if (!toFile.isDirectory() && !toFile.mkdirs()) {
				//Unable to create the destination directory
				return ret;
			}				
			
			//download the file			
			File temp = new File(toFile, "_tmpFile");
			
			// Downloads into "_tmpFile" inside the destination; both branches force the download,
			// so a leftover temp file is overwritten.
			if (user != null && pass != null) {
				if (!downloadFileWithAuth(urlAddress, user, pass, temp, true)) {
					android.util.Log.e("FileDownloadUtil", "Unable to download " + urlAddress + " \nto: " + toFile.getAbsolutePath());
					return false;
				}
			} else if (!downloadFile(urlAddress, temp, true)) {
				android.util.Log.e("FileDownloadUtil", "Unable to download " + urlAddress + " \nto: " + toFile.getAbsolutePath());
				return false;
			}
			
			//Preserve the temp file during the replace if the target is the same directory
			if (replaceOldFiles) {
				// The temp file is the only exception, so deleteExcept clears the old contents,
				// subdirectories included, and keeps the new download.
				String[] tmp = new String[1];
				tmp[0] = temp.getName();
				deleteExcept(toFile, tmp);
			}
						 
		    // unzip deletes the temp file only after a full extraction; on failure it stays in the
		    // destination.
		    ret = unzip(temp, toFile, true);
		} catch (Throwable t) {
			//leave false
		}
		
		return ret;
	}
	
}
