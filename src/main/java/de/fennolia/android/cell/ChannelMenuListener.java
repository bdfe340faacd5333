/*
 * Callback for a channel row's add and remove buttons; each call receives that row's channel.
 */
package de.fennolia.android.cell;

import de.fennolia.android.model.NewsChannel;

public interface ChannelMenuListener {

    public void onAddChannel(NewsChannel channel);
    public void onRemoveChannel(NewsChannel channel);
    
}
