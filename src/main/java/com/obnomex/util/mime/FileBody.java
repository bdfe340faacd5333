/*
 * Streams a file into a multipart request as an application/octet-stream part with no charset. The
 * part's filename is the file's name, and its length is read from the file on each call.
 */
package com.obnomex.util.mime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file sent as binary part under its own name.
 */
public class FileBody extends MimeEntity {
	private final File file;

	public FileBody(final File file) {
		super(new ContentType("application/octet-stream", null));
		Checks.notNull(file, "File");
		this.file = file;
	}

	@Override
	public void writeTo(final OutputStream out) throws IOException {
		Checks.notNull(out, "Output stream");
		final InputStream in = new FileInputStream(file);
		try {
			final byte[] buffer = new byte[4096];
			// Copies in 4 KB chunks until read returns -1; the caller's stream is flushed but not
			// closed.
			for (int l = in.read(buffer); l != -1; l = in.read(buffer)) {
				out.write(buffer, 0, l);
			}
			out.flush();
		} finally {
			in.close();
		}
	}

	@Override
	public String getFilename() {
		return file.getName();
	}

	@Override
	public String getContentId() {
		return null;
	}

	@Override
	public String getTransferEncoding() {
		return "binary";
	}

	@Override
	public long getSize() {
		return file.length();
	}
}
