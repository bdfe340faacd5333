/*
 * Builds one category from a JSON object and writes it as a versioned binary record. fromJson
 * fills the id, parent id, name, per-country names and PDF place ids, and write emits them in a
 * fixed order that any reader must follow field by field.
 */
package com.obnomex.p4p.subscription;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Writable {
	
	private int id;
	
	private int parentId;
	
	private String name;
	
	private List<Integer> pdfPlaces;
	
	private HashMap<String, String> names;

	public Category() {
		pdfPlaces = new ArrayList<Integer>();
		names = new HashMap<String, String>();
	}
	
	public static Category fromJson(JSONObject jc) throws JSONException {
		Category c = new Category();
		c.id = jc.getInt("id");
		// A missing parentId becomes -1, which isRoot treats as the mark of a root category.
		c.parentId = jc.optInt("parentId", -1);
		c.name = jc.getString("name");
		
		// Both "names" and "pdfPlaces" are optional and leave the lists empty when absent, but a
		// non-string name or a non-int place throws JSONException.
		JSONObject jnames = jc.optJSONObject("names");
		if(jnames != null) {
			Iterator<String> countries = jnames.keys();
			while(countries.hasNext()) {
				String country = countries.next();
				String name = jnames.getString(country);
				c.names.put(country, name);
			}
		}
		
		JSONArray jpdfPlaces = jc.optJSONArray("pdfPlaces");
		if(jpdfPlaces != null) {
			for(int i = 0; i < jpdfPlaces.length(); i++) {
				c.pdfPlaces.add(jpdfPlaces.getInt(i));
			}
		}
		
		return c;
	}
	
	@Override
	public void write(DataOutput out) throws IOException {
		// Record layout: version, id, parentId, name, place count with that many ints, then name
		// count with country/name UTF pairs.
		int version = 1;
		out.writeInt(version);
		
		out.writeInt(id);
		out.writeInt(parentId);
		out.writeUTF(name);
		
		int size = pdfPlaces.size();
		out.writeInt(size);
		for(int i = 0; i < size; i++) {
			out.writeInt(pdfPlaces.get(i));
		}
		
		int namesSize = names.size();
		out.writeInt(namesSize);
		
		// HashMap order is unspecified, so pairs may come out in a different order each time; the
		// count written first lets a reader know how many to expect.
		Iterator<Map.Entry<String, String>> infoIterator = names.entrySet().iterator();
		while(infoIterator.hasNext())
		{
			Map.Entry<String, String> info = (Map.Entry<String, String>)infoIterator.next();
			String country = info.getKey();
			String name = info.getValue();
			out.writeUTF(country);
			out.writeUTF(name);
		}
	}
	
	public boolean isRoot() {
		return parentId == -1;
	}
}
