/*
 * Shows either a progress bar or a message text in a loading cell, never both at once.
 */
package de.fennolia.android.cell;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.fennolia.android.R;

public class LoadingViewHolder {

    private TextView textView;
    private ProgressBar progressBar;
    
    public LoadingViewHolder(View view) {
        this.textView = (TextView) view.findViewById(R.id.Loading_TextView);
        this.progressBar = (ProgressBar) view.findViewById(R.id.Loading_ProgressBar);
    }
    
    public void setLoadingState(boolean showLoading, String message) {
        // Sets the text even while loading, so it is already in place when the message is shown;
        // showLoading false hides the spinner and displays the message.
        this.textView.setText(message);
        
        if (showLoading) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.textView.setVisibility(View.GONE);
        } else {
            this.progressBar.setVisibility(View.GONE);
            this.textView.setVisibility(View.VISIBLE);
        }
    }
    
}
