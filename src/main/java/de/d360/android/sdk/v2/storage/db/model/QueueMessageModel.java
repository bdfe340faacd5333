/*
 * Holds one queued outgoing request (target URI, method string, JSON payload text, delivery
 * status, response code, error count and retry time) and rebuilds the payload when it is read.
 * Most getters return fields as set. getPayload, however, parses the stored text as a JSON object
 * or array and, once errorCount is above zero, writes that count into each object's meta block.
 * The date setters turn null into the current time and pass every value through D360Date's short
 * format, which the date getters reuse.
 */
package de.d360.android.sdk.v2.storage.db.model;

import de.d360.android.sdk.v2.sdk.D360Config;
import de.d360.android.sdk.v2.utils.D360Date;
import de.d360.android.sdk.v2.utils.D360Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueueMessageModel {

	private long id = 0;
	private String uri = "";
	private String method = "";
	private String payload = "";
	private int status = 0;
	private int responseCode = 0;
	private int errorCount = 0;
	private Date nextTryAfter = null;
	private Date createdAt = null;
	private Date updatedAt = null;
	
	/**
	 * Codes stored in status; the field starts at 0, which matches none of them.
	 */
	public static final int STATUS_SENT = 3;
	public static final int STATUS_ERROR = 4;
	public static final int STATUS_QUEUED = 1;
	public static final int STATUS_SENDING = 2;
	public static final int STATUS_NOT_SENDABLE = 5;
	
	public static final int MAX_ERROR_COUNT = 15;
	
	/**
	 * Parses one JSON object string and, when it has a meta object and errorCount is above zero,
	 * sets meta.errorCnt to that count. Returns null if the string does not parse, otherwise the
	 * re-serialized object. Example: errorCount 2 and {"meta":{}} give {"meta":{"errorCnt":2}},
	 * while {"a":1} comes back unchanged.
	 */
	private String prepareSinglePayload(String payloadString) {
		String returnPayload = null;
		JSONObject payloadObject = null;
		try {
			payloadObject = new JSONObject(payloadString);
		} catch (Exception EJ) {
			D360Log.e("(QueueMessageModel#prepareSinglePayload()) Problem with payload: " + payloadString);
		}
		
		if (payloadObject != null) {
			try {
				JSONObject metaObject = 
					payloadObject.has("meta") ? 
						payloadObject.getJSONObject("meta") 
							:
						null;
				// A count of zero adds nothing, so a payload read before any failure goes out as
				// stored.
				if (metaObject != null && this.errorCount > 0) {
					metaObject.put("errorCnt", this.errorCount);
					payloadObject.put("meta",metaObject);
				}
			} catch (JSONException JE) {
				D360Log.e("(QueueMessageModel#getPayload()) JSONException in creating payload");
			} catch (NullPointerException NE) {
				D360Log.e("(QueueMessageModel#getPayload()) NullPointerException in creating payload");
			}
		}
		
		returnPayload = payloadObject != null ? payloadObject.toString() : returnPayload;
		return returnPayload;
	}
	
	public Date getCreatedAt() {
		DateFormat df = D360Date.getDefaultDateFormat();
		try {
			// Round-trips the stored date through the short format; if the parse throws, the
			// stored value is kept as it was.
			this.createdAt = this.createdAt != null ? df.parse(this.createdAt.toString()) : this.createdAt;
		} catch (ParseException PE) {
			
		}
		return this.createdAt;
	}
	
	public int getErrorCount() {
		return this.errorCount;
	}
	
	public long getId() {
		return this.id;
	}
	
	public String getMethod() {
		return this.method;
	}

	public Date getNextTryAfter() {
		return this.nextTryAfter;
	}

	/**
	 * Tries the stored text as a JSON object first and only then as an array. Text that is
	 * neither, or a null payload, yields null, and an empty array yields "[]".
	 */
	public String getPayload() {
		String returnPayload = null;
		JSONObject payloadObject = null;
		JSONArray payloadArray = null;
		if (this.payload != null) {
			try {
				payloadObject = new JSONObject(this.payload);
			} catch (Exception EJ) {
				D360Log.i(
					"(QueueMessageModel#getPayload()) Payload " + 
					this.payload + " is not JSONObject");
			}
				
			if (payloadObject == null) {
				try {
					payloadArray = new JSONArray(this.payload);
				} catch (Exception EJ) {
					D360Log.i(
						"(QueueMessageModel#getPayload()) Payload " + 
						this.payload + " is not JSONArray");
				}
			}
		}
		
		if (payloadObject != null) {
			returnPayload = this.prepareSinglePayload(this.payload);
		}
		
		// Rebuilds the array by hand, passing each element through prepareSinglePayload and
		// joining with commas. The first element that is not an object stops the loop, and the
		// closing bracket is still appended.
		if (payloadArray != null) {
			String iteratedPayload = "[";
			try {
				for (int i = 0; i < payloadArray.length(); i++) {
					iteratedPayload += this.prepareSinglePayload(
						payloadArray.getJSONObject(i).toString());
					if (i < payloadArray.length() - 1) {
						iteratedPayload += ",";
					}
				}
			} catch (Exception E) {
				D360Log.e(
					"(QueueMessageModel#getPayload()) Get payload problem " +
					"iterating JSONArray: " +
					this.payload);
			}
			iteratedPayload += "]";
			returnPayload = iteratedPayload;
		}
			
		return returnPayload;
	}

	public int getResponseCode() {
		return this.responseCode;
	}

	public int getStatus() {
		return this.status;
	}

	public Date getUpdatedAt() {
		DateFormat df = D360Date.getDefaultDateFormat();
		try {
			this.updatedAt = this.updatedAt != null ? df.parse(this.updatedAt.toString()) : this.updatedAt;
		} catch (ParseException PE) {
			
		}
		return this.updatedAt;
	}

	public String getUri() {
		return this.uri;
	}
	
	/**
	 * True only when the URI equals the configured events URI exactly.
	 */
	public boolean isEvent() {
		return this.getUri().equals(D360Config.getEventsUri());
	}

	public void setCreatedAt(Date date) {
		DateFormat df = D360Date.getDefaultDateFormat();
		// A null argument stamps the current time before the format round-trip.
		Date validDate = date == null ? new Date() : date;
		try {
			validDate = df.parse(validDate.toString());
		} catch (ParseException PE) {
			
		}
		this.createdAt = validDate;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMethod(String method) {
		this.method = method;
	}
	
	public void setNextTryAfter(Date nextTryAfter) {
		this.nextTryAfter = nextTryAfter;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}
	
	/**
	 * A null JSON argument leaves the current payload untouched, unlike the String overload, which
	 * stores null as given.
	 */
	public void setPayload(JSONArray payload) {
		this.payload = payload != null ? payload.toString() : this.payload;
	}
	
	public void setPayload(JSONObject payload) {
		this.payload = payload != null ? payload.toString() : this.payload;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUpdatedAt(Date date) {
		DateFormat df = D360Date.getDefaultDateFormat();
		Date validDate = date == null ? new Date() : date;
		try {
			validDate = df.parse(validDate.toString());
		} catch (ParseException PE) {
			
		}
		this.updatedAt = validDate;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
	
	/**
	 * Leaves out status, counts and the created and updated dates.
	 */
	public String toString() {
		return  this.id + ": " + 
				this.method + ":" +
				this.uri + ": " +
				this.payload + " /" + 
				"nextTryAfter: " + this.nextTryAfter;
	}

}
