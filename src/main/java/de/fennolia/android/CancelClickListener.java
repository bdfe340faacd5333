/*
 * Turns off date filtering on the kiosk archive adapter and redraws the list; KioskDateDialog
 * attaches it to its selector's cancel button.
 */
package de.fennolia.android;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    
    final KioskDateDialog owner;
    
    CancelClickListener(KioskDateDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        this.owner.adapter.setFiltered(false);
        this.owner.adapter.notifyDataSetChanged();
    }
}
