/*
 * Abstract adapter that supplies an item count, a slot count and, for each position, a view built
 * for a given orientation and target flag.
 */
package com.obnomex.uilib;

import android.view.View;
import android.view.ViewGroup;

public abstract class CopyCoverFlowAdapter {

	public abstract int getSlotCount();

	public abstract View getView(
			int position,
			CopyScreenOrientation orientation,
			boolean isTarget,
			View convertView,
			ViewGroup parent);

	public abstract int getCount();

}
