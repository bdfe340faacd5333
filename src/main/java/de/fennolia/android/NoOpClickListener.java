package de.fennolia.android;

import android.content.DialogInterface;

/**
 * Dialog button listener that does nothing when its button is pressed.
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {
    
    NoOpClickListener(){
        
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) { }
}
