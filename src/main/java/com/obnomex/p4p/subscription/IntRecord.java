/*
 * Serializes a version, a label and an int array to a DataOutput in that order; label and values
 * must be non-null.
 */
package com.obnomex.p4p.subscription;

import java.io.DataOutput;
import java.io.IOException;

public class IntRecord implements Writable {


    private int version;
    private String label;
    private int[] values;

    protected IntRecord() {
    }


    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(version);
        out.writeUTF(label);
        // The length prefix tells a reader how many ints follow.
        out.writeInt(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

}
