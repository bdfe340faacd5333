/*
 * Animates a list header height one step per message and re-sends itself until the height passes
 * the target. what 0 aims at refreshHeaderHeight and what 1 aims at zero, while arg1 carries the
 * height for this step.
 */
package com.obnomex.uilib;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
	
	final RefreshableListView list;
	
	RefreshHandler(RefreshableListView list) {
		
		super();
		this.list= list;
	}

	@Override
	public void handleMessage (Message msg) {

		super.handleMessage(msg);

		int finalHeight = 0;

		switch(msg.what){

			case 0:
				finalHeight = list.refreshHeaderHeight;
				break;
			case 1:
				finalHeight = 0;
				break;
		}


		// Only shrinking is animated: once arg1 drops below the target no further message is sent,
		// and the last height set equals the target.
		if(msg.arg1 >= finalHeight){
			list.setHeaderHeight(msg.arg1);
			// Each step removes a tenth of the remaining distance, at least 1: from 100 toward 0
			// the heights run 100, 90, 81, 73 and so on.
			int animOffset = (((msg.arg1 - finalHeight)) / 10);
			if(animOffset == 0)
				list.animHandler.sendMessage(list.animHandler.obtainMessage(msg.what, msg.arg1 - 1, 0));
			else
				list.animHandler.sendMessage(list.animHandler.obtainMessage(msg.what, msg.arg1 - animOffset, 0));

		}
	}
}
