/*
 * Immutable pair of a MIME type string and an optional charset, turned by MimeEntity into the HTTP
 * library's content type; TEXT_PLAIN is the UTF-8 text/plain instance.
 */
package com.obnomex.util.mime;

import java.nio.charset.Charset;

/**
 * A MIME type with an optional charset.
 */
public final class ContentType {

	public static final ContentType TEXT_PLAIN = new ContentType("text/plain", Charset.forName("UTF-8"));

	private final String mimeType;
	private final Charset charset;

	public ContentType(String mimeType, Charset charset) {
		this.mimeType = mimeType;
		this.charset = charset;
	}

	public String getMimeType() {
		return mimeType;
	}

	/** May be null. */
	public Charset getCharset() {
		return charset;
	}
}
