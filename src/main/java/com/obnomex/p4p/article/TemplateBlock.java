/*
 * Describes one placeholder: for {{teaser}} the JSON key is teaser, with two characters stripped
 * from each end, and the regex matches that placeholder literally.
 */
package com.obnomex.p4p.article;

import java.util.regex.Matcher;

class TemplateBlock {
	final ArticleTemplate template;
	String jsonKey;
	String placeholder;
	String regex;
	
	TemplateBlock(ArticleTemplate template, Matcher matcher) {
		this.template = template;
		this.placeholder = matcher.toMatchResult().group();
		jsonKey = placeholder.substring(2, placeholder.length()-2);
		regex = String.format("\\{\\{%1$s\\}\\}", jsonKey);
	}

	@Override
	public String toString() {
		return "Block [jsonKey=" + jsonKey + ", htmlKey=" + placeholder + ", htmlBlockRegex=" + regex + "]";
	}
	
}
