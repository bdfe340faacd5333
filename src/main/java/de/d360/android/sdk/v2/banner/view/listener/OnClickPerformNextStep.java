/*
 * Click handler that moves a banner forward: it reports the click to the banner, then displays the
 * step it was given with the shared execution context.
 */
package de.d360.android.sdk.v2.banner.view.listener;

import android.view.View;

import de.d360.android.sdk.v2.banner.Banner;
import de.d360.android.sdk.v2.banner.campaign.ExecutionContext;
import de.d360.android.sdk.v2.banner.step.AbstractStep;

/**
 * Reports the click and shows the banner's next step.
 */
public class OnClickPerformNextStep implements View.OnClickListener {
    private AbstractStep mNextStep;
    private ExecutionContext mExecutionContext;
    private Banner mBanner;

    public OnClickPerformNextStep(AbstractStep nextStep, ExecutionContext executionContext, Banner banner) {
        mNextStep = nextStep;
        mExecutionContext = executionContext;
        mBanner = banner;
    }

    @Override
    public void onClick(View view) {
        mBanner.notifyEvent(Banner.Event.CLICKED);
        // The click is reported first, so it is already sent even if displaying the next step
        // throws.
        mNextStep.display(mExecutionContext);
    }
}
