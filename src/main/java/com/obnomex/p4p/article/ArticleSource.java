package com.obnomex.p4p.article;

/**
 * Supplies template values by key, and an object that keys the template's page cache.
 */
public interface ArticleSource {
	public String getString(String key);
	public Object getKey();
}
