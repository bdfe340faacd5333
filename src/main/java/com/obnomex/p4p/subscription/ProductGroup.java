/*
 * Represents a product group parsed from catalog JSON, with its products, dated documents,
 * settings and one level of subgroups, and writes it out in a binary layout. parseGroup reads a
 * top-level group and calls parseSubgroup for each entry of its groups array. A subgroup shares
 * the parent's properties, product vector and first product by reference, and keeps only its own
 * documents. Lookups by id, date or product scan the documents vector in order.
 */
package com.obnomex.p4p.subscription;

import com.obnomex.p4p.App;

import java.io.DataOutput;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked") public class ProductGroup implements Writable {

    /**
     * Shared sort orders: by collated name, by collated full name, by ascending order value with
     * name as tiebreak, and newest latest document first, with groups lacking one sorted last.
     */
    public static Comparator<ProductGroup> nameComparator = new GroupNameComparator();
    public static Comparator<ProductGroup> fullNameComparator =new FullNameComparator();
    public static Comparator<ProductGroup> orderComparator = new OrderComparator();
    public static Comparator<ProductGroup> latestComparator = new LatestDocumentComparator();

    protected String name;
    protected String shortName,fullName;
    protected int id;
	protected Date picUpdated, templateModified;
	protected String templateZipUrl;
	protected PrintProperties properties;
    protected Vector<Product> products;
    protected Product firstProduct;
    protected HashMap<String,Product> productsByName;
    protected Vector<Issue> documents;
    protected Issue latestDocument;
    protected Vector<ProductGroup> subgroups;

    /**
     * parentId stays -1 for top-level groups. order defaults to Integer.MAX_VALUE, so under
     * orderComparator a group with order 3 gives 3 minus MAX_VALUE, a negative result, and sorts
     * first.
     */
    protected int parentId = -1;
    protected int order = Integer.MAX_VALUE;
    protected int eol = 0;
    protected ProductGroup parent = null;
    protected JSONObject languages;
    protected Set<String> productIds = new HashSet<String>();
    protected boolean hideFlag = false;
    protected int hidden = 0;

    /**
     * Name, id, order and documents come from the subgroup's own JSON, but properties, products
     * and firstProduct are the parent's objects. The parent must therefore have parsed those
     * first, and changes to the shared product vector show in both groups.
     */
    public static ProductGroup parseSubgroup(JSONObject o,ProductGroup parent, ProductCatalog catalog) throws JSONException {
		ProductGroup result = new ProductGroup();
        result.parent = parent;
		result.name = o.getString("groupName");
        result.id = o.getInt("groupId");
        result.hidden = o.optInt("hidden",0);

        result.properties = parent.properties;
        result.parentId = parent.id;
        result.products = parent.products;
        result.firstProduct = parent.firstProduct;

        // documents is required here, unlike in parseGroup. A subgroup without it throws, and
        // parseGroup's catch then stops any further subgroups from being added.
        JSONArray documents = o.getJSONArray("documents");
        result.documents = new Vector<Issue>();

        for (int i = 0;i < documents.length();i++) {
            try {
                JSONObject o2 = documents.getJSONObject(i);
                Issue d = Issue.fromJson(o2, result, catalog);
                // The first parsed document starts as latest and is replaced only by a strictly
                // later release date, so on a tie the earlier one in the list wins. A document
                // that throws JSONException is skipped.
                if (result.latestDocument == null) result.latestDocument = d;
                else if (d.getReleaseDate().after(result.latestDocument.getReleaseDate())) result.latestDocument = d;
                result.documents.add(d);
            }
            catch (JSONException ex) {}
        }

        result.order = o.optInt("order",Integer.MAX_VALUE);
        result.shortName = o.optString("shortname",null);
        result.fullName = o.optString("fullname",null);
        result.eol = o.optInt("eol",0);

        try {
            String s = "";
            if(o.has("groupPicUpdate"))
                s = o.getString("groupPicUpdate") ;

            // A missing groupPicUpdate leaves s empty, so the parse fails and picUpdated becomes
            // the epoch; write can then call getTime without a null check.
            result.picUpdated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
        }  catch (Exception e) { result.picUpdated = new Date(0); }
		return result;
	}

	public static ProductGroup parseGroup(JSONObject o, ProductCatalog catalog) throws JSONException {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ProductGroup result = new ProductGroup();
        result.name = o.getString("groupName");
        result.id = o.getInt("groupId");
        result.hidden = o.optInt("hidden",0);

        JSONObject props = o.getJSONObject("groupProperties");
        result.properties = PrintProperties.fromJson(props);
        result.hideFlag = result.properties.getBoolean("hide",false);

        JSONArray products = o.getJSONArray("products");
        result.products = new Vector<Product>();
        // Keys are lower-cased product ids; hasProduct and getDocumentForProductName lower-case
        // their argument to match.
        result.productsByName = new HashMap<String, Product>(products.length()*2);

        for (int i = 0;i < products.length();i++) {
            try {
                JSONObject o2 = products.getJSONObject(i);
                Product p = Product.parseProduct(o2, result);
                result.productsByName.put(p.getProductId().toLowerCase(),p);
                result.products.add(p);
                if(p.sapId.length() > 0){
                result.productIds.add(p.sapId);}
            }
            catch (JSONException ex) {}
        }
        result.firstProduct = result.products.isEmpty() ? null : result.products.firstElement();

        // Top-level groups may omit documents; the vector then stays empty rather than null.
        JSONArray documents = o.optJSONArray("documents");
        result.documents = new Vector<Issue>();

        if (documents != null){
        for (int i = 0;i < documents.length();i++) {
            try {
                JSONObject o2 = documents.getJSONObject(i);
                Issue d = Issue.fromJson(o2, result, catalog);
                if (result.latestDocument == null) result.latestDocument = d;
                else if (d.getReleaseDate().after(result.latestDocument.getReleaseDate())) result.latestDocument = d;
                result.documents.add(d);
                // A document's default product is added to the name map even when it is not in
                // products, and it replaces any entry with the same lower-cased id.
                if (d.getDefaultProduct() != null) {
                    result.productsByName.put(d.getDefaultProduct().getProductId().toLowerCase(),d.getDefaultProduct());
                }
            }
            catch (JSONException ex) {}
        }
        }


        result.order = o.optInt("order",Integer.MAX_VALUE);
        try {
            // Any failure, including a missing key, leaves an empty languages object instead of
            // null.
            result.languages = o.getJSONObject("languages");
        }
        catch (Throwable t) {
            result.languages = new JSONObject();
        }
        result.shortName = o.optString("shortname",null);
        result.fullName = o.optString("fullname",null);
        result.eol = o.optInt("eol",0);

        try {
            String s = "";
            if(o.has("groupPicUpdate"))
               s = o.getString("groupPicUpdate") ;

            result.picUpdated = sdf.parse(s);
        }  catch (Exception e) { result.picUpdated = new Date(0); }

		try {
			// optString returns an empty string for a missing key, which fails to parse and gives
			// the epoch.
			result.templateModified = sdf.parse(o.optString("avTemplateZipModified"));
		}  catch (Exception e) { result.templateModified = new Date(0); }

		// On a tablet the URL is avTemplateZipKindleUrl if present, else avTemplateZipAndroidUrl;
		// otherwise it is the Android URL. In both cases avTemplateZipUrl is used only when the
		// result is still null.
		result.templateZipUrl = o.optString("avTemplateZipAndroidUrl", null);
		if(App.getInstance().isTablet()){
			result.templateZipUrl = o.optString("avTemplateZipKindleUrl",result.templateZipUrl);
		}
		if (result.templateZipUrl == null) {
			result.templateZipUrl = o.optString("avTemplateZipUrl", null);
		}

		try {
            // Without a groups array getJSONArray throws, the catch swallows it and subgroups
            // stays null, which both ProductCatalog and write check for.
            JSONArray subgroups = o.getJSONArray("groups");
            result.subgroups = new Vector<ProductGroup>();
            for (int i = 0;i < subgroups.length();i++) {
                ProductGroup pg = parseSubgroup(subgroups.getJSONObject(i),result,catalog);
                result.subgroups.add(pg);
            }
        }
        catch (JSONException ex) {}

		return result;
	}

    public Issue getDocumentById(int id) {
        for (int i = 0;i < documents.size();i++) {
            if (documents.get(i).getId() == id) {
                return documents.get(i);
            }
        }
        return null;
    }
    public Issue getDocumentForProduct(Product p){
        return p.issue != null ? p.issue :  getDocumentForProductName(p.getProductId());
    }
    /**
     * A match needs an equal Date to the millisecond, and the first such document in list order is
     * returned.
     */
    public Issue getDocumentByDate(Date d) {
        for (int i = 0; i < documents.size(); i++) {
            if (documents.get(i).getReleaseDate().equals(d)) {
                return documents.get(i);
            }
        }
        return null;
    }
    public Product getProductByName(String name) {
        for (int i = 0;i < products.size();i++) {
            Product p = products.elementAt(i);
            if (p.getProductId().equalsIgnoreCase(name)) return p;
        }
        return null;
    }
	/**
	 * Picks the earliest document released after date or, when none is later, the latest one
	 * before it. An exact match returns at once, and an empty list gives null. Example with
	 * releases on days 5, 20 and 12 and date day 10: day 5 starts with diff -5. Day 20 replaces it
	 * because the current pick lies before the date, and day 12 then replaces that as a smaller
	 * positive gap, so day 12 is returned.
	 */
	public Issue getDocumentNearestTo(Date date){
        if (!documents.isEmpty()) {
            Issue result = documents.firstElement();
            long diff = result.getReleaseDate().getTime() - date.getTime();
            for (int i = 0; i < documents.size(); i++) {
                Issue d2 = documents.get(i);
                long diff2 = d2.getReleaseDate().getTime() - date.getTime();
                if (diff < 0 && diff2 > diff) {
                    result = d2;
                    diff = diff2;
                }
                else if (diff2 > 0 && diff2 < diff) {
                    result = d2;
                    diff = diff2;
                }
                if (d2.getReleaseDate().equals(date)) return d2;
            }
            return result;
        }
        return null;
	}
    public String getFullName(){
        return fullName;
    }
    public boolean hasProduct(String name){
        return productsByName.containsKey(name.toLowerCase());
    }
    /**
     * Runs only when the name is in productsByName. It then scans documents from the end and
     * returns the last one whose single product matches the name ignoring case, or null.
     */
    public Issue getDocumentForProductName(String name) {
        if (productsByName.containsKey(name.toLowerCase())) {
            for (int i = documents.size() - 1; i >= 0; i--) {
                Issue d = documents.get(i);
                Product p = d.findSingleProduct();
                if (p != null) {
                    if (p.getProductId().equalsIgnoreCase(name)) return d;
                }
            }
        }
        return null;
    }

	public int getId(){
		return id;
	}
    public int getParentId() {
        return parentId;
    }
    public int getEffectiveId() {
        // Subgroups report their parent's id and top-level groups their own, since parentId is -1
        // only for the latter.
        return parentId < 0 ? id : parentId;
    }
    public ProductGroup getParent() {
        return parent;
    }
    public ProductGroup getRoot(){
        // Goes up at most one level, which reaches the top for every group because parsing builds
        // subgroups only directly under a top-level group.
        return parent != null ? parent : this;
    }
    public int getOrder() {
        return order;
    }
    public boolean isEol() {
        return eol == 1;
    }
	public PrintProperties getProperties(){
		return properties;
	}
	public Vector<Product> getProducts(){
        return products;
    }
	public Date getTemplateModified(){
		return templateModified;
	}
	public String getTemplateZipUrl(){
		return templateZipUrl;
	}
	public Vector<Issue> getDocuments(){
        return documents;
    }
	public Issue getLatestDocument(){
        return latestDocument;
    }
    public Vector<ProductGroup> getSubgroups(){
        return subgroups;
    }
	public String getName(){
		return name;
	}

    @Override
    public void write(DataOutput dout) throws IOException {
        // format version
        dout.writeInt(3);

        // Field order here is the binary layout, and any reader must consume the same sequence. A
        // null string is written as the marker nUlL, and a null templateModified as
        // Long.MIN_VALUE.
        dout.writeUTF(name);
        dout.writeUTF(shortName == null ? "nUlL" : shortName);
        dout.writeUTF(fullName == null ? "nUlL" : fullName);
        dout.writeInt(id);
        dout.writeInt(parentId);
        dout.writeInt(order);
        dout.writeLong(picUpdated.getTime());
        // Only the latest document's id is stored, or -1 when there is none.
        dout.writeInt(latestDocument == null ? -1 : latestDocument.getId());
        dout.writeInt(eol);
        dout.writeInt(hidden);
		dout.writeLong(templateModified == null ? Long.MIN_VALUE : templateModified.getTime());
		dout.writeUTF(templateZipUrl == null ? "nUlL" : templateZipUrl);

		int t = documents.size();
        dout.writeInt(t);
        for (int i = 0;i < t;i++) {
            Issue d = documents.get(i);
            d.write(dout);
        }
        // Properties, products and subgroups are written only for top-level groups, since a
        // subgroup shares its parent's properties and products. A null subgroup vector is written
        // as count -1, and the loop then runs zero times.
        if (parentId < 0) {
            dout.writeUTF(properties.toJsonString());

            t = products.size();
            dout.writeInt(t);
            for (int i = 0;i < t;i++) {
                Product p = products.get(i);
                p.write(dout);
            }
            t = subgroups == null ? -1 : subgroups.size();
            dout.writeInt(t);
            for (int i = 0;i < t;i++) {
                ProductGroup g = subgroups.get(i);
                g.write(dout);
            }
        }
    }

    public int getGroupId() {
        return id;
    }

    public PrintProperties getReaderSettings() {
        return properties;
    }

    /** The product the group's data lists first, or null, whatever order products is sorted into later. */
    public Product getProduct() {
        return firstProduct;
    }
}
