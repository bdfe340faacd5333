/*
 * Fills an info text with the displayed and total article counts through a formatted string
 * resource.
 */
package de.fennolia.android.cell;

import android.view.View;
import android.widget.TextView;

import de.fennolia.android.ABApp;
import de.fennolia.android.R;

public class MoreArticlesInfoHolder {
    
    TextView infoText;
    
    public MoreArticlesInfoHolder(View view) {
        this.infoText = (TextView) view.findViewById(R.id.MoreArticles_InfoText);
    }
    
    public void setArticleCount(int displayedCount, int totalCount) {
        // Any negative count clears the text, while 0 is still formatted; for example, 0 and 25
        // produce a message.
        if (displayedCount > -1 && totalCount > -1) {
            infoText.setText(ABApp.getInstance2().getString(
                    R.string.more_articles_info, displayedCount, totalCount));
        } else {
            infoText.setText(null);
        }
    }

}
