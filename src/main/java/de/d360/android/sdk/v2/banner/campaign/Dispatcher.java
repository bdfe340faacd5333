package de.d360.android.sdk.v2.banner.campaign;

import android.content.Intent;
import android.widget.ImageView;

import de.d360.android.sdk.v2.banner.Banner;
import de.d360.android.sdk.v2.banner.D360BannerActivity;
import de.d360.android.sdk.v2.banner.step.AbstractStep;
import de.d360.android.sdk.v2.banner.view.listener.OnClickFinishActivity;

/**
 * 
 * Dispatch Controller<br/>
 * <br/>
 * Takes care of which View has to be displayed.
 * 
 * 
 */
public class Dispatcher {

	/** Used for Full Screen Banner */
	private static Banner sBanner = null;

	/** Campaign to execute */
	private Banner        mBanner;

	private ExecutionContext       mExecutionContext;

	/**
	 * check if the banner has a close button, if not use the default
	 * and set the new close button to manually closable
	 */
	private void checkIfBannerHasCloseButton() {
		if (mBanner.getCloseButton() == null) {
			ImageView closeButton = mBanner.getDefaultCloseButton(mExecutionContext);
			// The default close button finishes the context activity when clicked.
			closeButton.setOnClickListener(new OnClickFinishActivity(mExecutionContext.getContextActivity()));
			mBanner.setCloseButton(closeButton);
		}
	}

	/**
	 * Display Banner in Fragment
	 */
	private void displayBannerInFragment() {
		AbstractStep firstStep = mBanner.getFirstStep();
		if (firstStep != null) {
			firstStep.display(mExecutionContext);
		}
	}

	/**
	 * Used for Full Screen Banner
	 * @return the pending full screen banner, or null
	 */
	public static synchronized Banner popBanner() {
		// Read and clear happen under the class lock, so only one caller gets the banner and later
		// calls get null until execute() stores another.
		Banner out = sBanner;
		sBanner = null;
		return out;
	}

	/**
	 * Display Campaign in normal Activity
	 */
	public void displayBannerInActivity() {
		// This makes getCloseButton() non-null before it is added to the root container below.
		checkIfBannerHasCloseButton();

		if (mBanner.hasCloseButton()) {
			mExecutionContext.getRootViewContainer().addView(mBanner.getCloseButton());
			mBanner.setCloseButtonUpperRightPositionParams(mBanner.getCloseButton());
		}

		mBanner.getFirstStep().display(mExecutionContext);
		mBanner.notifyEvent(Banner.Event.OPENED);
	}

	/**
	 * Execute Campaign, means what display in which context
	 */
	public void execute() {
		boolean isOk = (mExecutionContext.getContextActivity() != null && mBanner != null);

		if (isOk && mBanner.isFullScreen()) {
			// The full-screen banner is handed over through this static field before the activity
			// starts, and is taken back once through popBanner().
			sBanner = mBanner;
			Intent i = new Intent(mExecutionContext.getContextActivity(), D360BannerActivity.class);
			mExecutionContext.getContextActivity().startActivity(i);
		}
		// Full-screen banners never take this path. Inline display also needs a root container, or
		// nothing is shown.
		if (isOk && mExecutionContext.getRootViewContainer() != null && !mBanner.isFullScreen()) {
			displayBannerInFragment();
		}
	}

	/**
	 * set Campaign
	 * 
	 * @param banner
	 */
	public void setBanner(Banner banner) {
		mBanner = banner;
	}

	public void setExecutionContext(ExecutionContext executionContext) {
		mExecutionContext = executionContext;
	}
}
