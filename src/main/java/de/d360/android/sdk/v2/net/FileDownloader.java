/*
 * Downloads a file by URL into the app's internal files directory and remembers the saved path for
 * each URL in a static map shared by all instances. The constructor checks that map: if an earlier
 * download's file still exists, its path is reused and download() returns it without a request.
 * Otherwise the URL is recorded, and download() fetches it through HttpRequestGateway and stores
 * the file path on success. The file name comes from an MD5 of the current date string, and the
 * extension from the Content-Type. download() returns null when nothing was saved.
 */
package de.d360.android.sdk.v2.net;

import android.content.Context;

import de.d360.android.sdk.v2.utils.D360Date;
import de.d360.android.sdk.v2.utils.D360Log;
import de.d360.android.sdk.v2.utils.D360SdkInternalCore;
import de.d360.android.sdk.v2.utils.D360String;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;

public class FileDownloader {

	public static final String MIME_JPEG = "image/jpeg";
	public static final String MIME_PNG = "image/png";
	public static final String MIME_GIF = "image/gif";

	/**
	 * Keyed by URL. A null value marks a URL that was registered but not yet saved successfully.
	 */
	public static Map<String, String> downloadedFiles = new HashMap<String, String>();
	/**
	 * Passed to RequestUtils.getDefaultTimeout for the GET. A change made through the setter takes
	 * effect on the next download() call.
	 */
	private int CONNECTION_TIMEOUT_MILLIS = 5000;

	private String outputPath;

	/**
	 * Stays null when a cached path is reused, and that is what makes download() skip the request.
	 */
	private String FILE_URL;

	private String downloadedPath = null;

	public FileDownloader(String url) {
		// Reuse needs the cached file to still be on disk; if it was deleted, the URL is
		// downloaded again.
		if (downloadedFiles.get(url) != null
				&& (new File(downloadedFiles.get(url))).exists()) {
			this.downloadedPath = downloadedFiles.get(url);
		}
		if (downloadedPath == null) {
			this.FILE_URL = url;
			// A null placeholder is stored until a save succeeds.
			downloadedFiles.put(url, null);
		}

		// get a path where we can write the file
		if (D360SdkInternalCore.getApplicationContext() != null) {
			try {
				Context context = D360SdkInternalCore.getApplicationContext();
				File storageDir = null;
				if (context != null)
					storageDir = context.getFilesDir();
				if (storageDir != null)
					outputPath = storageDir.getPath();
			} catch (NullPointerException e) {
				D360Log.e("(FileDownloader#constructor()) NullPointerException caught");
			}
		}
	}

	public String download() {
		OutputStream fileOutput = null;

		// A reused path, or an instance without a URL, returns straight away with no request.
		if (this.downloadedPath == null && this.FILE_URL != null) {
			D360HttpResponse httpResponse = HttpRequestGateway.makeRequest(
					this.FILE_URL, "GET", null,
					RequestUtils.getDefaultTimeout(CONNECTION_TIMEOUT_MILLIS));
			if (httpResponse != null) {
				byte[] buffer = new byte[4096];
				int bufferLength = 0;

				// fetch data
				InputStream inputStream = null;
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					try {
						inputStream = entity.getContent();
					} catch (IllegalStateException e) {
						D360Log.d("(FileDownloader#download()) Illegal state of HTTP entity while trying to connect. Message:"
								+ e.getMessage());
						inputStream = null;
					} catch (IOException e) {
						D360Log.d("(FileDownloader#download()) IOException while HTTP entity trying to connect. Message: "
								+ e.getMessage());
						inputStream = null;
					}
				}
				// Only a 200 response with a readable stream is written to disk. For any other
				// status the stream is just closed and null is returned.
				if (inputStream != null
						&& httpResponse.getStatusCode() == HttpStatus.SC_OK) {
					// figure file extension
					Header headerContentType = entity.getContentType();
					String contentType = null;
					if (headerContentType != null)
						contentType = resolveFileExtension(headerContentType
								.getValue());

					// set output filename and extension
					String filename = D360String.md5(D360Date
							.getCurrentDateString());
					String outputFile = this.outputPath + "/" + filename;
					if (contentType != null)
						outputFile = outputFile + "." + contentType;

					// prepare output stream
					try {
						fileOutput = new FileOutputStream(outputFile);
					} catch (FileNotFoundException e) {
						D360Log.e("(FileDownloader#download()) Error writing output file: "
								+ outputFile);
					}

					// write data to the file
					boolean saved = false;
					// saved becomes true only after read returns -1, that is, after the whole body
					// was written.
					try {
						if (fileOutput != null) {
							while ((bufferLength = inputStream.read(buffer)) != -1) {
								fileOutput.write(buffer, 0, bufferLength);
							}
							saved = true;
						}
					} catch (IOException e) {
						D360Log.e("(FileDownloader#download()) Error saving file from stream: "
								+ outputFile);
					}

					// close output stream
					if (fileOutput != null)
						try {
							fileOutput.flush();
							fileOutput.close();
						} catch (IOException e) {
							// A failed flush or close counts as not saved even if every byte was
							// written, so the path is neither cached nor returned.
							saved = false;
							D360Log.e("(FileDownloader#download()) Error saving file: "
									+ outputFile);
						}
					// Recording the path in the static map lets a later FileDownloader for the
					// same URL reuse the file.
					if (saved) {
						downloadedFiles.put(this.FILE_URL, outputFile);
						downloadedPath = outputFile;
						D360Log.d("(FileDownloader#download()) File URL: "
								+ this.FILE_URL + " | file location: " + outputFile);
					}
				}
				// The input stream is closed whatever the status, once it has been opened.
				if (inputStream != null)
					try {
						inputStream.close();
					} catch (IOException e) {
						D360Log.d("(FileDownloader#download()) IOException while closing HTTP entity stream. Message: "
								+ e.getMessage());
					}
			}
		}
		return this.downloadedPath;
	}

	/**
	 * Returns the file extension based on MIME type
	 * 
	 * @param fileContentType
	 *            File content type (MIME type)
	 * @return String matching a file extension
	 */
	protected String resolveFileExtension(String fileContentType) {
		// normalize the content type
		String contentType = null;
		if (fileContentType != null) {
			// The type is lowercased with the default locale before matching, so "IMAGE/PNG" also
			// gives "png".
			contentType = fileContentType.toLowerCase(Locale.getDefault());
			D360Log.d("(FileDownloader#resolveFileExtension()) File content type: "
					+ contentType);
		}

		// debug MIME type
		if (contentType != null) {
			D360Log
					.d("(FileDownloader#resolveFileExtension()) FileContentType == MIME_JPEG: "
							+ (contentType.equals(MIME_JPEG) ? "true" : "false"));
		}

		// match the extension
		String fileExtension = null;
		// Each check needs an exact match, and a later match overrides an earlier one. Any other
		// value, including a type with parameters after it, yields null and the file is saved
		// without an extension.
		if (contentType != null)
			fileExtension = contentType.equals(MIME_JPEG) ? "jpg" : null;
		if (contentType != null)
			fileExtension = contentType.equals(MIME_PNG) ? "png" : fileExtension;
		if (contentType != null)
			fileExtension = contentType.equals(MIME_GIF) ? "gif" : fileExtension;

		return fileExtension;
	}

	public void setConnectionTimeoutMillis(int duration) {
		this.CONNECTION_TIMEOUT_MILLIS = duration;
	}
}
