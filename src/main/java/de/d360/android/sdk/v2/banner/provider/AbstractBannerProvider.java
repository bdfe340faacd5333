package de.d360.android.sdk.v2.banner.provider;

import de.d360.android.sdk.v2.banner.Banner;
import de.d360.android.sdk.v2.banner.step.ImageStep;
import de.d360.android.sdk.v2.banner.step.WebViewStep;

/**
 * Source of a banner and the steps it is built from.
 */
public abstract class AbstractBannerProvider {

    /**
     * @return the banner, or null when there is none to show
     */
    public abstract Banner getBanner();

    protected ImageStep createImageStep(String id) {
        ImageStep step = new ImageStep();
        step.setId(id);
        return step;
    }

    protected WebViewStep createWebViewStep(String id) {
        WebViewStep step = new WebViewStep();
        step.setId(id);
        return step;
    }
}
