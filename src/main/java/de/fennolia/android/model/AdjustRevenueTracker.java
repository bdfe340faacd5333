/*
 * Looks up a product's price in the productPrices app parameter, a JSON object keyed by product
 * id, and reports that price as revenue to Adjust. Null or empty ids, missing app data, missing
 * parameters and unknown products all end silently.
 */
package de.fennolia.android.model;

import android.util.Log;

import com.adjust.sdk.Adjust;
import com.obnomex.p4p.App;

import org.json.JSONObject;

/**
 * tracking revenue
 */

public class AdjustRevenueTracker {

   public static void trackRevenue(String productId) {
      try {
         Log.d("Adjust", "track revenue productId " + productId);
         if (productId != null && productId.length() != 0) {
            if (App.getInstance().getAppData() != null && App.getInstance().getAppData().getParams() != null) {
               String pricesJson = App.getInstance().getAppData().getParams().getParameter("productPrices");
               Log.d("Adjust", "track revenue prices " + pricesJson);
               if (pricesJson != null && pricesJson.length() != 0) {
                  JSONObject prices = new JSONObject(pricesJson);
                  // optString with a null default yields null for an absent key, so unknown
                  // products report nothing; e.g. {"abc":"2.99"} with id abc reports 2.99.
                  String priceString = prices.optString(productId, null);
                  Log.d("Adjust", "track revenue priceString " + priceString);
                  if (priceString != null && priceString.length() != 0) {
                     double revenue = Double.parseDouble(priceString);
                     Log.d("Adjust", "track revenue revenue " + revenue);
                     Adjust.trackRevenue(revenue, "ADJUST_EVENT_TOKEN");
                  }
               }
            }
         }
      } catch (Throwable ex) {
         // Malformed JSON or a non-numeric price ends up here and is only logged.
         Log.e("Adjust", "track revenue EX", ex);
      }
   }
}
