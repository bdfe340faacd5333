package com.obnomex.resources;

/**
 * Menu resource ids.
 */
public final class MenuIds {
	/**
	 * Equals 0x7F0E0000; callers inline this constant, so it must match the packaged menu id.
	 */
	public final static int menu = 2131623936;
}
