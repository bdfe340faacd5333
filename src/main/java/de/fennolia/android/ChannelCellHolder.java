/*
 * Row holder that MenuAdapter creates for MenuNewsMain cells; over ChannelMenuItemHolder it adds
 * only a reference to the MenuActivity.
 */
package de.fennolia.android;

import android.view.View;

import de.fennolia.android.cell.ChannelMenuItemHolder;
import de.fennolia.android.cell.ChannelMenuListener;

class ChannelCellHolder extends ChannelMenuItemHolder {

	final MenuActivity menuActivity;
	
	public ChannelCellHolder(MenuActivity menuActivity, ChannelMenuListener clickListener, View cellView) {
		super(clickListener, cellView);
		this.menuActivity = menuActivity;
	}

}
