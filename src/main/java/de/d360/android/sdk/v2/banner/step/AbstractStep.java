/*
 * Base for one step of a banner: it holds the banner it belongs to, its own id, and the following
 * step both as an id string and as an object. Each subclass implements display.
 */
package de.d360.android.sdk.v2.banner.step;

import de.d360.android.sdk.v2.banner.Banner;
import de.d360.android.sdk.v2.banner.campaign.ExecutionContext;

public abstract class AbstractStep {

    private Banner mBanner;
    /**
     * Kept apart from mNextStep; nothing here derives one from the other, so callers must set
     * both.
     */
    private String mNextStepId;
    private AbstractStep mNextStep = null;
    private String mStepId;

    public abstract void display(ExecutionContext context);

    public Banner getBanner() {
        return mBanner;
    }

    public String getId() {
        return mStepId;
    }

    public AbstractStep getNextStep() {
        return mNextStep;
    }

    public String getNextStepId() {
        return mNextStepId;
    }

    public void setBanner(Banner banner) {
        mBanner = banner;
    }

    public void setId(String id) {
        this.mStepId = id;
    }

    public void setNextStep(AbstractStep nextStep) {
        this.mNextStep = nextStep;
    }

    public void setNextStepId(String nextStepId) {
        this.mNextStepId = nextStepId;
    }

}
