/*
 * Keeps a single payment backend instance behind static helpers. install and installWithoutHandler
 * replace any current instance with a BillingPaymentLib and set the shared SKU mapper;
 * installNullImpl installs a StubPaymentLib instead. In each case the old instance gets refresh()
 * before being dropped, and a construction failure leaves no instance and returns false.
 * isEntitled and configure return false while no instance exists. configure stores a JSON config
 * whose optional suffixesRegEx entry replaces the pattern used by stripSuffix.
 */
package com.obnomex.paylib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obnomex.paylib.billing.BillingPaymentLib;

import java.util.List;

import org.json.JSONObject;

public abstract class PaymentLib {
    public Context context;
    protected JSONObject config;
    protected boolean enabled = true;
    /**
     * The default pattern matches a version tag such as ".v12" that ends at a word boundary, so
     * stripSuffix turns "pro.v12" into "pro".
     */
    protected String suffixRegex = "\\.v[0-9]{1,3}\\b";
    private static PaymentLib instance;

    protected PaymentLib(Context context) {
        this.context = context;
    }

    public static boolean installNullImpl(Context context) {
        if (instance != null) {
            instance.refresh();
            instance = null;
        }

        boolean res = false;

        try {
            instance = new StubPaymentLib(context);
            res = true;
        } catch (Throwable ex) {

        }

        return res;
    }

    public static boolean installWithoutHandler(Context context, String initialConfigInfo, final boolean demo) {
        return install(context, initialConfigInfo, demo, null);
    }

    public static boolean install(Context context, String initialConfigInfo, final boolean demo, SkuMapper handler) {
        // The mapper is stored on Product before construction, so it stays set even when install
        // returns false.
        Product.mapper = handler;


        if (instance != null) {
            instance.refresh();
            instance = null;
        }
        boolean res = false;

        try {
            instance = new BillingPaymentLib(context, initialConfigInfo, demo);
            res = true;
        } catch (Throwable ex) {

        }

        return res;
    }

    public static boolean isEntitled(String sku) {
        if (instance != null) {
            return instance.checkEntitlement(sku);
        }
        return false;
    }

    public static SkuMapper getHandler() {
        return Product.mapper;
    }

    public static boolean configure(String toUpdates) {
        if (instance != null && toUpdates != null) {
            // A null config text is rejected here and never reaches parseConfig.
            return instance.parseConfig(toUpdates);
        }
        return false;
    }

    public static PaymentLib getInstance() {
        return instance;
    }

    public abstract String startPurchase(Activity activity, final PurchaseCallback callback, final Product item, Object meta);

    public abstract void refresh();

    public abstract void loadItems(ItemLoadListener info, final List<String> items, final String currencyHint);

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public abstract boolean queryProducts(ProductsCallback callback, List<String> productIds, String localeCode);

    /** Opens the store's own page for this app; without a store there is nothing to open. */
    public void openStore(Context context, String sku) {
    }

    /**
     * The base implementation reports no entitlement for any SKU.
     */
    protected boolean checkEntitlement(String sku) {
        return false;
    }

    /**
     * The base implementation returns a fixed marker string rather than an account id.
     */
    public synchronized String getAccountUid() {
        return "NULL_ACCOUNT_UID";
    }

    protected boolean parseConfig(String toUpdates) {
        try {
            // Replaces the whole config on each call. Invalid JSON throws before the assignment,
            // which leaves the previous config and regex in place and returns false.
            this.config = new JSONObject(toUpdates);
            if (config.has("suffixesRegEx")) {
                suffixRegex = config.getString("suffixesRegEx");
                // Removing the key after copying it means hasConfigKey and appendConfigValue never
                // see it.
                config.remove("suffixesRegEx");
            }
            return true;
        } catch (Throwable ex) {

        }

        return false;
    }

    public String stripSuffix(String name) {
        if (suffixRegex != null) {
            // Only the first match is removed.
            return name.replaceFirst(suffixRegex, "");
        }
        return name;
    }

    public boolean hasConfigKey(String key) {
        return config != null ? config.has(key) : false;
    }

    /**
     * Appends config[pre] to the key itself. Example: with config {"gold":"_eu"}, the argument
     * "gold" returns "gold_eu". A missing key or an absent config returns the argument unchanged.
     */
    public String appendConfigValue(String pre) {
        String add = "";

        if (config != null) {
            add = config.optString(pre, null);

            if (add != null) {
                pre += add;
            }
        }

        return pre;
    }
}
