package com.obnomex.util.mime;

import java.nio.charset.Charset;

public class Defaults {
	/** Charset for text parts whose content type names none (the MIME default). */
	public static final Charset DEFAULT_CHARSET = Charset.forName("US-ASCII");
}
