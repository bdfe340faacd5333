/*
 * Click handler that finishes the activity passed to its constructor, which closes the banner
 * screen that activity shows.
 */
package de.d360.android.sdk.v2.banner.view.listener;

import android.app.Activity;
import android.view.View;

/**
 * Closes the banner's activity (default close button).
 */
public class OnClickFinishActivity implements View.OnClickListener {
    private Activity mActivity;

    public OnClickFinishActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View view) {
        mActivity.finish();
    }
}
