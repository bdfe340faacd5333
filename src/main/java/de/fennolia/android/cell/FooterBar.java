/*
 * Wires five footer buttons found in the given view to click handlers. Each handler keeps this
 * FooterBar and reads its activity only when clicked. That is why the handlers can be built in
 * field initialisers, before the constructor sets activity.
 */
package de.fennolia.android.cell;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import de.fennolia.android.BaseActivity;
import de.fennolia.android.R;

public class FooterBar {
	private View.OnClickListener impressumListener = new ImpressumClickListener(this);
	private View.OnClickListener feedbackListener = new FeedbackClickListener(this);
	private View.OnClickListener facebookListener = new FacebookClickListener(this);
	private View.OnClickListener googlePlusListener = new GooglePlusClickListener(this);
	private View.OnClickListener twitterListener = new TwitterClickListener(this);
	
	/**
	 * Package-private so the handlers can read it; set once in the constructor.
	 */
	BaseActivity activity;

	public FooterBar(final BaseActivity activity, final View v) {
		this.activity = activity;
		
		// Every id must exist in the view. A missing one yields null, and the setOnClickListener
		// call below then throws.
		Button impressumButton = (Button) v.findViewById(R.id.Footer_Impressum);
		Button feedbackButton = (Button) v.findViewById(R.id.Footer_Feedback);
		ImageButton facebookButton = (ImageButton) v.findViewById(R.id.Footer_Facebook);
		ImageButton googlePlusButton = (ImageButton) v.findViewById(R.id.Footer_GooglePlus);
		ImageButton twitterButton = (ImageButton) v.findViewById(R.id.Footer_Twitter);
		
		impressumButton.setOnClickListener(this.impressumListener);
		feedbackButton.setOnClickListener(this.feedbackListener);
		facebookButton.setOnClickListener(this.facebookListener);
		googlePlusButton.setOnClickListener(this.googlePlusListener);
		twitterButton.setOnClickListener(this.twitterListener);
	}
}
