/*
 * Shows article HTML: loadHtml clears the text, shows the progress bar and parses on a new thread
 * through HtmlLoader. TextUpdater later sets the text and hides the bar on the UI thread.
 */
package de.fennolia.android.cell;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.fennolia.android.R;

public class ArticleTextHolder {
	TextView textView;
	ProgressBar progressBar;
	
	public ArticleTextHolder(final View container) {
		this.textView = (TextView) container.findViewById(R.id.ArticleText_TextView);
		this.progressBar = (ProgressBar) container.findViewById(R.id.ArticleText_ProgressBar);
	}
	
	public void loadHtml(final String htmlText, final Activity activity) {
		this.textView.setText(null);
		this.progressBar.setVisibility(View.VISIBLE);
		// Each call starts its own thread, so after two quick calls the thread that finishes last
		// sets the text.
		new Thread(new HtmlLoader(this, htmlText, activity)).start();
	}
}
