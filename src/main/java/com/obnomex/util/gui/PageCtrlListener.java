/*
 * Supplies PageControl's indicator views and is told which page was tapped.
 */
package com.obnomex.util.gui;

import android.view.View;

public interface PageCtrlListener {
	void goToPage(int pageIdx);

	View createPageCtrlView(int pageNo);
}
