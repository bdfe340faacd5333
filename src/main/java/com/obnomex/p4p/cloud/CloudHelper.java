/*
 * Builds and parses CloudEntry objects, and supplies the platform label and time values they
 * carry. createCutOut assembles a new cut-out entry with a pending cloud file whose metadata
 * mirrors the entry fields. parseEntryString and fromJson rebuild an entry from its cb-prefixed
 * JSON form. Each builder prints the trace and returns null when anything fails.
 */
package com.obnomex.p4p.cloud;

import android.graphics.Bitmap;

import com.obnomex.p4p.App;

import java.util.Date;

import org.json.JSONObject;

public class CloudHelper {
	public CloudEntry createCutOut(Bitmap bitmap, int pdfId, int groupId, Date releaseDate, int pageNo) {
		try {
			CloudEntry order = new CloudEntry();
			order.type = "cut_out";
			order.groupId = groupId;
			order.pdfId = pdfId;
			order.releaseDate = releaseDate;
			// Callers pass a 0-based page; the entry and its Pageid metadata hold it 1-based.
			order.pageNo = pageNo+1;
			order.platform = getPlatform();
			order.timestamp = getTimestamp();
			JSONObject filemeta = new JSONObject();
			filemeta.put("Type", order.type);
			filemeta.put("Groupid", Integer.toString(order.groupId));
			filemeta.put("Issueid", Integer.toString(order.pdfId));
			filemeta.put("Pageid", Integer.toString(order.pageNo));
			filemeta.put("Platform", order.platform);
			filemeta.put("Timestamp", Long.toString(order.timestamp));
			// The file is named after the current time in milliseconds, has no manager and starts
			// unsynced.
			order.cloudFile = new CloudFile(null, getTimeString(), new Date(), filemeta, false);
			if (App.getInstance().getInitState() != null)
				order.item = App.getInstance().getInitState().getIssueStore().getIssue(order.pdfId);
			order.setExtra(bitmap);
			return order;
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}
	
	public long getTimestamp() {
		return App.getInstance().nowSeconds();
	}
	
	public String getPlatform() {
		// Tablet is checked before wide layout, so a wide tablet still gets the tablet label.
		return App.getInstance().isTablet() ? "Kindle" : App.getInstance().isWideLayout() ? "BB" : "Android";
	}
	
	public String getTimeString() {
		return Long.toString(System.currentTimeMillis()); 
	}
	
	public CloudEntry parseEntryString(String cloudEntry) {
		try {
			JSONObject json = new JSONObject(cloudEntry);
			return fromJson(json);
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}
	
	/**
	 * cbCloudKV and cbCloudFile are optional, while the other cb keys are required. cbRawPageNo is
	 * kept as given, without the 1-based shift that createCutOut applies.
	 */
	public CloudEntry fromJson(JSONObject json) {
		try {
			CloudEntry entry = new CloudEntry();
			entry.type = json.getString("cbType");
			entry.pdfId = json.getInt("cbPdfId");
			entry.groupId = json.getInt("cbPdfGroupId");
			entry.pageNo = json.getInt("cbRawPageNo");
			entry.requirePdf = json.getBoolean("cbRequirePdf");
			entry.timestamp = json.getLong("cbTimestamp");
			entry.releaseDate = new Date(json.getLong("cbReleaseDate"));
			entry.platform = json.getString("cbPlatform");
			entry.keyValues = CloudKeyValue.fromJson(json.optJSONObject("cbCloudKV"));
			entry.cloudFile = CloudFile.fromJson(json.optJSONObject("cbCloudFile"));
			if (App.getInstance().getInitState() != null)
				entry.item = App.getInstance().getInitState().getIssueStore().getIssue(entry.pdfId);
			return entry;
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}
}
