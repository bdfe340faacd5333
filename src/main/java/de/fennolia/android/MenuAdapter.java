/*
 * Backs the side menu list and its favorites editing. items starts with the settings row and the
 * favorites header at indices 0 and 1, then the favorite rows, then each main channel followed by
 * its sub channels. subscribedChannels holds the committed favorites. onEdit copies them into
 * favoriteChannels, which onAddChannel, onRemoveChannel and drop change while editing; onDone
 * commits the copy and onCancel discards it. MenuDragController uses rebuildViewTypes and
 * getNewsMainIndex to keep drags inside the favorites block.
 */
package de.fennolia.android;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobeta.android.dslv.DragSortListView;

import de.fennolia.android.cell.ChannelMenuItemHolder;
import de.fennolia.android.cell.ChannelMenuListener;
import de.fennolia.android.cell.FavoritesEditHolder;
import de.fennolia.android.cell.FavoritesEditListener;
import de.fennolia.android.list.CellAdapter;
import de.fennolia.android.list.CellItem;
import de.fennolia.android.list.CellType;
import de.fennolia.android.model.NewsChannel;

import de.d360.android.sdk.v2.D360Sdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MenuAdapter extends CellAdapter implements DragSortListView.DropListener, ChannelMenuListener, FavoritesEditListener {

	final MenuActivity menuActivity;

	/**
	 * Committed favorites; isFavorite reads this list outside editing.
	 */
	private List<NewsChannel> subscribedChannels = new ArrayList<NewsChannel>();
	/**
	 * Working copy used during editing; onDone and onCancel empty it again.
	 */
	private List<NewsChannel> favoriteChannels = new ArrayList<NewsChannel>();
	private boolean editing = false;

	public MenuAdapter(MenuActivity menuActivity) {
		super();
		this.menuActivity = menuActivity;
		items.add(new CellItem(CellType.MenuSettings, menuActivity.getString(R.string.settings)));
		items.add(new CellItem(CellType.MenuFavorites, menuActivity.getString(R.string.favorites_channels)));
	}

	private boolean isFavorite(NewsChannel channel) {
		// In edit mode the working copy is checked, so the marks follow uncommitted changes.
		return editing ? favoriteChannels.contains(channel) : subscribedChannels.contains(channel);
	}
	
	// returns the position two below the MenuFavorites header, or -1
	public int rebuildViewTypes() {
		// With the favorites header at index 1 this returns 3.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).type == CellType.MenuFavorites) {
				return i + 2;
			}
		}
		return -1;
	}

	public void rebuildMenu(List<NewsChannel> mainChannels, List<NewsChannel> currentFavorites, NewsChannel specialChannel) {
		editing = false;
		// Drops every row after the two header rows; items.remove(2) repeats until the size is 2.
		for (int i = 2; i < items.size();) {
			items.remove(2);
		}
		subscribedChannels.clear();
		if (currentFavorites != null) {
			subscribedChannels.addAll(currentFavorites);
		}
		if (mainChannels != null) {
			// Favorite rows are only built when mainChannels is non-null. The first gets extra
			// false and the rest true, and getView passes this as the third updateState argument.
			for (int i = 0; i < subscribedChannels.size(); i++) {
				items.add(new CellItem(CellType.MenuFavoritesSub, subscribedChannels.get(i), (i == 0) ? false : true));
			}
			for (int i = 0; i < mainChannels.size(); i++) {
				NewsChannel mainChannel = mainChannels.get(i);
				// specialChannel, when given, is left out of the main section together with its
				// sub channels.
				if (specialChannel == null || !mainChannel.equals(specialChannel)) {
					items.add(new CellItem(CellType.MenuNewsMain, mainChannel));
					if (mainChannel.getSubChannels() != null) {
						for (int j = 0; j < mainChannel.getSubChannels().size(); j++) {
							NewsChannel subToMainC = (NewsChannel) mainChannel.getSubChannels().get(j);
							items.add(new CellItem(CellType.MenuNewsSub, subToMainC, false));
						}
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	public int getNewsMainIndex() {
		// Returns one past the first MenuNewsMain row, e.g. 6 when that row is at index 5, or -1
		// when there is none.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).type == CellType.MenuNewsMain) {
				return i + 1;
			}
		}
		return -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row is disabled while editing, so list item clicks are not delivered until the
		// edit ends.
		return !editing;
	}

	@Override
	public void onAddChannel(NewsChannel newsChannel) {
		// Ignored outside editing and for channels already in the working copy.
		if (!editing || favoriteChannels.contains(newsChannel)) {
			return;
		}
		favoriteChannels.add(newsChannel);
		// The new row goes right after the last favorite row, which is found by scanning
		// backwards. If no favorite row exists, no row is added, although the channel is still
		// recorded in favoriteChannels.
		for (int i = items.size() - 1; i >= 0; i--) {
			CellItem item = items.get(i);
			if (item.type == CellType.MenuFavoritesSub) {
				items.add(i + 1, new CellItem(CellType.MenuFavoritesSub, newsChannel,  (i == 0) ? false : true));
				notifyDataSetChanged();
				return;
			}
		}
	}

	@Override
	public void onRemoveChannel(NewsChannel newsChannel) {
		if (!editing || !favoriteChannels.contains(newsChannel)) {
			return;
		}
		favoriteChannels.remove(newsChannel);
		// Only the first favorite row holding this channel is removed.
		for (int i = 0; i < items.size(); i++) {
			CellItem item = items.get(i);
			if (item.type == CellType.MenuFavoritesSub && newsChannel.equals(item.data)) {
				items.remove(item);
				notifyDataSetChanged();
				return;
			}
		}
	}

	@Override
	public void onEdit() {
		favoriteChannels.clear();
		favoriteChannels.addAll(subscribedChannels);
		editing = true;
		notifyDataSetChanged();
	}

	@Override
	public void onDone() {
		subscribedChannels.clear();
		subscribedChannels.addAll(favoriteChannels);
		// Commits the working copy and saves it through the news feed, then reports the committed
		// paths as a SelectedSections event.
		ABApp.getInstance2().getNewsFeed().setFavorites(favoriteChannels);
		favoriteChannels.clear();
		editing = false;
		notifyDataSetChanged();
		
		try {
			JSONObject parameters = new JSONObject();
			JSONArray sections = new JSONArray();
			for (NewsChannel channel : subscribedChannels) {
				sections.put(channel.getPath());
			}
			parameters.put("name", "SelectedSections");
			parameters.put("subscribedTo", sections);
			D360Sdk.trackEventWithParameters("TrackEvent", parameters);
		} catch (JSONException ex) {
			
		}		
	}

	@Override
	public void onCancel() {
		favoriteChannels.clear();
		// Removes all favorite rows in place, advancing i only when nothing was removed, then
		// reinserts the committed favorites from index 2.
		for (int i = 0; i < items.size();) {
			CellItem item = items.get(i);
			if (item.type == CellType.MenuFavoritesSub) {
				items.remove(item);
			} else {
				i++;
			}
		}
		for (int i = 0; i < subscribedChannels.size(); i++) {
			items.add(2 + i, new CellItem(CellType.MenuFavoritesSub, subscribedChannels.get(i),  (i == 0) ? false : true));
		}
		editing = false;
		notifyDataSetChanged();
	}

	public boolean isEditing() {
		return editing;
	}

	@Override
	public View getView(int position, View cellView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(menuActivity);
		CellItem item = getItemAt(position);
		CellType type = item.type;
		if (type == CellType.MenuSettings) {
			// Each branch reuses cellView only when its tag is of that row's kind (for settings,
			// the same string); otherwise it inflates and tags a fresh cell.
			if (cellView == null || cellView.getTag() == null || !(cellView.getTag() instanceof String) || !cellView.getTag().equals(item.data)) {
				cellView = inflater.inflate(R.layout.menu_settings_cell, parent, false);
				cellView.setTag(item.data);
			}
		} else if (type == CellType.MenuFavorites) {
			FavoritesEditHolder holder;
			if (cellView == null || cellView.getTag() == null || !(cellView.getTag() instanceof FavoritesEditHolder)) {
				cellView = inflater.inflate(R.layout.menu_favorites_cell, parent, false);
				holder = new FavoritesEditHolder(cellView, this);
				cellView.setTag(holder);
			} else {
				holder = (FavoritesEditHolder)cellView.getTag();
			}
			// Edit state is applied on every bind, because a reused view may still show an older
			// state.
			holder.setEditing(editing);
		} else if (type == CellType.MenuNewsMain) {
			ChannelCellHolder holder;
			if (cellView == null || cellView.getTag() == null || !(cellView.getTag() instanceof ChannelMenuItemHolder)) {
				cellView = inflater.inflate(R.layout.menu_main_channel_cell, parent, false);
				holder = new ChannelCellHolder(menuActivity, this, cellView);
				cellView.setTag(holder);
			} else {
				holder = (ChannelCellHolder)cellView.getTag();
			}
			if (item.data instanceof NewsChannel) {
				NewsChannel channel = (NewsChannel)item.data;
				holder.setChannel(channel);
				holder.updateState(editing, isFavorite(channel), false);
			} else {
				holder.setChannel(null);
				holder.updateState(editing, false, false);
			}
		} else if (type == CellType.MenuNewsSub || type == CellType.MenuFavoritesSub) {
			SubChannelCellHolder holder;
			if (cellView == null || cellView.getTag() == null || !(cellView.getTag() instanceof SubChannelCellHolder)) {
				cellView = inflater.inflate(R.layout.menu_sub_channel_cell, parent, false);
				holder = new SubChannelCellHolder(menuActivity, this, cellView);
				cellView.setTag(holder);
			} else {
				holder = (SubChannelCellHolder)cellView.getTag();
			}
			if (item.data instanceof NewsChannel) {
				NewsChannel channel = (NewsChannel)item.data;
				holder.setChannel(channel);
				// Rows without a Boolean extra default to true; MenuNewsSub rows carry false.
				boolean showFn = true;
				if (item.extra != null && item.extra instanceof Boolean) {
					showFn = ((Boolean)item.extra).booleanValue();
				}
				holder.updateState(editing, isFavorite(channel), showFn);
			} else {
				holder.setChannel(null);
				holder.updateState(editing, false, true);
			}
		}
		return cellView;
	}

	@Override
	public void drop(int from, int to) {
		// Ignored outside editing, or when the row does not move.
		if (!editing || from == to) {
			return;
		}
		// Moves the row, then rebuilds favoriteChannels from the order of the favorite rows.
		// Example: with favorites A, B, C at 2, 3, 4, drop(2, 4) gives B, C, A.
		CellItem item = items.remove(from);
		items.add(to, item);
		favoriteChannels.clear();
		for (int i = 0; i < items.size(); i++) {
			CellItem currentItem = items.get(i);
			if (items.get(i).type == CellType.MenuFavoritesSub) {
				favoriteChannels.add((NewsChannel)currentItem.data);
			}
		}
		notifyDataSetChanged();
	}

}
