/*
 * Completes the probe lookup started in PdfTestApp.applyAccess: once product info for the group
 * arrives, the app starts a probe for that group's latest document with the loaded data.
 */
package com.obnomex.pdftest;

import com.obnomex.p4p.InfoCallback;
import com.obnomex.p4p.Response;
import com.obnomex.p4p.UpdateInfo;
import com.obnomex.p4p.subscription.ProductGroup;

class ProductCallback implements InfoCallback {
	final PdfTestApp app;
	final ProductGroup place;
	ProductCallback(PdfTestApp app, ProductGroup place) {
		this.app = app;
		this.place = place;
	}
	@Override
	public void onInfoLoaded(Response<UpdateInfo> status) {
		app.probeAbo(place.getLatestDocument(), status.data, false);
	}
}
