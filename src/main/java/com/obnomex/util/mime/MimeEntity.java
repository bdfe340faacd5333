/*
 * Adapts this package's ContentType to the HTTP library's content body and reports getSize() as
 * the content length; subclasses supply the bytes, size and content id.
 */
package com.obnomex.util.mime;

import org.apache.http.entity.mime.content.AbstractContentBody;

/**
 * One part of a multipart body.
 */
public abstract class MimeEntity extends AbstractContentBody {

	protected MimeEntity(ContentType type) {
		super(org.apache.http.entity.ContentType.create(type.getMimeType(), type.getCharset()));
	}

	public abstract String getContentId();

	public abstract long getSize();

	@Override
	public long getContentLength() {
		return getSize();
	}

	@Override
	public String getFilename() {
		return null;
	}
}
