/*
 * Parses one page entry of the pages map JSON into the page's pdf and thumbnail file locations,
 * one or two real page indexes and a crop box. The owning PagesMap supplies the folder and cache
 * folder. moveThumbnail writes the page's readiness back into the owner's pageFlags, and into
 * currentPage when the page is ready.
 */
package com.obnomex.pdf.engine;

import android.graphics.Rect;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PageInfo {
    final PagesMap owner;
    protected int[] pageIndexes;
    protected int pageNumber;
    protected int index;
    protected boolean doublePage;
    protected Rect bounds;
    protected File pdfFile;
    protected File thumbFile;
    protected boolean ready;
    protected String name;

    public PageInfo(PagesMap owner, int index, String name, JSONObject json) throws JSONException{
        this.owner = owner;
        this.ready = false;
        this.name = name;
        this.index = index;
        this.pageNumber = json.getInt("PageNumber");
        // Page files are named "<folder name>.<PageNumber>.pdf" inside the owner's folder; for
        // example, folder "Issue" with PageNumber 3 gives "Issue.3.pdf".
        this.pdfFile = new File(owner.dir, String.format("%1$s.%2$s.pdf", this.name, this.pageNumber));
        // thumbnail image belonging to this page
        this.thumbFile = new File(owner.dir, String.format("Page_%1$s.png", this.pageNumber));
        int realPageNumber = json.getInt("RealPageNumber");
        this.doublePage = json.getBoolean("DoublePage");
        // A double page spans two consecutive real page numbers; for example, RealPageNumber 4
        // gives {4, 5}.
        if(doublePage) {
            this.pageIndexes = new int[2];
            this.pageIndexes[0] = realPageNumber;
            this.pageIndexes[1] = realPageNumber + 1;
        }
        else {
            this.pageIndexes = new int[1];
            this.pageIndexes[0] = realPageNumber;
        }
        // BOX was: "{255, 148},{659, 1114}
        String boxStr = json.getString("Box").replace(" ", "").replace("{", "").replace("}", "");
        // After spaces and braces are stripped, "{255, 148},{659, 1114}" becomes
        // "255,148,659,1114" and splits into four numbers; fewer parts throw
        // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        String[] boundsStr = boxStr.split(",");
        // resulting bounds is defined as left, top, right, bottom
        this.bounds = new Rect(Integer.parseInt(boundsStr[0]), Integer.parseInt(boundsStr[1]),
                Integer.parseInt(boundsStr[2]), Integer.parseInt(boundsStr[3]));
    }

    public Rect getBounds() {
        return bounds;
    }

    public int getPageNumber() { return this.pageNumber; }

    public boolean moveThumbnail() {
        if(pdfFile.exists()) {
            if(thumbFile.exists()) {
                // The thumbnail is moved into the cache folder under the zero-based page number,
                // so PageNumber 3 becomes "2.thumb"; a failed rename leaves the page not ready.
                this.ready = thumbFile.renameTo(new File(owner.cacheDir, String.format("%1$s.thumb", this.pageNumber - 1)));
            }
            else
                this.ready = true;
        }

        // If the pdf file is missing, ready keeps its earlier value, which is false unless a
        // previous call set it.
        owner.pageFlags[index] = ready;
        if(ready)
            owner.currentPage = index;
        return ready;
    }
}
