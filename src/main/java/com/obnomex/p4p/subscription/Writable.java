package com.obnomex.p4p.subscription;

import java.io.DataOutput;
import java.io.IOException;

/** Binary form of cached data. */
public interface Writable {
	void write(DataOutput out) throws IOException;
}
