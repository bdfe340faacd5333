/*
 * Shows a channel header with an upper-cased title and a progress bar that reflects loading. It
 * can be filled either from a NewsChannel or from a plain title and loading flag.
 */
package de.fennolia.android.cell;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.fennolia.android.R;
import de.fennolia.android.model.NewsChannel;

public class NewsChannelHeaderHolder {
	
	private TextView headerText;
	private ProgressBar progressBar;
	
	public NewsChannelHeaderHolder(View view) {
	    this.headerText = (TextView) view.findViewById(R.id.NewsChannelHeader_TextView);
	    this.progressBar = (ProgressBar) view.findViewById(R.id.NewsChannelHeader_ProgressBar);
	}

    /**
     * A null channel or null title clears the text. The progress bar follows isLoading and uses
     * INVISIBLE rather than GONE, so the bar's space is kept.
     */
    public void setChannel(NewsChannel selectedChannel) {
        if (selectedChannel != null) {
            if (selectedChannel.getTitle() != null) {
                this.headerText.setText(selectedChannel.getTitle().toUpperCase());
            } else {
                this.headerText.setText(null);
            }
            if (selectedChannel.isLoading()) {
                this.progressBar.setVisibility(View.VISIBLE);
            } else {
                this.progressBar.setVisibility(View.INVISIBLE);
            }
        } else {
            this.headerText.setText(null);
            this.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Applies the same view rules as setChannel, for headers that have no channel object.
     */
    public void setTitle(String title, boolean isLoading) {
        if (title != null) {
            this.headerText.setText(title.toUpperCase());
        } else {
            this.headerText.setText(null);
        }
        
        if (isLoading) {
            this.progressBar.setVisibility(View.VISIBLE);
        } else {
            this.progressBar.setVisibility(View.INVISIBLE);
        }
    }

}
