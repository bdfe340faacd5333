/*
 * Renders one article by filling the template's {{key}} placeholders from an ArticleSource into
 * baseHtml, then appending a font-size style, so a font change redoes only that last step.
 */
package com.obnomex.p4p.article;

import java.io.File;

public class ArticlePage {

	final ArticleTemplate template;
	
	protected String html;
	protected int fontSizeIndex;
	protected String baseHtml;
	
	public ArticlePage(ArticleTemplate template, ArticleSource article) {
		this.template = template;
		fontSizeIndex = -1;
		baseHtml = template.html;
		String key, value;
		for (int i = 0; i < template.blocks.size(); i++) {
			TemplateBlock b  = template.blocks.get(i);
			key = b.jsonKey;
			value = article.getString(key);
			if (b.placeholder.equals("{{image}}")) {
				if (value == null || value.isEmpty()) {
					// A missing or empty image removes the whole img tag whose src is the image
					// placeholder, together with any closing tag.
					baseHtml = baseHtml.replaceAll("<img[^<>]*src=\"\\{\\{image\\}\\}\"[^<>]*>(.*</img>)?", "");
				} else if (value.startsWith("http://") || value.startsWith("https://") || value.startsWith("data:image")) {
					baseHtml = baseHtml.replace(b.placeholder, value);
				} else {
					// Other values name files in the template's image directory; a missing file
					// removes the tag as well.
					File f = new File(template.imageDir, value);
					if (f.exists()) {
						value = "file://" + f.getAbsolutePath();
						baseHtml = baseHtml.replace(b.placeholder, value);
					} else {
						baseHtml = baseHtml.replaceAll("<img[^<>]*src=\"\\{\\{image\\}\\}\"[^<>]*>(.*</img>)?", "");
					}
				}
			} else {
				// Null erases the placeholder. Replacement covers every occurrence, so a repeated
				// key is settled by its first block.
				if (value == null) {
					baseHtml = baseHtml.replaceAll(b.regex, "");
				} else {					
					baseHtml = baseHtml.replace(b.placeholder, value);
				}
			}
		}

        applyFontSize(template.fontSizeIndex);
	}
	
	public void applyFontSize(int fontSizeIndex) {
		// Rebuilds on a changed index or on the first call. The index must lie within
		// template.fontSizes, and it becomes the template's default.
		if (this.fontSizeIndex != fontSizeIndex || html == null) {
			html = baseHtml.replace("</html>", 
					String.format("<style type='text/css'>body { font-size:%1$s; }</style></html>", template.fontSizes[fontSizeIndex]));
			this.fontSizeIndex = fontSizeIndex;
			template.fontSizeIndex = fontSizeIndex;
		}
	}
	
}
