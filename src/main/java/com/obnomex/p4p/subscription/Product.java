/*
 * Models one purchasable offer for a publication group: its store id, kind, availability, renewal
 * flag, display label and status text. Three routes build it: the public constructor, parseProduct
 * for catalog JSON, and parseIssueProduct for a single issue. The first two share the same
 * period-driven rules for kind, renewal and label, which draw on format strings in
 * AppConfig.settingsHolder. write serializes the state in a fixed order, and getLabel can rebuild
 * the label on each call when lazyLabels is set.
 */
package com.obnomex.p4p.subscription;

import com.obnomex.p4p.AppConfig;

import java.io.DataOutput;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Writable {

    /**
     * The probe branches read this group's properties, so it must be non-null for ids starting
     * with "probeAbo." whose period is not one of the fixed values.
     */
    protected ProductGroup publication;
    protected String productId;

    protected SubscriptionType type;
    protected int available;
    protected int subscriptionPeriod;
    protected boolean autoRenew = false;
    /**
     * Defaults to empty so write can always pass it to writeUTF, which rejects null.
     */
    protected String sapId = "";
    protected String label;
    /**
     * Shown until setStatusText replaces it. write also writes it, so it must stay non-null.
     */
    protected String statusText = "--";
    /**
     * Only parseIssueProduct sets this; products built by the other routes leave it null.
     */
    protected Issue issue;

    // -- private ctor used by the JSON parsers
    private Product() {}

    /**
     * Pattern of a two-digit day, two-digit month and four-digit year, joined by dashes.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Turns the configured filename date pattern into a regex by making each y, M and d a single
     * digit. For a pattern such as yyyyMMdd this gives eight [0-9] classes, and because matches
     * needs the whole string to match, only an id made entirely of such a date passes.
     */
    private static final String ID_PATTERN = AppConfig.filenameDatePattern.replace("y", "[0-9]").replace("M", "[0-9]").replace("d", "[0-9]");
    /**
     * When true, getLabel recomputes the label from the current settings on every call instead of
     * returning the stored one.
     */
    public static boolean lazyLabels = false;

    /**
     * Derives kind, renewal and label from the period. Period 1 is a single purchase that renews
     * unless the whole id matches the date pattern. Periods 30, 60, 90, 180 and 365 are fixed
     * subscriptions with month or year labels. Any other period is classified by id prefix. id
     * must be non-null for period 1 or any non-fixed period, since those paths call methods on it.
     */
    public Product(ProductGroup publication, String id, int period) {
        this.publication = publication;
        productId = id;
        // PdfProduct later overwrites this with its JSON value.
        available = 1;
        subscriptionPeriod = period;
        switch(subscriptionPeriod) {
            case 1: // Single purchase
                type = SubscriptionType.SINGLE_PURCHASE;
                autoRenew = !productId.matches(ID_PATTERN);
                label = AppConfig.settingsHolder.singlePurchaseLabel;
            break;
            case 30:
                type = SubscriptionType.ABO_30;
                // The month and year labels are format strings filled with a count; for example,
                // period 60 formats monthsLabel with 2.
                label = String.format(AppConfig.settingsHolder.monthLabel, 1);
                autoRenew = true;
                break;
            case 60:
                type = SubscriptionType.ABO_60;
                label = String.format(AppConfig.settingsHolder.monthsLabel, 2);
                autoRenew = true;
                break;
            case 90:
                type = SubscriptionType.ABO_90;
                label = String.format(AppConfig.settingsHolder.monthsLabel,3);
                autoRenew = true;
                break;
            case 180:
                type = SubscriptionType.ABO_180;
                label = String.format(AppConfig.settingsHolder.monthsLabel, 6);
                autoRenew = true;
                break;
            case 365:
                type = SubscriptionType.ABO_365;
                label = String.format(AppConfig.settingsHolder.yearLabel, 1);
                autoRenew = true;
                break;
            default:
                // Probe ids take their day count from the group's properties. A count of 1 uses
                // the singular label, more than 1 uses the plural, and 0 or less marks the product
                // invalid and leaves the label null.
                if(isProbeAbo(productId)) {
                    int probeDays = publication.getProperties().getProbeDays();
                    if(probeDays == 1) {
                        type = SubscriptionType.PROBE_ABO;
                        label = String.format(AppConfig.settingsHolder.probeDayLabel, 1);
                    } else if(probeDays > 0) {
                        type = SubscriptionType.PROBE_ABO;
                        label = String.format(AppConfig.settingsHolder.probeDaysLabel, probeDays);
                    } else {
                        type = SubscriptionType.INVALID;
                    }
                    autoRenew = true;
                } else if(isSinglePurchase(productId)) {
                    type = SubscriptionType.SINGLE_PURCHASE;
                    autoRenew = false;
                    label = null;
                } else {
                    // Other positive periods become an N-day subscription; for example, period 14
                    // formats daysLabel with 14. A zero or negative period is invalid.
                    if(subscriptionPeriod > 0)
                    {
                        type = SubscriptionType.ABO_XDAYS;
                        label = String.format(AppConfig.settingsHolder.daysLabel, subscriptionPeriod);

                    } else {
                        type = SubscriptionType.INVALID;
                        label = null;
                    }
                }

                autoRenew = true;
            break;
        }
    }

    /**
     * Builds a purchase of a single issue. The group is the root of the issue's publication, the
     * period is fixed at 1 and renewal is off. From JSON it reads only available and productId,
     * which throw JSONException when missing, plus the optional sapId.
     */
    public static Product parseIssueProduct(JSONObject jobj, Issue issue) throws JSONException {

        Product p = new Product();
        p.publication = issue.getPublication().getRoot();
        p.issue = issue;
        p.available = jobj.getInt("available");
        p.subscriptionPeriod = 1;
        p.type = SubscriptionType.SINGLE_PURCHASE;
        p.autoRenew = false;
        p.label = AppConfig.settingsHolder.singlePurchaseLabel;
        p.productId = jobj.getString("productId");
        p.sapId = jobj.optString("sapId", "");
        return p;
    }

    /**
     * Reads the required keys available, subscriptionPeriod and productId, plus the optional
     * sapId. It then applies the same period rules as the public constructor, so the probe branch
     * needs a non-null publication.
     */
    public static Product parseProduct(JSONObject obj, ProductGroup publication) throws JSONException {
        Product p = new Product();
        p.publication = publication;

        p.available = obj.getInt("available");

        p.subscriptionPeriod = obj.getInt("subscriptionPeriod");
        p.productId = obj.getString("productId");
        p.sapId = obj.optString("sapId", "");

        switch(p.subscriptionPeriod) {
            case 1: // Single purchase
                p.type = SubscriptionType.SINGLE_PURCHASE;
                p.autoRenew = !p.productId.matches(ID_PATTERN);
                p.label = AppConfig.settingsHolder.singlePurchaseLabel;
                break;
            case 30:
                p.type = SubscriptionType.ABO_30;
                p.label = String.format(AppConfig.settingsHolder.monthLabel, 1);
                p.autoRenew = true;
                break;
            case 60:
                p.type = SubscriptionType.ABO_60;
                p.label = String.format(AppConfig.settingsHolder.monthsLabel, 2);
                p.autoRenew = true;
                break;
            case 90:
                p.type = SubscriptionType.ABO_90;
                p.label = String.format(AppConfig.settingsHolder.monthsLabel,3);
                p.autoRenew = true;
                break;
            case 180:
                p.type = SubscriptionType.ABO_180;
                p.label = String.format(AppConfig.settingsHolder.monthsLabel, 6);
                p.autoRenew = true;
                break;
            case 365:
                p.type = SubscriptionType.ABO_365;
                p.label = String.format(AppConfig.settingsHolder.yearLabel, 1);
                p.autoRenew = true;
                break;
            default:
                if(isProbeAbo(p.productId)) {
                    int probeDays = p.publication.getProperties().getProbeDays();
                    if(probeDays == 1) {
                        p.type = SubscriptionType.PROBE_ABO;
                        p.label = String.format(AppConfig.settingsHolder.probeDayLabel, 1);
                    } else if(probeDays > 0) {
                        p.type = SubscriptionType.PROBE_ABO;
                        p.label = String.format(AppConfig.settingsHolder.probeDaysLabel, probeDays);
                    } else {
                        p.type = SubscriptionType.INVALID;
                    }
                    p.autoRenew = true;
                } else if(isSinglePurchase(p.productId)) {
                    p.type = SubscriptionType.SINGLE_PURCHASE;
                    p.autoRenew = false;
                    p.label = null;
                } else {
                    if(p.subscriptionPeriod > 0)
                    {
                        p.type = SubscriptionType.ABO_XDAYS;
                        p.label = String.format(AppConfig.settingsHolder.daysLabel, p.subscriptionPeriod);

                    } else {
                        p.type = SubscriptionType.INVALID;
                        p.label = null;
                    }
                }

                p.autoRenew = true;
                break;
        }
        return p;
    }

    /**
     * Collects ids in list order; duplicates are kept, and an empty list gives an empty result.
     */
    public static List<String> productIds(List<Product> products) {
        Vector<String> ids = new Vector<>();
        for(int i = 0 ; i < products.size() ; i++) {
            ids.add(products.get(i).getProductId());
        }
        return ids;
    }

    /**
     * Accepts ids that start with the configured coupon prefix, or ids of exactly eight ASCII
     * letters or digits. For example, "Ab3dE9fG" matches, while a seven-character or hyphenated id
     * does not.
     */
    public static boolean isValidId(String pid) {
        return pid.startsWith(AppConfig.instance.couponPrefix) || pid.matches("([[A-Z][a-z][0-9]]){8}");
    }

    public static boolean isProbeAbo(String pid) {
        // pid must be non-null, unlike isSinglePurchase, which returns false for null.
        return pid.startsWith("probeAbo.");
    }
    public static boolean isSinglePurchase(String pid) {
        return pid == null ? false : pid.startsWith(AppConfig.instance.storeName);
    }

    public int getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    /**
     * The field order here defines the stored layout: a leading 1, the kind's ordinal, period,
     * availability, renewal flag, then four strings. A null label is written as the literal "nUlL"
     * because writeUTF cannot take null, and productId must be non-null. The ordinal follows
     * SubscriptionType's declaration order.
     */
    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(1);
        out.writeInt(type.ordinal());
        out.writeInt(subscriptionPeriod);
        out.writeInt(available);
        out.writeBoolean(autoRenew);
        out.writeUTF(productId);
        out.writeUTF(sapId);
        out.writeUTF(label == null ? "nUlL" : label);
        out.writeUTF(statusText);
    }

    public ProductGroup getPublication() {
        return publication;
    }

    public boolean isAvailable() {
        // Any positive count means available; 0 or a negative count does not.
        return available > 0;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public boolean isSingleProduct() {
        return isSinglePurchase(productId);
    }
    public boolean isAutoRenew() {
        return autoRenew;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * With lazyLabels off, this returns the stored label. With it on, the stored label is
     * overwritten from current settings based on the period. Probe ids with 0 or fewer days keep
     * their previous label. Ids with the store-name prefix are not treated specially here, so a
     * positive period gives them a days label.
     */
    public String getLabel() {
        if(lazyLabels) {
            switch (subscriptionPeriod) {
                case 1: // Single purchase
                    label = AppConfig.settingsHolder.singlePurchaseLabel;
                    break;
                case 30:
                    label = String.format(AppConfig.settingsHolder.monthLabel, 1);
                    break;
                case 60:
                    label = String.format(AppConfig.settingsHolder.monthsLabel, 2);
                    break;
                case 90:
                    label = String.format(AppConfig.settingsHolder.monthsLabel, 3);
                    break;
                case 180:
                    label = String.format(AppConfig.settingsHolder.monthsLabel, 6);
                    break;
                case 365:
                    label = String.format(AppConfig.settingsHolder.yearLabel, 1);
                    break;
                default:
                    if (isProbeAbo(productId)) {
                        int probeDays = publication.getProperties().getProbeDays();
                        if (probeDays == 1) {
                            label = String.format(AppConfig.settingsHolder.probeDayLabel, 1);
                        } else if (probeDays > 0) {
                            label = String.format(AppConfig.settingsHolder.probeDaysLabel, probeDays);
                        }
                    } else {
                        if (subscriptionPeriod > 0) {
                            label = String.format(AppConfig.settingsHolder.daysLabel, subscriptionPeriod);

                        } else {
                            label = null;
                        }
                    }
                    break;
            }
        }
        return label;
    }

    public String getStatusText() {
        return statusText;
    }

    public SubscriptionType getType() {
        return type;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /** A product the server reports that is not in the catalog (voucher). */
    public Product(ProductGroup publication, String id, String title) {
        // Period 0 sends the id through the prefix rules, which make it a probe, a single purchase
        // or invalid. The title then replaces whatever label those rules chose.
        this(publication, id, 0);
        label = title;
    }

    public ProductGroup getGroup() {
        return publication;
    }

    public String getStoreSku() {
        // Delegates to the payment library singleton and passes it the product id.
        return com.obnomex.paylib.PaymentLib.getInstance().appendConfigValue(productId);
    }
}
