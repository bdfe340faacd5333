/*
 * Opens a month's archive. When the tapped row is a grouped-date cell holding a Date, it pushes a
 * KioskDateDialog for that month onto the kiosk's navigation container with animation. Other rows,
 * and a missing container, are ignored.
 */
package de.fennolia.android;

import android.view.View;
import android.widget.AdapterView;

import com.obnomex.uilib.clouddialog.NavigationViewContainer;

import de.fennolia.android.list.CellItem;
import de.fennolia.android.list.CellType;

import java.util.Date;

class KioskItemClickListener implements AdapterView.OnItemClickListener {

	final KioskDialog kiosk;

	KioskItemClickListener(KioskDialog contexte) {
		this.kiosk = contexte;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CellItem item = kiosk.adapter.getItemAt(position);

		if (item != null && item.type == CellType.GroupedItemsDateCell
				&& item.data instanceof Date) {
			Date date = (Date) item.data;
			NavigationViewContainer pinnwand = kiosk.getContainer();

			if (pinnwand != null) {
				pinnwand.pushViewController(new KioskDateDialog(kiosk.activity, date), true);
			}
		}

	}

}
