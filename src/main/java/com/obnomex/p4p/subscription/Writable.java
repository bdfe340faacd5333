package com.obnomex.p4p.subscription;

import java.io.DataOutput;
import java.io.IOException;

/** Binary form of cached data; implementors override write or writeTo (both names are in use). */
public interface Writable {
	default void write(DataOutput out) throws IOException {
		writeTo(out);
	}

	default void writeTo(DataOutput out) throws IOException {
		write(out);
	}
}
