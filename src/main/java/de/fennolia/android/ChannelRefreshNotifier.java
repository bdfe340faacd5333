/*
 * Runnable that HomeAdapter posts to the UI thread from onChannelFinished, to redraw its list.
 */
package de.fennolia.android;

class ChannelRefreshNotifier implements Runnable {

    final HomeAdapter owner;
    
    ChannelRefreshNotifier(HomeAdapter owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        this.owner.notifyDataSetChanged();
    }
}
