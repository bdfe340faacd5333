/*
 * Hosts a banner in its own untitled activity. On the first resume it takes the pending banner
 * from the Dispatcher, observes it, and has a new Dispatcher display it in this activity's layout.
 * Stopping reports the banner as closed and finishes, and an observer update finishes the activity
 * once the banner is broken by error.
 */
package de.d360.android.sdk.v2.banner;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import de.d360.android.sdk.v2.R;
import de.d360.android.sdk.v2.activities.D360Activity;
import de.d360.android.sdk.v2.banner.campaign.Dispatcher;
import de.d360.android.sdk.v2.banner.campaign.ExecutionContext;

import java.util.Observable;
import java.util.Observer;

public class D360BannerActivity extends D360Activity implements Observer {

	private Banner mBanner = null;
	private RelativeLayout mActivityLayout;
	private ProgressBar mProgressBar;
	
	private void setProgressInProgressBar(int progress) {
		// Values above 100 are ignored, and exactly 100 hides the bar.
		if (null != mProgressBar && progress <= 100) {
			mProgressBar.setProgress(progress);
			if (100 == progress) {
				mProgressBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.banner_activity);

		mActivityLayout = (RelativeLayout) findViewById(R.id.banner_activity_layout);
		mProgressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only the first resume pulls and displays a banner; any later resume finishes the
		// activity instead.
		if (null == mBanner) {
			mBanner = Dispatcher.popBanner();

			mBanner.addObserver(this);

			ExecutionContext context = new ExecutionContext(this, mActivityLayout);
			Dispatcher dispatcher = new Dispatcher();

			dispatcher.setBanner(mBanner);
			dispatcher.setExecutionContext(context);
			// The bar is completed and hidden before display starts.
			setProgressInProgressBar(100);
			dispatcher.displayBannerInActivity();
		} else {
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Each stop reports CLOSED; Banner decides whether a close is actually sent.
		mBanner.notifyEvent(Banner.Event.CLOSED);

		finish();
	}

	@Override
	public void update(Observable observable, Object data) {
		/*
		 * If the banner is broken by error we need to finish the activity.
		 * However, that needs to happen from within the activity itself
		 */
		if (mBanner.isBrokenByError()) {
			finish();
		}
	}
}
