/*
 * Reads the newAbosEnabled and newAbosPrefix app parameters, giving false or null when the app
 * data or its params are missing.
 */
package de.fennolia.android.model;

import de.fennolia.android.ABApp;

public class NewAbosConfig {

	public static boolean isNewAbosEnabled() {
		String flag;
		if (ABApp.getInstance().getAppData() != null && ABApp.getInstance().getAppData().getParams() != null) {
			flag = ABApp.getInstance().getAppData().getParams().getParameter("newAbosEnabled");
		} else {
			return false;
		}

		// Only a positive integer enables the flag; e.g. 1 gives true, while 0 or a non-numeric
		// value gives false.
		if (flag != null) {
			try {
				int i = Integer.parseInt(flag);
				return i > 0;
			} catch (Throwable e) {
			}
		}

		return false;
	}

	public static String getNewAbosPrefix() {
		if (ABApp.getInstance().getAppData() != null && ABApp.getInstance().getAppData().getParams() != null) {
			return ABApp.getInstance().getAppData().getParams().getParameter("newAbosPrefix");
		} else {
			return null;
		}
	}

}
