/*
 * MIME body holding text that is encoded once at construction, in the content type's charset or
 * the default one when none is set; writeTo copies those bytes to the stream in 4 KB chunks and
 * flushes without closing it.
 */
package com.obnomex.util.mime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class TextBody extends MimeEntity {
	private final byte[] bytes;

	public TextBody(final String text, final ContentType contentType) {
		super(contentType);
		Checks.notNull(text, "Text");
		final Charset charset = contentType.getCharset();
		this.bytes = text.getBytes(charset == null ? Defaults.DEFAULT_CHARSET : charset);
	}

	@Override
	public void writeTo(final OutputStream outStream) throws IOException {
		Checks.notNull(outStream, "Output stream");
		final InputStream inStream = new ByteArrayInputStream(this.bytes);
		final byte[] buffer = new byte[4096];
		int l;
		while ((l = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, l);
		}
		outStream.flush();
	}

    @Override
    public String getContentId() {
        return null;
    }

	@Override
	public String getTransferEncoding() {
		return "8bit";
	}

    @Override
    public long getSize() {
        // The size is in encoded bytes, not chars; in UTF-8 "é" counts as two.
        return bytes.length;
    }
}
