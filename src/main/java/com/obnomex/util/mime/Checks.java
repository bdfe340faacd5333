package com.obnomex.util.mime;

public class Checks {

	/** Throws IllegalArgumentException when value is null. */
	public static <T> T notNull(T value, String name) {
		if (value == null) throw new IllegalArgumentException(name + " may not be null");
		return value;
	}
}
