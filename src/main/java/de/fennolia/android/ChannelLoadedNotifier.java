/*
 * Runnable that makes the owning HomeAdapter redraw its list after a channel's cells are rebuilt.
 */
package de.fennolia.android;

class ChannelLoadedNotifier implements Runnable {

    final HomeAdapter owner;
    
    ChannelLoadedNotifier(HomeAdapter owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        this.owner.notifyDataSetChanged();
    }
}
