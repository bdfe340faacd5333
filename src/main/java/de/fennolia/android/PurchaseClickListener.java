/*
 * Dialog button listener that starts a purchase in the abo dialog with the subscription product,
 * payment product and product id it was given.
 */
package de.fennolia.android;

import android.content.DialogInterface;

import com.obnomex.p4p.subscription.Product;

class PurchaseClickListener implements DialogInterface.OnClickListener
{
	final AboDialog aboDialog;
	final Product product;
	/**
	 * Fully qualified because Product already names the imported subscription type.
	 */
	final com.obnomex.paylib.Product payment;
	final String productId;
	
	PurchaseClickListener(AboDialog aboDialog, Product product, com.obnomex.paylib.Product payment, String productId)
	{
		this.aboDialog = aboDialog;
		this.product = product;
		this.payment = payment;
		this.productId = productId;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		aboDialog.startPurchase(product, payment, productId);
	}
}
