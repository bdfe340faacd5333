/*
 * Serializes a JSON array by writing the integer 1 and then the array's text with writeUTF.
 */
package com.obnomex.p4p.subscription;

import java.io.DataOutput;
import java.io.IOException;

import org.json.JSONArray;

public class JsonPayload implements Writable {

    private JSONArray json;

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(1);
        out.writeUTF(json.toString());
    }
}
