/*
 * A background thread that refreshes AV HTML templates. After waiting for a network, it updates
 * the main template from App's current init state. Then it updates each given product's template
 * whose file is older than the product's stamp. A template's file modification time is its version
 * stamp; after a successful download and unzip it is set to the server time, so the next check
 * finds it current. Failures are logged per template and never stop the thread.
 */
package com.obnomex.p4p;

import android.util.Log;

import com.obnomex.p4p.subscription.MainData;
import com.obnomex.p4p.subscription.ProductGroup;
import com.obnomex.pdf.PdfReaderConfig;
import com.obnomex.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// downloads outdated AV html templates
public class AvTemplateUpdater extends Thread {
    public static final String TAG = AvTemplateUpdater.class.getSimpleName();

    /**
     * Filled in run from the sources that have both a zip url and a stamp.
     */
    List<TemplateDownload> pending = new ArrayList<TemplateDownload>();
    List<ProductGroup> sources = new ArrayList<ProductGroup>(1);

    public AvTemplateUpdater(ProductGroup item) {
        sources.add(item);
    }

    @Override
    public void run() {
        // pre-wait for active connection, if necessary
        for (int i = AppConfig.retryLimit; i > 0 && !UserSession.checkNetwork(); i--) {
            // Waits up to retryLimit tries of one second each and stops early once the network is
            // up; with a limit of 5 it gives up after about 5 s.
            try {
                Thread.sleep(1000);
            } catch (Throwable ignore) {
            }
        }
        if (!UserSession.checkNetwork()) {
            Log.e(TAG, "Cannot update AvHtmlTemplates - no network..");
            return;
        }

        // Update Main Template
        try {
            if (App.getInstance().getInitState() != null && App.getInstance().getInitState().getMainData() != null) {
                final MainData mainData = App.getInstance().getInitState().getMainData();

                if (mainData.getAvTemplateZipUrl() != null) {
                    File testFile = PdfReaderConfig.getTemplateDir();
                    if (testFile.lastModified() < mainData.getAvTemplateZipModifiedTime()) {
                        if (FileUtils.downloadAndUnzip(mainData.getAvTemplateZipUrl(), testFile, true)) {
                            testFile.setLastModified(mainData.getAvTemplateZipModifiedTime());
                        } else if (UserSession.checkNetwork()) {
                            // The folder is cleared only while the network is still up, so a
                            // download cut off by a lost connection keeps the old template.
                            FileUtils.deleteRecursive(testFile); // clear folder
                        }
                    }


                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "Error processing Main AvHtmlTemplate", t);
        }

        // Cull products

        for (ProductGroup source : sources) {
            // Sources with no url or no stamp are skipped, since isOutdated reads the stamp.
            if (source.getTemplateZipUrl() != null && source.getTemplateModified() != null) {
                pending.add(new TemplateDownload(this, source));
            }
        }

        for (TemplateDownload td : pending) {
            try {
                if (td.isOutdated()) {
                    if (FileUtils.downloadAndUnzip(td.url, td.file, true)) {
                        td.file.setLastModified(td.lastModified.getTime());
                        Log.i(TAG, "Downloaded AvHtmlTemplate for " + td.name);
                    } else {
                        Log.e(TAG, "Error downloading AvHtmlTemplate for " + td.name);
                        if (UserSession.checkNetwork()) {
                            FileUtils.deleteRecursive(td.file);
                        }
                    }
                }
            } catch (Throwable t) {
                Log.e(TAG, "Error processing AvHtmlTemplate for " + td.name, t);
            }
        }
    }
}
