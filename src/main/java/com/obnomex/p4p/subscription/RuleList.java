/*
 * Holds PdfProduct rules parsed from a JSON array, keeps the raw JSON text, and answers lookups by
 * product id. If the array text itself cannot be parsed, the result is an empty rule list rather
 * than an exception; errors inside an element still throw JSONException.
 */
package com.obnomex.p4p.subscription;

import java.io.DataOutput;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleList implements Writable {

	private Vector<PdfProduct> rules;

	private String json;

	public static RuleList parse(String json, ProductCatalog collection)
			throws JSONException {
		RuleList list = new RuleList();
		list.json = json;
		list.rules = new Vector<PdfProduct>();
		JSONArray a = null;
		// Any exception here leaves a null array, so the rules stay empty while json still keeps
		// the original text.
		try {
			a = new JSONArray(json);
		} catch (Exception ex) {

		}
		if (a != null) {
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				PdfProduct rule = PdfProduct.fromJson(o, collection);
				list.rules.add(rule);
			}
		}

		return list;
	}

	/**
	 * Exact, case-insensitive match; the first matching rule wins and null means none matched.
	 */
	public PdfProduct findRule(String pefc) {
		for (PdfProduct r : rules) {
			if (r.getProductId().equalsIgnoreCase(pefc))
				return r;
		}
		return null;
	}

	String getJson() {
		return json;
	}

	@Override
	public void write(DataOutput o) {

	}

	/**
	 * Builds a new Vector on every call, holding only the rules whose isAvailable is true, in
	 * original order.
	 */
	public Vector<PdfProduct> getEnabledRules() {
		Vector<PdfProduct> result = new Vector<PdfProduct>();
		for (PdfProduct p : rules) {
			if (p.isAvailable()) {
				result.add(p);
			}
		}
		return result;
	}

	public boolean hasRuleFor(String pefc) {
		// Example: "abc.2" gives the prefix "abc", which the case-sensitive startsWith matches
		// against ids such as "abc.1" or "abcd". An id with no dot needs a case-insensitive exact
		// match instead.
		int index = pefc.lastIndexOf(".");
		if (index != -1) {
			// match any rule sharing the part before the last dot
			String substring = pefc.substring(0, index);
			for (PdfProduct rule : rules) {
				if (rule.getProductId().startsWith(substring)) {
					return true;
				}
			}
			return false;
		} else {
			for (PdfProduct r : rules) {
				if (r.getProductId().equalsIgnoreCase(pefc))
					return true;
			}
			return false;
		}
	}
}
