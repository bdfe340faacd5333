package de.fennolia.android;

import android.view.View;

/**
 * Replaces the issue list with the result of the date adapter's rebuildViewTypes, then redraws it.
 */
class DoneClickListener implements View.OnClickListener {
    
    final KioskDateDialog owner;
    
    DoneClickListener(KioskDateDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        this.owner.adapter.setItems(this.owner.dateAdapter.rebuildViewTypes());
        this.owner.adapter.notifyDataSetChanged();
    }
}
