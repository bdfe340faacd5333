/*
 * Wraps the HTTP library's multipart builder behind a fluent addPart. Each call returns the same
 * builder, and build() turns the parts added so far into one entity.
 */
package com.obnomex.util.mime;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Collects named parts into a multipart/form-data entity.
 */
public class MultipartBuilder {
	private final MultipartEntityBuilder builder = MultipartEntityBuilder.create();

	public static MultipartBuilder create() {
		return new MultipartBuilder();
	}

	public MultipartBuilder addPart(String name, MimeEntity body) {
		builder.addPart(name, body);
		return this;
	}

	public HttpEntity build() {
		return builder.build();
	}
}
