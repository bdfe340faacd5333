package com.obnomex.p4p.article;

import android.util.Log;
import android.webkit.WebView;

import com.obnomex.pdf.PdfArticleViewActivity;
import com.obnomex.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticleTemplate {

	private static final String TAG = ArticleTemplate.class.getSimpleName();
	
	protected File baseDir;
	protected File indexFile;
	protected File imageDir;
	protected String baseUrl;
	protected String imageBaseUrl;
	protected String[] fontSizes;
	protected String html;
	protected Pattern blockPattern = null;
	protected List<TemplateBlock> blocks;
	protected String imageTemplate;
	protected int fontSizeIndex = 0;
    protected HashMap<Object, ArticlePage> pageCache = new HashMap<Object, ArticlePage>();
	
	public ArticleTemplate(File baseDir, File imageDir, String[] fontSizes, int fontSizeIndex) {
		this.baseDir = baseDir;
		baseUrl = "file://" + baseDir.getAbsolutePath() + "/";
		indexFile = new File(baseDir, "index.html");
		if (!indexFile.exists()) {
			indexFile = new File(baseDir, "template.html");
		}
		this.imageDir = imageDir;
		imageBaseUrl = "file://" + imageDir.getAbsolutePath() + "/";
		this.fontSizes = fontSizes;
		this.fontSizeIndex = fontSizeIndex;
		html = FileUtil.readFile(indexFile);
		// The base-URL token is replaced before parsing so it is not taken as an article
		// placeholder.
		html = html.replace("{{AV_TEMPLATE_BASE_URL}}/", baseUrl);
		blocks = parseBlocks(html);
		// Doubled percent signs come out of String.format as single ones.
		imageTemplate = "<img style=\"width: 100%%;max-height: 100%%\" src=\"%1$s\"/>";
	}
	
	public ArticlePage loadToWebView(ArticleSource src, WebView webView, int fontSizeIndex) {
		ArticlePage page = null;
		try {
			// Pages are reused per key, so the template fill runs once per article and only the
			// font step repeats.
			page = pageCache.get(src.getKey());
			if (page == null) {
				page = new ArticlePage(this, src);
				pageCache.put(src.getKey(), page);
			}
			page.applyFontSize(fontSizeIndex);
			// The base URL is the template directory while PdfArticleViewActivity.launched is set,
			// else the image directory.
			webView.loadDataWithBaseURL(PdfArticleViewActivity.launched ? baseUrl: imageBaseUrl, page.html, "text/html", "utf-8", null);
		} catch (Throwable th) {
            Log.d(TAG, "loadToWebView ERROR", th);
            // Any failure, including an out-of-range font index, is logged and reported as null.
            page = null;
		}
		return page;
	}
	
	public List<TemplateBlock> parseBlocks(String template) {
		if (blockPattern == null) {
			// Matches brace-wrapped names with no angle brackets or braces inside, so each
			// occurrence of {{teaser}} becomes its own block.
			blockPattern  = Pattern.compile("\\{\\{[^<>{}]*\\}\\}");
		}
        Matcher matcher = blockPattern.matcher(template);
        List<TemplateBlock> ret = new ArrayList<TemplateBlock>();
        while (matcher.find()) {
	        TemplateBlock block = new TemplateBlock(this, matcher);
	        ret.add(block);
	    }
        return ret;
	}
}
