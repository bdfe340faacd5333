/*
 * Closes the tutorial by finishing its activity when the attached view is tapped.
 */
package de.fennolia.android;

import android.view.View;

class TutorialCloseListener implements View.OnClickListener {
    final TutorialActiviy tutorial;

    TutorialCloseListener(TutorialActiviy tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void onClick(View v) {
        this.tutorial.finish();
    }
}
