/*
 * Fills the subscription panel with one button per offered product. Products are first sorted by
 * subscription period. Only those whose product id contains the configured new-abo prefix and that
 * are not PROBE_ABO get a row. Each row is inflated, wrapped in an AboProductButton that is kept
 * in buttons, and appended to buttonsLayout.
 */
package de.fennolia.android;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obnomex.p4p.subscription.Product;
import com.obnomex.p4p.subscription.SubscriptionType;

import de.fennolia.android.model.NewAbosConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

public class AboButtonsPanel extends AboTypeView {
	
	public AboButtonsPanel(
			BaseActivity baseActivity,
			LayoutInflater inflater,
			HashMap<String, Object> aboResourcePreset, View rootView, AboPurchaseListener purchaseListener) {
		super(baseActivity, inflater, aboResourcePreset, rootView, purchaseListener);
	}


	@Override
	protected void addProductButtons(Vector<? extends Product> products, final LayoutInflater inflater) {

		// Sorting happens in place before the prefix check, so the caller's vector ends up ordered
		// by period even when no button is added.
		Collections.sort(products, new AboOrderComparator(this));
		
		String newAbosPrefix = NewAbosConfig.getNewAbosPrefix();
		if (newAbosPrefix == null || newAbosPrefix.length() == 0) {
			return;
		}
		for (final Product product : products) {
			if (!product.getProductId().contains(newAbosPrefix) || 
				product.getType() == SubscriptionType.PROBE_ABO) {
				continue;
			}

			View cell = inflater.inflate(R.layout.new_abo_button, buttonsLayout, false);
			cell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			AboProductButton productButton = new AboProductButton(this, cell, product);
			buttons.add(productButton);
			
			buttonsLayout.addView(cell);
		}
	}
}
