/*
 * Holds one publication issue: ids, release and update timestamps, archive name, flags, products
 * and string properties. An issue comes either from a server JSON record through fromJson or from
 * a binary cache through fromStream. fromJson fills fallbacks for missing dates and the parent id,
 * picks a default product and registers the issue in the catalog it is given. writeCache writes
 * exactly the layout fromStream reads, while write writes a longer layout that also carries
 * products and properties. URL helpers combine groupId, id and the zip name with format strings
 * from AppConfig, and static formatters and one calendar are shared by all instances.
 */
package com.obnomex.p4p.subscription;

import com.obnomex.p4p.App;
import com.obnomex.p4p.AppConfig;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Issue implements Writable {
    /**
     * The comparator classes are raw, so each one casts its arguments to Issue. DATE_COMPARATOR
     * keeps the instance that dateComparator held at class load, even if that field is reassigned
     * later.
     */
    public static Comparator<Issue> dateComparator = new DateDescComparator();
    public static final Comparator<Issue> DATE_COMPARATOR = dateComparator;
    public static Comparator<Issue> idComparator = new IdComparator();
    public static Comparator<Issue> nameComparator = new NameComparator();
    public static Comparator<Issue> productNameComparator = new ProductNameComparator();

    /**
     * SimpleDateFormat and Calendar are not thread-safe. In this class the two formatters are used
     * only inside the synchronized fromJson, and calendar only inside synchronized blocks.
     */
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    protected static SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd/MM/yy");
    private static Calendar calendar = Calendar.getInstance();
    private static final SimpleDateFormat fileDateFormat = new SimpleDateFormat(AppConfig.filenameDatePattern);
    /**
     * Turns the file-name date pattern into a regular expression by replacing each y, M and d with
     * a digit class. For example, yyyyMMdd would become eight [0-9] in a row, which matches any
     * product id made of such a date.
     */
    private static final String fileDatePattern = AppConfig.filenameDatePattern.replace("y", "[0-9]").replace("M", "[0-9]").replace("d", "[0-9]");

    protected int id;
    protected int groupId;
    protected int pdfSize;
    protected int parentId;
    protected long mediaSize;
    protected Date releaseDate, pdfUpdate, mediaUpdate, mediaJsonUpdate;
    protected int releaseYear, releaseMonth;
    protected String releaseDateFull;
    protected String fileType, compression, issueZip, name;
    protected boolean hasMedia;
    protected int pageByPage;
    protected int pageCount;
    protected int akamai;
    protected int hidden;
    protected HashMap<String, String> properties;
    protected ProductGroup publication;
    protected Product defaultProduct;
    protected List<Product> products;

    protected String cover;



    /**
     * Starts with an empty product list and property map, not null, so later adds and copies need
     * no null checks.
     */
    public Issue() {
        this.products = new ArrayList<>(1);
        this.defaultProduct = null;
        this.properties = new HashMap<>(1);
        akamai = 0;
        hidden = 0;
        cover = "";
    }

    /**
     * Reads the layout written by writeCache. Version 3 and later add hidden, and version 4 and
     * later add cover. releaseDateFull, products and properties are not in this layout, so they
     * keep the constructor defaults: null, empty and empty.
     */
    public static Issue fromStream(final DataInput in) throws IOException {
        final Issue i = new Issue();

        int version = in.readInt();

        i.id = in.readInt();
        i.groupId = in.readInt();
        i.parentId = in.readInt();
        i.pdfSize = in.readInt();

        i.releaseDate = new Date(in.readLong());
        i.pdfUpdate = new Date(in.readLong());
        // Year and month are taken from the release date, not stored. Month is zero-based, as
        // Calendar returns it.
        synchronized (calendar) {
            calendar.setTime(i.releaseDate);
            i.releaseYear = calendar.get(Calendar.YEAR);
            i.releaseMonth = calendar.get(Calendar.MONTH);
        }

        i.mediaSize = in.readLong();
        i.fileType = in.readUTF();
        i.compression = in.readUTF();
        i.issueZip = in.readUTF();

        i.mediaJsonUpdate = new Date(in.readLong());
        i.mediaUpdate = new Date(in.readLong());

        i.hasMedia = in.readBoolean();
        i.name = in.readUTF();

        if (version >= 3) {
            i.hidden = in.readInt();
        }
        if (version >= 4) {
            i.cover = in.readUTF();
        }
        return i;
    }

    /**
     * Static synchronized, so the shared formatters and calendar are used by one thread at a time.
     */
    public static synchronized Issue fromJson(JSONObject json, ProductGroup group, ProductCatalog book) throws JSONException {
        Issue i = new Issue();
        i.publication = group;

        i.id = json.getInt("id");
        i.groupId = json.getInt("groupId");

        i.fileType = json.getString("filetype");
        i.mediaSize = json.getInt("media_size");

        // A missing or unparsable timestamp becomes the epoch, so later getTime calls in write and
        // in MergedIssue never meet null.
        try {
            i.pdfUpdate = dateTimeFormat.parse(json.getString("pdf_update"));
        } catch (Exception ex) {
            i.pdfUpdate = new Date(0);
        }

        try {
            i.mediaJsonUpdate = dateTimeFormat.parse(json.getString("media_json_update"));
        } catch (Exception ex) {
            i.mediaJsonUpdate = new Date(0);
        }

        // -1 marks an issue without a parent, and getRootId relies on that negative value.
        try {
            i.parentId = json.getInt("parentId");
        } catch (Exception ex) {
            i.parentId = -1;
        }

        // Release date fallback: parse the short dd/MM/yy date; else take the date from the parent
        // issue found through the group's parent; else use the epoch and format it, so
        // releaseDateFull is never left null here.
        try {
            i.releaseDateFull = json.getString("release_date_full");
            i.releaseDate = shortDateFormat.parse(i.releaseDateFull);
        } catch (Exception ex) {
            try {
               final Issue parentIssue = group.getParent().getDocumentById(i.getParentId());
                i.releaseDateFull = parentIssue.getReleaseDateFull();
                i.releaseDate = parentIssue.getReleaseDate();
            } catch (Exception exc) {
                i.releaseDate = new Date(0);
                i.releaseDateFull = shortDateFormat.format(i.releaseDate);
            }
        }

        synchronized (calendar) {
            calendar.setTime(i.releaseDate);
            i.releaseYear = calendar.get(Calendar.YEAR);
            i.releaseMonth = calendar.get(Calendar.MONTH);
        }

        i.compression = json.getString("compression");
        i.hasMedia = json.getBoolean("hasMedia");
        try {
            i.mediaUpdate = dateTimeFormat.parse(json.getString("media_update"));
        } catch (Exception ex) {
            i.mediaUpdate = new Date(0);
        }
        i.pdfSize = json.getInt("pdf_size");
        i.issueZip = json.getString("issue_zip");
        if (json.has("name")) {
            i.name = json.getString("name");
        }
        if (i.name == null || i.name.length() == 0) {
            i.name = group.getName();
        }
        i.pageCount = json.optInt("pages", 0);
        try {
            i.pageByPage = json.getInt("pageByPage");
        } catch (Exception ex) {
            i.pageByPage = 0;
        }
        i.akamai = json.optInt("akamai", 0);
        i.hidden = json.optInt("hidden", 0);
        i.cover = json.optString("cover", "");

        // Each parsed product is kept. The first available product becomes the default, and any
        // later product that is both available and single then replaces it. For available products
        // A (not single), B (single) and C (single), the default goes A, then B, then C, so the
        // last available single product wins.
        final JSONArray prods = json.optJSONArray("products");
        if (prods != null) {
            for (int n = 0; n < prods.length(); ++n) {
                Product p = Product.parseIssueProduct(prods.getJSONObject(n), i);
                i.products.add(p);
                if (i.defaultProduct == null && p.isAvailable())
                    i.defaultProduct = p;
                else {
                    if (p.isSingleProduct() && p.isAvailable()) {
                        i.defaultProduct = p;
                    }
                }
            }

        }

        final JSONObject ps = json.optJSONObject("properties");
        if (ps != null) {
            for (Iterator<String> iter = ps.keys(); iter.hasNext(); ) {
                String k = iter.next().toString();
                i.properties.put(k, ps.getString(k));
            }
        }
        // The categories array is kept as its JSON text under a reserved property key, since
        // properties holds only strings.
        final JSONArray cats = json.optJSONArray("categories");
        if (cats != null) {
            i.properties.put("specProp_categories_jsonArray", cats.toString());
        }
        // Registers the new issue in the catalog before returning it.
        book.addDocument(i);
        return i;
    }

    /**
     * True for the first page archive, whose name ends in .1.zip as getPageZipTemplate builds it
     * for page 1.
     */
    public static boolean isPartZip(final String zip) {
        return zip != null && zip.endsWith(".1.zip");
    }

    public String getName() {
        return name;
    }

    /**
     * Fills the %s left by getPageZipTemplate; for an issueZip of 123.zip and page 5, the name
     * part becomes 123.5.zip.
     */
    public String getPageFileName(int page) {
        return String.format(getPageZipTemplate(), Integer.toString(page));
    }

    /**
     * An explicit cover URL from the record wins. Otherwise the configured format gets the group
     * id and then the issue id twice.
     */
    public String getCoverUrl(boolean big) {
        if (cover != null && cover.length()>0) {
            return cover;
        }

        return big ? String.format(AppConfig.instance.coverBigUrl, this.groupId, this.id, this.id) :
                String.format(AppConfig.instance.coverUrl, this.groupId, this.id, this.id);
    }

    /**
     * Product and property containers are copied into new ones, so adding to the copy leaves the
     * source unchanged; the Product objects themselves are shared.
     */
    protected void copyFrom(final Issue that) {
        this.id = that.id;
        this.groupId = that.groupId;
        this.mediaSize = that.mediaSize;
        this.pdfSize = that.pdfSize;
        this.parentId = that.parentId;
        this.publication = that.publication;
        this.fileType = that.fileType;
        this.releaseDateFull = that.releaseDateFull;
        this.compression = that.compression;
        this.issueZip = that.issueZip;
        this.pdfUpdate = that.pdfUpdate;
        this.mediaJsonUpdate = that.mediaJsonUpdate;
        this.mediaUpdate = that.mediaUpdate;
        this.releaseDate = that.releaseDate;
        this.releaseYear = that.releaseYear;
        this.releaseMonth = that.releaseMonth;
        this.hasMedia = that.hasMedia;
        this.name = that.name;
        this.pageByPage = that.pageByPage;
        this.pageCount = that.pageCount;
        this.defaultProduct = that.defaultProduct;
        this.products = new ArrayList<Product>(that.products);
        this.properties = new HashMap<String, String>(that.properties);
        this.akamai = that.akamai;
        this.hidden = that.hidden;
        this.cover = that.cover;
    }

    /**
     * Writes a version 4 layout that differs from writeCache: it carries products,
     * releaseDateFull, year and month, page fields, akamai and properties. writeUTF cannot take
     * null, so a null releaseDateFull is written as a marker string.
     */
    @Override
    public void write(final DataOutput out) throws IOException {
        out.writeInt(4); // version

        out.writeInt(this.id);
        out.writeInt(this.groupId);
        out.writeInt(this.pdfSize);

        out.writeInt(this.parentId);
        out.writeLong(this.mediaSize);

        final int count = this.products.size();
        out.writeInt(count);

        for (int i = 0; i < count; ++i) {
            this.products.get(i).write(out);
        }

        out.writeUTF(fileType);
        out.writeUTF(releaseDateFull != null ? releaseDateFull : "nUlL");

        out.writeUTF(this.compression);
        out.writeUTF(this.issueZip);
        out.writeUTF(this.name);
        out.writeLong(this.pdfUpdate.getTime());
        out.writeLong(this.mediaJsonUpdate.getTime());
        out.writeLong(this.mediaUpdate.getTime());
        out.writeLong(this.releaseDate.getTime());
        out.writeInt(this.releaseYear);
        out.writeInt(this.releaseMonth);
        out.writeInt(this.pageCount);
        out.writeInt(this.pageByPage);
        out.writeBoolean(this.hasMedia);
        out.writeInt(this.akamai);
        out.writeInt(this.hidden);

        out.writeInt(properties.size());
        for (final Map.Entry<String, String> e : properties.entrySet()) {
            out.writeUTF(e.getKey());
            out.writeUTF(e.getValue());
        }

        out.writeUTF(cover);
    }

    /**
     * Returns null unless the akamai flag is 1 and the init state has a config; otherwise it
     * builds the path from company, group, issue id and zip name.
     */
    public String getPdfUrl() {
        if (isAkamai()) {
            final MainData config = App.getInstance().getInitState().getConfig();
            if(config!=null) {
                return config.getAkamaiUrl()+String.format("published/company/%d/pdfplace/%d/files/%d/%s", config.getCompanyId(), groupId, id, issueZip);
            }
        }
        return null;
    }

    /**
     * Field order must stay in step with fromStream, and any new field needs a version bump and a
     * version check there.
     */
    public void writeCache(DataOutput out) throws IOException {
        out.writeInt(4); // version

        out.writeInt(id);
        out.writeInt(groupId);
        out.writeInt(parentId);
        out.writeInt(pdfSize);

        out.writeLong(releaseDate.getTime());
        out.writeLong(pdfUpdate.getTime());

        out.writeLong(mediaSize);
        out.writeUTF(fileType);
        out.writeUTF(compression);
        out.writeUTF(issueZip);

        out.writeLong(mediaJsonUpdate.getTime());
        out.writeLong(mediaUpdate.getTime());
        out.writeBoolean(hasMedia);
        out.writeUTF(this.name);
        out.writeInt(hidden);
        out.writeUTF(cover);
    }

    public boolean isAkamai() {
        return this.akamai == 1;
    }

    public String getZipUrl() {
        return String.format(
                AppConfig.instance.fileUrlFormat, this.groupId, this.id, this.issueZip);
    }

    /**
     * Drops the last four characters, meant to be .zip, and adds .%s.zip. The %s passes through
     * the outer format unchanged because it arrives as an argument, leaving a template for
     * getPageFileName.
     */
    public String getPageZipTemplate() {
        final String baseName = this.issueZip.substring(0, this.issueZip.length() - 4) + ".%s.zip";
        return String.format(AppConfig.instance.fileUrlFormat, this.groupId, this.id, baseName);
    }

    public String getPdfPreviewUrl() {
        String pdfUrl = getPdfUrl();
        return pdfUrl == null ? null : pdfUrl + ".preview.zip";
    }

    public String getPreviewZipPath() {
        return String.format(AppConfig.instance.fileUrlFormat, this.groupId, this.id, this.issueZip + ".preview.zip");
    }

    public int getId() {
        return id;
    }

    public String getIdString() {
        return Integer.toString(id);
    }

    public String getPreviewFileName() {
        return Integer.toString(this.id) + ".preview.zip";
    }

    /**
     * Sums the three update times in milliseconds. With 1000, 2000 and 0 the key is 3000, and it
     * changes whenever one time moves without another cancelling it.
     */
    public String getVersionKey() {
        return Long.toString(this.pdfUpdate.getTime() + this.mediaJsonUpdate.getTime() + this.mediaUpdate.getTime());
    }

    public int getGroupId() {
        return groupId;
    }

    /**
     * Issues read by fromStream have no publication, so it is looked up once by groupId and
     * cached. It can stay null if no group has that id.
     */
    public ProductGroup getPublication() {
        if (publication == null) {
            publication = App.getInstance().getInitState().getProductGroups().getGroupById(groupId);
        }
        return publication;
    }

    public int getPdfSize() {
        return pdfSize;
    }

    public int getParentId() {
        return parentId;
    }

    /**
     * Negative parentId means the issue is its own root. With parentId -1 and id 42 the result is
     * 42; with parentId 7 it is 7.
     */
    public int getRootId() {
        return parentId < 0 ? id : parentId;
    }

    public String getReleaseDateFull() {
        return releaseDateFull;
    }

    public Date getPdfUpdate() {
        return pdfUpdate;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    public boolean hasMediaFlag() {
        return hasMedia;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public boolean isPageByPage() {
        return pageByPage == 1;
    }

    public Product findSingleProduct() {
        // The default chosen by fromJson takes priority over the search below.
        if (defaultProduct != null) {
            return defaultProduct;
        }

        // a product whose id holds the release date wins; otherwise the first
        // available single purchase whose id is not date-based is used
        Product defaultA = null;
        final List<Product> products = getPublication().getProducts();
        // matches needs the whole product id to equal the formatted release date, so only an exact
        // date-named product is returned early.
        final String date = fileDateFormat.format(getReleaseDate());
        for (final Product p : products) {
            if (p.isAvailable() && p.getType() == SubscriptionType.SINGLE_PURCHASE) {
                if (p.getProductId().matches(date)) {
                    return p;
                }

                if (defaultA != null) {
                    continue;
                } else {
                    // Ids that look like any date are skipped for the fallback, so the fallback is
                    // never a product meant for another issue's date.
                    if (!p.getProductId().matches(fileDatePattern)) {
                        defaultA = p;
                    }
                }
            }
        }

        return defaultA;
    }

    public Product getDefaultProduct() {
        return defaultProduct;
    }

    public ProductGroup getProductGroup() {
        return getPublication();
    }

    /** The shared original issue's id, or a negative value. */
    public int getOriginalId() {
        return parentId;
    }
}
