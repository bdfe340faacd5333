/*
 * Loads PagesMap.json from a document folder and builds one PageInfo per entry, along with a
 * parallel array of readiness flags that the PageInfo objects update themselves. Entries are
 * looked up by the keys "1" to "n", where n is the number of keys in the JSON object, so a gap in
 * that numbering makes getJSONObject throw JSONException.
 */
package com.obnomex.pdf.engine;

import com.obnomex.util.FileUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PagesMap {
    protected File dir;
    protected int currentPage;
    protected int pageCount = 0;
    protected boolean[] pageFlags;
    protected PageInfo[] pages;
    protected File cacheDir;

    public PagesMap(File dir) throws JSONException {
        this.dir = dir;
        cacheDir = new File(this.dir, "cache/");
        // The cache subfolder is created when missing, and the result of mkdir is not checked.
        if (!cacheDir.exists())
            cacheDir.mkdir();

        String folderName = dir.getName();
        String configFile = FileUtil.readFile(new File(dir, "PagesMap.json"));
        JSONObject json = new JSONObject(configFile);
        pageCount = json.length();
        pageFlags = new boolean[pageCount];
        pages = new PageInfo[pageCount];
        for (int iPage = 0; iPage < pageCount; iPage++) {
            JSONObject jsonObj = json.getJSONObject(Integer.toString(iPage + 1));
            pages[iPage] = new PageInfo(this, iPage, folderName, jsonObj);
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Takes a zero-based array index; findPageByNumber instead matches the PageNumber field and
     * returns null when no page matches.
     */
    public PageInfo getPage(int pageNumber) {
        return pages[pageNumber];
    }

    public PageInfo findPageByNumber(int pageNumber) {
        for (int i = 0; i < pages.length; i++)
            if (pages[i].pageNumber == pageNumber) {
                return pages[i];
            }
        return null;
    }

    public boolean[] getPageFlags() {
        return pageFlags;
    }

}
