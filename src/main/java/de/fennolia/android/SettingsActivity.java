/*
 * Shows either the settings screen or, when SHOW_ONLY_ABO is set, an AboDialog for the group in
 * GROUP_TO_BUY, inside a NavigationViewContainer. The chosen controller is built in onCreate but
 * pushed only on the first onResume. Back pops the container first and finishes with
 * RESULT_CANCELED only when nothing is left to pop. The exit animation depends on the
 * ANIMATE_FROM_BOTTOM extra.
 */
package de.fennolia.android;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obnomex.uilib.clouddialog.NavigationViewContainer;
import com.obnomex.uilib.clouddialog.ViewController;

public class SettingsActivity extends BaseActivity {
	private boolean animateFromBottom;
	private Button backButton;
	NavigationViewContainer container;

	private ViewController pendingController = null;
	
	private View.OnClickListener backClickListener = new SettingsCloseListener(this);

	@Override
	public void finish() {
		super.finish();
		// The exit animation matches how the screen came in: slide out when it was opened from the
		// bottom, pop out otherwise.
		if (animateFromBottom) {
			overridePendingTransition(R.anim.hold, R.anim.slide_out);
		} else {
			overridePendingTransition(R.anim.hold, R.anim.pop_out);
		}
	}

	@Override
	public void onBackPressed() {
		// The container handles back first. The activity is cancelled only when the container has
		// nothing to handle.
		if (!container.onBackPressed()) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity);
        container = (NavigationViewContainer) findViewById(R.id.Settings_ViewContainer);
        backButton = (Button)findViewById(R.id.Settings_BackButton);
        backButton.setOnClickListener(backClickListener);

        animateFromBottom = getIntent().getBooleanExtra("ANIMATE_FROM_BOTTOM", false);
        
        if (getIntent().getBooleanExtra("SHOW_ONLY_ABO", false)) {
    		// GROUP_TO_BUY falls back to -1 when the extra is missing.
    		pendingController = new AboDialog(this, getIntent().getIntExtra("GROUP_TO_BUY", -1));
    	} else {
    		pendingController = new SettingsDialog(this);
    	}
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
    	if (container != null) {
    		container.stopViewControllers();
    	}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// On the first resume the container is still empty, so only the pending controller below
		// is pushed. Later resumes notify the top controller instead.
		if (container != null && container.getViewControllers().size() > 0) {
			((ViewController) container.getViewControllers().peek()).onRevealed();
			((ViewController) container.getViewControllers().peek()).onAppeared();
		}
		
		// show controller delayed
    	if (pendingController != null) {
    		container.pushViewController(pendingController, false);
    		// The field is cleared so the controller is pushed only once, even across later
    		// resumes.
    		pendingController = null;
    	}
	}
}
