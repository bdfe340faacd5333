/*
 * Fills a footer text with a formatted string that names the selected channel's title in upper
 * case.
 */
package de.fennolia.android.cell;

import android.view.View;
import android.widget.TextView;

import de.fennolia.android.ABApp;
import de.fennolia.android.R;
import de.fennolia.android.model.NewsChannel;

public class NewsChannelFooterHolder {
    
    private TextView footerText;
    
    public NewsChannelFooterHolder(View view) {
        this.footerText = (TextView) view.findViewById(R.id.NewsChannelFooter_TextView);
    }

    public void setChannel(NewsChannel selectedChannel) {
        // A null channel and a channel without a title both clear the text, so a previous
        // channel's name never remains after rebinding.
        if (selectedChannel != null) {
            if (selectedChannel.getTitle() != null) {
                this.footerText.setText(ABApp.getInstance2().getString(R.string.all_news_in_channel,
                        selectedChannel.getTitle().toUpperCase()));
            } else {
                this.footerText.setText(null);
            }
        } else {
            this.footerText.setText(null);
        }
    }

}
