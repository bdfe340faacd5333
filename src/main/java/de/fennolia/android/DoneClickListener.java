package de.fennolia.android;

import android.view.View;

/**
 * Shows the issues of the date chosen in the date adapter, then redraws the list.
 */
class DoneClickListener implements View.OnClickListener {
    
    final KioskDateDialog owner;
    
    DoneClickListener(KioskDateDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        this.owner.adapter.onDateChanged(this.owner.dateAdapter.getSelectedDate());
        this.owner.adapter.notifyDataSetChanged();
    }
}
