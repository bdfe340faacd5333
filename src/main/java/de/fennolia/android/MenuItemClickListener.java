/*
 * Handles menu taps. A row of any of the three channel types switches the app to that channel, and
 * the settings row opens SettingsActivity.
 */
package de.fennolia.android;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import de.fennolia.android.list.CellItem;
import de.fennolia.android.list.CellType;
import de.fennolia.android.model.NewsChannel;

class MenuItemClickListener implements AdapterView.OnItemClickListener {

	final MenuActivity menuActivity;
	
	MenuItemClickListener(MenuActivity menuActivity) {
		this.menuActivity = menuActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		CellItem item = menuActivity.menuAdapter.getItemAt((int)id);
		if (item != null) {
			// Other rows, such as the favorites header, and channel rows without NewsChannel data
			// do nothing.
			if (((item.type == CellType.MenuNewsSub) || (item.type == CellType.MenuNewsMain) || (item.type == CellType.MenuFavoritesSub)) && item.data instanceof NewsChannel) {
				NewsChannel channel = (NewsChannel) item.data;
				// The menu only closes when setInitState reports success; otherwise it stays open.
				if (ABApp.setInitState(channel)) {
					menuActivity.finish();
					menuActivity.overridePendingTransition(R.anim.hold, R.anim.menu_out);
				}
			} else if (item.type == CellType.MenuSettings) {
				Intent i = new Intent(menuActivity, SettingsActivity.class);
				// Unlike a channel choice, this does not finish the menu, so it remains beneath
				// the settings screen.
				menuActivity.startActivity(i);
				menuActivity.overridePendingTransition(R.anim.push_in, R.anim.hold);
			}
		}
	}

}
