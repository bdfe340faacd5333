/*
 * Drives the edit controls of a favorites section. Pressing edit blanks and disables the edit
 * button and reveals the done/cancel layout, and done or cancel restore it. Each press notifies
 * the FavoritesEditListener first and then updates the views.
 */
package de.fennolia.android.cell;

import android.view.View;
import android.widget.Button;

import de.fennolia.android.R;

public class FavoritesEditHolder implements View.OnClickListener {

	private Button editButton;
	private Button doneButton;
	private Button cancelButton;
	private View editLayout;
	private FavoritesEditListener listener;
	
	public FavoritesEditHolder(View view, FavoritesEditListener listener) {
	    this.listener = listener;
	    
	    this.editButton = (Button) view.findViewById(R.id.MenuFavorites_EditButton);
	    this.editButton.setOnClickListener(this);
	    
	    this.doneButton = (Button) view.findViewById(R.id.MenuFavorites_DoneButton);
	    this.doneButton.setOnClickListener(this);
	    
	    this.cancelButton = (Button) view.findViewById(R.id.MenuFavorites_CancelButton);
	    this.cancelButton.setOnClickListener(this);
	    
	    this.editLayout = view.findViewById(R.id.MenuFavorites_EditLayout);
	}
	
	/**
	 * While editing, the edit button loses its label and is disabled, so it cannot be pressed
	 * again. Leaving edit mode restores the label from resources and hides the done/cancel layout.
	 */
	public void setEditing(boolean editing) {
		if (editing) {
			this.editButton.setText(null);
			this.editButton.setEnabled(false);
			this.editLayout.setVisibility(View.VISIBLE);
		} else {
			this.editButton.setText(R.string.favorites_edit);
			this.editButton.setEnabled(true);
			this.editLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
	    // With no listener set, taps are ignored entirely and the edit state stays as it is.
	    if (this.listener != null) {
	        if (v == this.editButton) {
	            this.listener.onEdit();
	            this.setEditing(true);
	            this.editLayout.requestLayout();
	        } else if (v == this.doneButton) {
	            this.listener.onDone();
	            this.setEditing(false);
	            this.editLayout.requestLayout();
	        } else if (v == this.cancelButton) {
                this.listener.onCancel();
                this.setEditing(false);
                this.editLayout.requestLayout();
            }
	    }
	}

}
