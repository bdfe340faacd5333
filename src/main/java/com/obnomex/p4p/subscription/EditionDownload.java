/*
 * Records that an edition was downloaded, for later reporting to the server. A record is built
 * from an Issue and its product ids, or read back from a binary store. When the download listener
 * fires, the record is stamped with the server date, the report store is saved and a report upload
 * is started. toJson then turns the pending records into the request body. The uploaded flag is
 * kept only in memory: write does not store it, so a record read back from the store starts as not
 * uploaded.
 */
package com.obnomex.p4p.subscription;

import com.obnomex.p4p.App;
import com.obnomex.p4p.UserSession;
import com.obnomex.util.download.ZipDownloader;
import com.obnomex.util.download.ZipDownloaderListener;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditionDownload implements ZipDownloaderListener {

	public static final SimpleDateFormat DATE_FORMAT =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private int documentId;
	private int pdfPlaceId;
	private String[] productIds;
	private String downloadedDate;

	private boolean uploaded = false;

	public EditionDownload(Issue document, String[] productIds) {
		this.documentId = document.getId();
		this.pdfPlaceId = document.getGroupId();
		this.productIds = productIds;
	}

	/**
	 * Reads fields in the same order write stores them. The empty string that write uses for a
	 * null date is turned back into null, so isNotDownloaded stays true across a save and reload.
	 */
	public EditionDownload(DataInput in) throws IOException {
		documentId = in.readInt();
		pdfPlaceId = in.readInt();
		downloadedDate = in.readUTF();
		if (downloadedDate.length() == 0) downloadedDate = null;

		int productIdsSize = in.readInt();
		productIds = new String[productIdsSize];
		for (int i = 0; i < productIdsSize; i++) {
			productIds[i] = in.readUTF();
		}
	}

	/**
	 * Builds one object holding the device id and an editions array with one entry per record,
	 * each carrying the shared companyId. A JSONException ends the building early, and the object
	 * as filled so far is returned.
	 */
	public static JSONObject toJson(String udid, int companyId, List<EditionDownload> data) {
		JSONObject p = new JSONObject();

		try {
			p.put("udid", udid);

			JSONArray jsonDocs = new JSONArray();
			for (EditionDownload d : data) {
				JSONObject doc = new JSONObject();
				doc.put("pdf_place_id", d.pdfPlaceId);
				doc.put("company_id", companyId);
				doc.put("document_id", d.documentId);
				doc.put("downloaded", d.downloadedDate);

				JSONArray pids = new JSONArray();
				String[] productIds = d.getProductIds();
				for (int j = 0; j < productIds.length; j++) {
					pids.put(productIds[j]);
				}
				doc.put("products_id", pids);
				jsonDocs.put(doc);
			}

			p.put("editions", jsonDocs);

		} catch (JSONException e) {
		}

		return p;
	}

	public int getDocumentId() {
		return this.documentId;
	}

	/**
	 * Runs when the downloader reports a change: stamps the server date, which also saves the
	 * store, then asks the app to send reports.
	 */
	@Override
	public void onZipChanged(ZipDownloader source) {
		markDownloaded(UserSession.getInstance().getServerDate());
		App.getInstance().sendReportsAsync(true);
	}

	/**
	 * Layout: document id, group id, date string (empty for null), product id count, then each id.
	 */
	public void write(DataOutput out) throws IOException {
		out.writeInt(this.documentId);
		out.writeInt(this.pdfPlaceId);
		out.writeUTF(downloadedDate == null ? "" : downloadedDate);

		out.writeInt(productIds.length);
		for (int i = 0; i < productIds.length; i++) {
			out.writeUTF(productIds[i]);
		}
	}

	/**
	 * The shared formatter is locked because SimpleDateFormat is not thread-safe and DATE_FORMAT
	 * is a public static.
	 */
	public synchronized void markDownloaded(Date date) {
		synchronized (DATE_FORMAT) {
			this.downloadedDate = DATE_FORMAT.format(date);
		}
		App.getInstance().getReportStore().save();
	}

	public boolean matchesIssue(Issue issue) {
		return this.documentId == issue.getId() && this.pdfPlaceId == issue.getGroupId();
	}

	public int getPdfPlaceId() {
		return this.pdfPlaceId;
	}

	public String[] getProductIds() {
		return this.productIds;
	}

	public boolean isUploaded() {
		return uploaded;
	}

	public void markUploaded() {
		this.uploaded = true;
	}

	/**
	 * True only for a record that has a non-empty download date and has not yet been marked
	 * uploaded.
	 */
	public synchronized boolean isReadyToUpload() {
		return !isUploaded() && downloadedDate != null && downloadedDate.length() > 0;
	}

	public synchronized boolean isNotDownloaded() {
		return downloadedDate == null;
	}

	@Override
	public String toString() {
		return super.toString();
	}

}
