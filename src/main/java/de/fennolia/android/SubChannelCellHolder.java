/*
 * Row holder that MenuAdapter creates for MenuNewsSub and MenuFavoritesSub cells; getView reuses a
 * cell only when its tag is of this class.
 */
package de.fennolia.android;

import android.view.View;

import de.fennolia.android.cell.ChannelMenuItemHolder;
import de.fennolia.android.cell.ChannelMenuListener;

class SubChannelCellHolder extends ChannelMenuItemHolder {
	
	final MenuActivity menuActivity;

	public SubChannelCellHolder(MenuActivity menuActivity, ChannelMenuListener clickListener, View cellView) {
		super(clickListener, cellView);
		this.menuActivity = menuActivity;
	}

}
