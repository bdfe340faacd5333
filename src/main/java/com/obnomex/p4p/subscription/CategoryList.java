/*
 * Parses a JSON array of category objects into one flat list and keeps a second list holding only
 * the root categories. Serialization writes a version int, the category count, then each
 * category's own record in parse order.
 */
package com.obnomex.p4p.subscription;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryList implements Writable {
	
	private List<Category> rootCategories;
	
	private List<Category> categories;
	
	public CategoryList() {
		categories = new ArrayList<Category>();
		rootCategories = new ArrayList<Category>();
	}

	/**
	 * A malformed array, a non-object element, or an element without id or name makes the whole
	 * parse throw JSONException.
	 */
	public static CategoryList fromJson(String text) throws JSONException {
		CategoryList result = new CategoryList();
		JSONArray jcategories = new JSONArray(text);
		for(int i = 0; i < jcategories.length(); i++) {
			JSONObject jc = jcategories.getJSONObject(i);
			Category c = Category.fromJson(jc);
			result.categories.add(c);
			if(c.isRoot()) {
				result.rootCategories.add(c);
			}
		}
		
		return result;
	}
	
	@Override
	public void write(DataOutput out) throws IOException {
		// Only the flat list is written, and root categories are already in it.
		int version = 1;
		out.writeInt(version);
		
		int size = categories.size();
		out.writeInt(size);
		for(int i = 0; i < size; i++) {
			Category c = categories.get(i);
			c.write(out);
		}
	}
	
}
