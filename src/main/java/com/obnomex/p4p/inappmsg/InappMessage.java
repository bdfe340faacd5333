/*
 * Holds one in-app message and gives it two binary forms: DataInput/DataOutput for storage and an
 * Android Parcel for passing it to components such as the dialog fragment. writeTo and the
 * DataInput constructor must keep the same field order, and so must writeToParcel and CREATOR.
 * Identity for equals and hashCode is the id alone. Each message gets a cache subdirectory named
 * after that id.
 */
package com.obnomex.p4p.inappmsg;

import android.os.Parcel;
import android.os.Parcelable;

import com.obnomex.p4p.App;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;

/**
 * An in-app message from the server: type "COUPON", "HTML" (url or text is loaded) or plain text.
 * Public fields are filled from the server's JSON (ServerApi.loadInappMessages).
 */
public class InappMessage implements Parcelable {
	public String id, type, text, url;
	public int priority;
	boolean shown, acknowledged;

	public InappMessage() {
	}

	public InappMessage(DataInput in) throws IOException {
		id = read(in);
		type = read(in);
		text = read(in);
		url = read(in);
		priority = in.readInt();
		shown = in.readBoolean();
		acknowledged = in.readBoolean();
	}

	/**
	 * Writes id, type, text and url, each as a boolean presence flag followed by the UTF string
	 * only when it is non-null, since writeUTF cannot take null. The DataInput constructor reads
	 * them back in exactly this order, so a new field must go in the same place in both.
	 */
	public void writeTo(DataOutput out) throws IOException {
		for (String s : new String[] { id, type, text, url }) {
			out.writeBoolean(s != null);
			if (s != null) out.writeUTF(s);
		}
		out.writeInt(priority);
		out.writeBoolean(shown);
		out.writeBoolean(acknowledged);
	}

	/**
	 * Counterpart of the flag written by writeTo: a false flag yields null without reading a
	 * string.
	 */
	private static String read(DataInput in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}

	/**
	 * Returns an empty string instead of null, so callers can compare the type without checking
	 * for null first.
	 */
	public String getType() {
		return type == null ? "" : type;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * The id is joined into the path as it is, so a null id gives a directory named "null".
	 */
	public File getContentDir() {
		return new File(App.getInstance().getCacheDir(), "inappmsg/" + id);
	}

	public boolean isShown() {
		return shown;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	@Override
	public boolean equals(Object o) {
		// String.valueOf turns a null id into "null", so two messages without an id count as
		// equal. hashCode uses the same mapping, which keeps the two methods consistent.
		return o instanceof InappMessage && String.valueOf(id).equals(String.valueOf(((InappMessage) o).id));
	}

	@Override
	public int hashCode() {
		return String.valueOf(id).hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeString(id);
		p.writeString(type);
		p.writeString(text);
		p.writeString(url);
		p.writeInt(priority);
		// Booleans travel as the ints 1 and 0, and CREATOR reads any non-zero value as true.
		p.writeInt(shown ? 1 : 0);
		p.writeInt(acknowledged ? 1 : 0);
	}

	public static final Parcelable.Creator<InappMessage> CREATOR = new Parcelable.Creator<InappMessage>() {
		@Override
		public InappMessage createFromParcel(Parcel p) {
			InappMessage m = new InappMessage();
			m.id = p.readString();
			m.type = p.readString();
			m.text = p.readString();
			m.url = p.readString();
			m.priority = p.readInt();
			m.shown = p.readInt() != 0;
			m.acknowledged = p.readInt() != 0;
			return m;
		}

		@Override
		public InappMessage[] newArray(int size) {
			return new InappMessage[size];
		}
	};
}
