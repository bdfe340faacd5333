/*
 * Holds the user's purchase records in separate collections: subscriptions, manual receipts,
 * temporary subscriptions, single orders keyed by issue id, and probe entries keyed by issue id.
 * From these it answers whether an issue may be opened (accepts) and which product ids cover it
 * (getLabels); other Checkers added as listeners are consulted last. Orders, subscriptions,
 * receipts and ignored issue ids are persisted as separate ManagedData blocks 1, 2, 3 and 4, each
 * written as a count followed by the records, and load reads them back in the same layout.
 * entriesById stays null until ensureLoaded runs, so that call must come before any method that
 * reads or writes orders. Temporary entries, probe entries, excluded dates and listeners are never
 * written by save.
 */
package com.obnomex.p4p.subscription;

import com.obnomex.p4p.App;
import com.obnomex.p4p.AppConfig;
import com.obnomex.p4p.InitResult;
import com.obnomex.p4p.Response;
import com.obnomex.p4p.ServerApi;
import com.obnomex.p4p.StatusMessage;
import com.obnomex.p4p.UserSession;
import com.obnomex.util.ManagedData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class SubscriptionCache extends ManagedData implements Checker, AccessStatus {
    
    /**
     * Date at Long.MAX_VALUE milliseconds, later than any other Date.
     */
    public static final Date FOREVER = new Date(Long.MAX_VALUE);

    /**
     * Subscriptions; hasActivePurchase and findPurchase scan them in insertion order.
     */
    protected Vector<Subscription> purchases = new Vector<Subscription>();
    protected Vector<Receipt> manualEntries = new Vector<Receipt>();
    /**
     * Temporary subscriptions from addTempPurchase; they stay in memory only.
     */
    protected Vector<Subscription> tempEntries = new Vector<Subscription>();
    /**
     * Release dates that isCovered treats as open without any purchase.
     */
    protected HashSet<Date> excludedDates = new HashSet<Date>();

    /**
     * Single orders keyed by issue id, using the original id when it is non-negative. It stays
     * null until ensureLoaded, and any method touching it throws NullPointerException before then.
     */
    protected HashMap<Integer, SinglePurchase> entriesById = null;
    /**
     * Probe entries keyed by plain issue id; isCovered checks the key, and getActiveAt lists them
     * without a date filter.
     */
    protected HashMap<Integer, SinglePurchase> entriesByPid = new HashMap<Integer, SinglePurchase>();

    /**
     * Issue ids that accepts lets through when nothing else covers the issue; stored in block 4.
     */
    protected HashSet<Integer> ignoredIds = new HashSet<Integer>();
    protected ArrayList<Checker> listeners = new ArrayList<Checker>();
    /**
     * Transaction ids of records added through the add methods and load; hasKey answers from it.
     */
    protected HashSet<String> usedKeys = new HashSet<String>();

    public static final Comparator<SinglePurchase> startOrder = new DateAscComparator();
    public static final Comparator<SinglePurchase> endOrder = new DateDescComparator2();

    public SubscriptionCache(String n, byte[] p_root) {
        super(n, p_root);
        setModified(false);
    }

    /**
     * Divides the millisecond gap by one day and rounds, so a 23-hour span (a daylight-saving day)
     * gives 0.958, which rounds to 1. It is negative when to is before from.
     */
    public static int daysBetween(Date from, Date to) {
        return (int) Math.round((to.getTime() - from.getTime())
                / (1000.0 * 60 * 60 * 24));
    }

    /**
     * The end is the purchase day at midnight plus the product's period. The start is the earlier
     * of the purchase day and the first issue's release day. Example: ABO_30 bought March 10 for
     * an issue released March 5 gives start March 5, end April 10, numDays 36. A type not listed
     * in the switch leaves the end at the purchase day.
     */
    public static DateRange calculatePeriod(Product p, Date purchaseDate,
            Issue firstIssue) {
        Calendar end = Calendar.getInstance();
        end.setTime(purchaseDate);
        clearTime(end);
        int numDays;
        switch (p.getType()) {
        case PROBE_ABO:
            end.add(Calendar.DAY_OF_YEAR, firstIssue.getProductGroup().getProperties().getProbeDays());
            break;
        case SINGLE_PURCHASE:
            end.add(Calendar.DAY_OF_YEAR, 1);
            break;
        case ABO_30:
            end.add(Calendar.MONTH, 1);
            break;
        case ABO_60:
            end.add(Calendar.MONTH, 2);
            break;
        case ABO_90:
            end.add(Calendar.MONTH, 3);
            break;
        case ABO_180:
            end.add(Calendar.MONTH, 6);
            break;
        case ABO_365:
            end.add(Calendar.YEAR, 1);
            break;
        case ABO_XDAYS:
            end.add(Calendar.DAY_OF_YEAR, p.getSubscriptionPeriod());
            break;
        }

        // Calendar.add with MONTH clamps to the month's last day, so ABO_30 bought January 31 ends
        // February 28 or 29.
        Calendar start = Calendar.getInstance();
        // it is possible to buy an issue for which the release date has already past
        if (purchaseDate.after(firstIssue.getReleaseDate())) {
            start.setTime(firstIssue.getReleaseDate());
        }
        else {
            start.setTime(purchaseDate);
        }
        clearTime(start);
        // A single purchase always counts as one day, even when the start was moved back to an
        // earlier release date.
        if (p.getType() != SubscriptionType.SINGLE_PURCHASE) {
            numDays = daysBetween(start.getTime(), end.getTime());
        }
        else {
            numDays = 1;
        }
        return new DateRange(start.getTime(), end.getTime(), numDays);
    }

    /**
     * Truncates to midnight in the Calendar's time zone, so daysBetween compares whole days.
     */
    public static void clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    /**
     * The subscription stays in purchases and usedKeys even when save fails; only the returned
     * value becomes null.
     */
    public Subscription addPurchase(ProductGroup p, Product pd, Date from,
            Date to, String sapCustomerId, String sapOrderId, String sapItemId,
            String orderNumber, String transactionNumber) {
        Subscription s = null;
        s = new Subscription(p.getGroupId(), pd.getProductId(), pd.getSubscriptionPeriod(), from, to, sapCustomerId,
                sapOrderId, sapItemId, orderNumber, transactionNumber);
        purchases.add(s);
        usedKeys.add(s.transactionId);
        if (!save()) {
            s = null;
        }
        return s;
    }

    /**
     * An issue with a non-negative original id is keyed by that id, so it shares one entry with
     * the issue it points to. An existing order for the same key is replaced. The order is saved
     * but not confirmed.
     */
    public SinglePurchase addOrder(Issue i, Product p, String sapCustomerId,
            String sapOrderId, String sapItemId, String orderNumber,
            String transactionNumber) {
        int id = i.getOriginalId() >= 0 ? i.getOriginalId() : i.getId();
        SinglePurchase o = null;
        o = new SinglePurchase(i.getProductGroup().getGroupId(), id, i.getReleaseDate(), p.getProductId(), sapCustomerId,
                sapOrderId, sapItemId, orderNumber, transactionNumber);
        entriesById.put(id, o);
        usedKeys.add(o.transactionId);
        if (!save()) {
            o = null;
        }
        return o;
    }

    public void addOrderFromSubscription(Issue i, Product p,
            String sapCustomerId, String sapOrderId, String sapItemId) {
        addOrderForTransaction(i, p.getProductId(), sapCustomerId, sapOrderId, sapItemId);
    }

    /**
     * Resolves the issue key the same way as addOrder; nothing is saved here.
     */
    public void addOrderForTransaction(Issue i, String productId2,
            String sapCustomerId, String sapOrderId, String sapItemId) {
        int id = i.getOriginalId() >= 0 ? i.getOriginalId() : i.getId();
        addOrderEntry(i.getProductGroup(), id, i.getReleaseDate(), productId2, sapCustomerId, sapOrderId,
                sapItemId);
    }

    public Receipt findManualEntry(String productId2) {
        return findInList(productId2, manualEntries);
    }

    /**
     * Returns the first receipt whose product id matches, or null when none does.
     */
    public Receipt findInList(String productId2, List<Receipt> list) {
        Receipt r = null;
        for (Iterator<Receipt> i = list.iterator(); i.hasNext();) {
            Receipt r2 = i.next();
            if (r2.getProductId().equals(productId2)) {
                r = r2;
                break;
            }
        }
        return r;
    }

    /**
     * Subscriptions, temporary entries and receipts are filtered by the date. Single orders and
     * probe entries are added regardless of d.
     */
    public Vector<PurchaseRecord> getActiveAt(Date d) {
        Vector<PurchaseRecord> result = new Vector<PurchaseRecord>();

        for (Subscription s : purchases) {
            if (s.isActiveAt(d))
                result.add(s);
        }
        for (Subscription s : tempEntries) {
            if (s.isActiveAt(d))
                result.add(s);
        }
        for (Receipt r : manualEntries) {
            if (r.isActiveAt(d))
                result.add(r);
        }
        for (Integer i : entriesById.keySet()) {
            result.add(entriesById.get(i));
        }
        for (Integer i : entriesByPid.keySet()) {
            result.add(entriesByPid.get(i));
        }
        return result;
    }

    /**
     * Confirms the order at once but does not save, so the caller must call save to persist it.
     */
    public void addOrderEntry(ProductGroup g, int id, Date issueDate,
            String productId2, String sapCustomerId, String sapOrderId,
            String sapItemId) {
        SinglePurchase sp = new SinglePurchase(g.getGroupId(), id, issueDate, productId2,
                sapCustomerId, sapOrderId, sapItemId, null, null);
        entriesById.put(id, sp);
        usedKeys.add(sp.transactionId);
        sp.confirm();
    }

    public void addPurchaseFromSubscription(ProductGroup g, Product p,
            Date issueDate, Date endDate, String sapCustomerId, String sapOrderId,
            String sapItemId) {
        addPurchaseEntry(g, p.getProductId(), p.getSubscriptionPeriod(), issueDate, endDate, sapCustomerId,
                sapOrderId, sapItemId);
    }

    /**
     * Like addOrderEntry: confirmed immediately and left unsaved.
     */
    public void addPurchaseEntry(ProductGroup g, String productId2,
            int numDays, Date issueDate, Date endDate, String sapCustomerId,
            String sapOrderId, String sapItemId) {
        Subscription s = new Subscription(g.getGroupId(), productId2, numDays, issueDate,
                endDate, sapCustomerId, sapOrderId, sapItemId, null, null);
        purchases.add(s);
        usedKeys.add(s.transactionId);
        s.confirm();
    }

    /**
     * Records the group and its root id with the receipt; confirmed and not saved.
     */
    public void addManualEntry(ProductGroup g, String sapCustomerId,
            String productId2, Date issueFrom) {
        Receipt r = new Receipt(g.getGroupId(), g.getRoot().getId(), sapCustomerId, productId2,
                issueFrom);
        manualEntries.add(r);
        usedKeys.add(r.transactionId);
        r.confirm();
    }

    public void removeManualEntry(Receipt r) {
        manualEntries.remove(r);
    }

    /**
     * Rechecks each receipt that needs it against the server. A receipt is dropped when its group
     * no longer exists or no check succeeds. For each user id, the group's abo ids are tried in
     * turn until one returns a successful status. A failed response stops that user id's loop, and
     * a thrown exception is swallowed so the next user id is still tried. With two user ids and
     * three abo ids there are at most six calls. A confirmed receipt gets the current server date.
     * Removing receipts is fine here because ignored is a separate copy of the list.
     */
    public void refreshEntries(InitResult initResult) {
        Vector<Receipt> ignored = getIgnorable();
        ProductGroup g = null;
        for (int i = 0; i < ignored.size(); i++) {
            Receipt r = ignored.get(i);
            // Consecutive receipts of the same group reuse the looked-up group instead of asking
            // again.
            if (g == null || g.getId() != r.getGroupId()) {
                g = initResult.getPdfPlaces().getGroupById(r.getGroupId());
            }
            // in case the group was removed
            if (g == null) {
                removeManualEntry(r);
                // group still exists
            } else {
                boolean found = false;
                String[] sapNos = g.getProperties().getAboIds();
                String[] myIds = UserSession.getInstance().getUserIds(g);
                for (int j = 0; !found && j < myIds.length; j++) {
                    String myId = myIds[j];
                    try {
                        for (int nos = 0; nos < sapNos.length; nos++) {
                            Response rsp = ServerApi.checkReceipt(r.getProductId2(),
                                    r.getSapId(), sapNos[nos], g, myId);
                            if (rsp.success) {
                                if (((StatusMessage) rsp.data).success) {
                                    found = true;
                                    break;
                                }
                            }
                            else {
                                break;
                            }
                        }
                    }
                    catch (Throwable t) {
                    }
                }
                if (found) {
                    r.setDate(UserSession.getInstance().getServerDate());
                }
                else {
                    removeManualEntry(r);
                }
            }
        }
        // Saves only if at least one receipt was checked, covering both removals and date updates.
        if (ignored.size() > 0) {
            save();
        }
    }
    
    /**
     * Stores the original id when it is non-negative, matching how orders are keyed, and saves
     * right away.
     */
    public synchronized boolean addIgnoredId(Issue i) {
        if (i.getOriginalId() >= 0) {
            ignoredIds.add(i.getOriginalId());
        }
        else {
            ignoredIds.add(i.getId());
        }
        return save();
    }

    /**
     * When the payment library is in use, unconfirmed subscriptions never count. With sync enabled
     * and a price rule for the product, a match on the rule's publication is enough. Otherwise the
     * subscription must belong to the group or sell a product the group contains.
     */
    public boolean hasActivePurchase(ProductGroup group, Date at) {
        boolean result = false;
        int groupId = group.getGroupId();
        for (Iterator<?> i = purchases.iterator(); i.hasNext();) {
            Subscription s = (Subscription) i.next();
            if (AppConfig.isPaylibInUse() && !s.isConfirmed())
                continue;
            
            if(AppConfig.syncEnabled && App.getInstance().getInitState() != null && App.getInstance().getInitState().getPriceData() != null &&App.getInstance().getInitState().getPriceData().hasRuleFor(s.getProductId())){
                PdfProduct product = App.getInstance().getInitState().getPriceData().findRule(s.getProductId());
                if(product != null){
                    if(product.hasPublication(groupId) && s.isActiveAt(at)){
                        result = true;
                        break;
                    }
                }
            }

            if (s.isActiveAt(at)
                    && (s.getGroupId() == groupId || group.hasProduct(
                            s.getProductId()))) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * The entry is a temporary subscription with product "tmpAbo" and -1 days. It is neither saved
     * nor added to usedKeys, and the method always returns true.
     */
    public boolean addTempPurchase(ProductGroup g, Date issueFrom, Date issueTo,
            String sapCustomerId) {
        Subscription s = new Subscription(g.getGroupId(), "tmpAbo", -1, issueFrom, issueTo,
                sapCustomerId, "", "", null, null);
        tempEntries.add(s);
        return true;
    }

    
    /**
     * Rejects a listener that is already present (by equals) and then returns false.
     */
    public boolean addListener(Checker listener) {
        boolean result;
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            result = true;
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * remove is evaluated before updated so every issue is removed even after an earlier success.
     * Saves only when something changed; returns false when nothing was removed or saving fails.
     */
    public synchronized boolean removeIgnoredIds(Collection<Issue> c) {
        boolean updated = false;
        for (Iterator<Issue> i = c.iterator(); i.hasNext();) {
            Issue issue = i.next();
            updated = ignoredIds.remove(issue.getId()) || updated;
        }
        return updated? save() : false; 
    }


    
    /**
     * Checks, in order: a single order, an active manual receipt in the group at the current
     * server date, a subscription active at the release date, then isCovered. Only if all fail
     * does the ignored-id set decide, using the original id when it is non-negative.
     */
    @Override
    public boolean accepts(Issue issue) {
        return (isOrderActive(issue) || hasActiveManualEntry(issue.getProductGroup(), UserSession.getInstance().getServerDate()) || hasActivePurchase(issue.getProductGroup(), issue.getReleaseDate()) || isCovered(issue))?
                true :
                    issue.getOriginalId() < 0? ignoredIds.contains(issue.getId()) : ignoredIds.contains(issue.getOriginalId());
    }

    /**
     * With the payment library in use, the order must be confirmed; otherwise any stored order
     * grants access.
     */
    public boolean isOrderActive(Issue i) {
        SinglePurchase order = entriesById.get(i.getOriginalId() < 0 ? i.getId() : i.getOriginalId());
        return (order == null)? false : AppConfig.isPaylibInUse() ? order.isConfirmed() : true;
    }

    public boolean hasActiveManualEntry(ProductGroup group, Date at) {
        int groupId = group.getGroupId();
        boolean result = false;
        for (Iterator<Receipt> i = manualEntries.iterator(); i.hasNext();) {
            Receipt r = i.next();
            if (r.getGroupId() == groupId && r.isActiveAt(at)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean removeListener(Checker listener) {
        return listeners.remove(listener);
    }

    public boolean hasKey(String key) {
        return usedKeys.contains(key);
    }

    /**
     * Collects unconfirmed orders, subscriptions and receipts; temporary and probe entries are not
     * included.
     */
    public Vector<PurchaseRecord> getNotExpired() {
        Vector<PurchaseRecord> result = new Vector<PurchaseRecord>();
        for (Iterator<SinglePurchase> i = entriesById.values().iterator(); i.hasNext();) {
            SinglePurchase p = i.next();
            if (!p.isConfirmed())
                result.add(p);
        }
        for (Subscription s : purchases) {
            if (!s.isConfirmed())
                result.add(s);
        }
        for (Receipt r : manualEntries) {
            if (!r.isConfirmed())
                result.add(r);
        }
        return result;
    }

    public boolean hasActiveTempPurchase(ProductGroup pg, Date at) {
        int groupId = pg.getGroupId();
        boolean result = false;
        for (Subscription s : tempEntries) {
            if (s.getGroupId() == groupId && s.isActiveAt(at)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the first subscription of the group active at the date. Unlike hasActivePurchase, it
     * ignores confirmation status and product rules.
     */
    public Subscription findPurchase(ProductGroup pg, Date at) {
        Subscription result = null;
        int groupId = pg.getGroupId();
        for (Iterator<Subscription> i = purchases.iterator(); i.hasNext();) {
            Subscription s = i.next();
            if (s.getGroupId() == groupId && s.isActiveAt(at)) {
                result = s;
                break;
            }
        }
        return result;
    }

    /**
     * Receipts whose needsCheck is true; refreshEntries works through this list.
     */
    public Vector<Receipt> getIgnorable() {
        Vector<Receipt> r = new Vector<Receipt>();
        for (Iterator<Receipt> i = manualEntries.iterator(); i.hasNext();) {
            Receipt er = i.next();
            if (er.needsCheck()) {
                r.add(er);
            }
        }
        return r;
    }

    /**
     * Checks excluded release dates first, then probe entries by issue id, then temporary
     * subscriptions at the release date, and finally any listener that accepts the issue.
     */
    public boolean isCovered(Issue i) {
        boolean result = false;
        if (excludedDates.contains(i.getReleaseDate())) {
            result = true;
        }
        else if (entriesByPid.containsKey(i.getId())) {
            result = true;
        }
        else if (hasActiveTempPurchase(i.getProductGroup(), i.getReleaseDate())) {
            result = true;
        }
        else {
            for (Checker c : listeners) {
                if (c.accepts(i)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * entriesById must already exist, since it is cleared first; ensureLoaded creates it. The
     * other collections are appended to, not cleared. Block 4 is read in its own try, so a damaged
     * ignored-id block does not stop the rest. Blocks 1 to 3 share one try: an error stops reading
     * the later blocks and returns false, keeping whatever was read before it. A missing block is
     * skipped.
     */
    @Override
    public synchronized boolean load() {
        boolean result = false;
        entriesById.clear();
        if (super.load()) {
            try {
                byte[] data = readBlock(4);
                if (data != null) {
                    DataInputStream din = new DataInputStream(
                            new ByteArrayInputStream(data));
                    int numIds = din.readInt();
                    for (int i = 0; i < numIds; i++) {
                        int id = din.readInt();
                        ignoredIds.add(id);
                    }
                }
            }
            catch (Throwable t2) {}
            try {
                byte[] data = readBlock(1);
                if (data != null) {
                    DataInputStream din = new DataInputStream(
                            new ByteArrayInputStream(data));
                    int size = din.readInt();
                    for (int i = 0; i < size; i++) {
                        SinglePurchase sp = new SinglePurchase(din);
                        entriesById.put(sp.quantity, sp);
                        usedKeys.add(sp.transactionId);
                    }
                }
                data = readBlock(2);
                if (data != null) {
                    DataInputStream din = new DataInputStream(
                            new ByteArrayInputStream(data));
                    int size = din.readInt();
                    for (int i = 0; i < size; i++) {
                        Subscription s = new Subscription(din);
                        purchases.add(s);
                        usedKeys.add(s.transactionId);
                    }
                }
                data = readBlock(3);
                if (data != null) {
                    DataInputStream din = new DataInputStream(
                            new ByteArrayInputStream(data));
                    int size = din.readInt();
                    for (int i = 0; i < size; i++) {
                        Receipt er = new Receipt(din);
                        manualEntries.add(er);
                        usedKeys.add(er.transactionId);
                    }
                }
                result = true;

            }
            catch (Throwable t) {
            }
        }
        return result;
    }

    public Receipt findManualEntry(ProductGroup pg, Date at) {
        int groupId = pg.getGroupId();
        Receipt result = null;
        for (Iterator<Receipt> i = manualEntries.iterator(); i.hasNext();) {
            Receipt r = i.next();
            if (r.getGroupId() == groupId && r.isActiveAt(at)) {
                result = r;
                break;
            }
        }
        return result;
    }

    /**
     * Synchronized so only one caller creates the map and loads. Later calls do nothing, and the
     * load result is ignored, so a failed load leaves an empty map that is not loaded again.
     */
    public synchronized void ensureLoaded() {
        if (entriesById == null) {
            entriesById = new HashMap<Integer, SinglePurchase>();
            load();
        }
    }

    /**
     * Gathers distinct product ids in this order: the issue's single order, the subscription
     * active at the release date, the receipt active at the current server date, then labels from
     * each listener that accepts the issue.
     */
    @Override
    public String[] getLabels(Issue i) {
        List<String> result = new ArrayList<String>();
        SinglePurchase sp = entriesById.get(i.getOriginalId() < 0 ? i.getId() : i.getOriginalId());
        if (sp != null) {
            if(!result.contains(sp.getProductId())){
                result.add(sp.getProductId());
            }
        }
        Subscription sub = findPurchase(i.getProductGroup(), i.getReleaseDate());
        if (sub != null) {
            if(!result.contains(sub.getProductId())){
                result.add(sub.getProductId());
            }
        }
        Receipt r = findManualEntry(i.getProductGroup(), UserSession.getInstance().getServerDate());
        if (r != null) {
            if(!result.contains(r.getProductId()))
                result.add(r.getProductId());
        }
        for (Checker listener : listeners) {
            if (listener.accepts(i)) {
                String[] additional = listener.getLabels(i);
                for (int j = 0; j < additional.length; j++) {
                    if(!result.contains(additional[j]))
                        result.add(additional[j]);
                }
            }
        }
        String[] resultArray = new String[result.size()];
        result.toArray(resultArray);
        return resultArray;
    }

    /**
     * The ignored-id block is written in its own try, and its failure does not affect the result.
     * The result reflects only blocks 1 to 3 and super.save(). Each block is a count followed by
     * records in the order load reads them.
     */
    @Override
    public synchronized boolean save() {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bo);
            dout.writeInt(ignoredIds.size());
            for (Iterator<Integer> i = ignoredIds.iterator(); i.hasNext();) {
                int id = i.next();
                dout.writeInt(id);
            }
            byte[] data = bo.toByteArray();
            writeBlock(4, data);
        }
        catch (Throwable t2) {
        }
        boolean result;
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bo);
            dout.writeInt(entriesById.size());
            for (Iterator<SinglePurchase> i = entriesById.values().iterator(); i.hasNext();) {
                SinglePurchase sp = i.next();
                sp.writeTo(dout);
            }
            byte[] data = bo.toByteArray();
            writeBlock(1, data);

            bo = new ByteArrayOutputStream();
            dout = new DataOutputStream(bo);
            dout.writeInt(purchases.size());
            for (Iterator<Subscription> i = purchases.iterator(); i.hasNext();) {
                Subscription s = i.next();
                s.writeTo(dout);
            }
            data = bo.toByteArray();
            writeBlock(2, data);

            bo = new ByteArrayOutputStream();
            dout = new DataOutputStream(bo);
            dout.writeInt(manualEntries.size());
            for (Iterator<Receipt> i = manualEntries.iterator(); i.hasNext();) {
                Receipt r = i.next();
                r.writeTo(dout);
            }
            data = bo.toByteArray();
            writeBlock(3, data);
             result = super.save();
        }
        catch (Throwable t) {
            result = false;
        }
        return result;
    }

    /**
     * Clears every transaction id, including those of orders and receipts, so hasKey forgets them
     * too.
     */
    public void clearPurchases() {
        usedKeys.clear();
        purchases.clear();
    }
    
    
    public void clearManualEntries() {
        manualEntries.clear();
    }

    public List<Receipt> getManualEntries() {
        return manualEntries;
    }

    public void clearTempEntries() {
        tempEntries.clear();
        entriesByPid.clear();
    }

    
    public void clearListeners() {
        listeners.clear();
    }

    public void clearExcludedDates() {
        excludedDates.clear();
    }

    /**
     * Clears only transaction ids and single orders; subscriptions and receipts remain.
     */
    public void clearAll() {
        usedKeys.clear();
        entriesById.clear();
    }

    /**
     * Covers subscriptions, temporary entries, receipts and orders without a date filter; probe
     * entries are not included.
     */
    public Vector<PurchaseRecord> getAllEntries() {
        Vector<PurchaseRecord> r = new Vector<PurchaseRecord>();
        r.addAll(purchases);
        r.addAll(tempEntries);
        r.addAll(manualEntries);
        r.addAll(entriesById.values());
        return r;
    }

    // Entries from the server sync carry the restored prefix in their transaction id; local
    // purchases stay.
    private boolean isSynced(PurchaseRecord r) {
        return r.transactionId != null && r.transactionId.startsWith(AppConfig.instance.restoredPrefix);
    }

    public void clearSyncedAbos() {
        for (Iterator<Subscription> i = purchases.iterator(); i.hasNext();) {
            if (isSynced(i.next())) i.remove();
        }
    }

    public void clearSyncedOrders() {
        // Removing through the values iterator also removes the key from the map.
        for (Iterator<SinglePurchase> i = entriesById.values().iterator(); i.hasNext();) {
            if (isSynced(i.next())) i.remove();
        }
    }

    /**
     * Drops all probe entries, since none of them are persisted.
     */
    public void clearSyncedProbes() {
        entriesByPid.clear();
    }

    /**
     * Removes only transaction ids with the restored prefix, keeping keys of local records.
     */
    public void clearSyncedCoupons() {
        for (Iterator<String> i = usedKeys.iterator(); i.hasNext();) {
            if (i.next().startsWith(AppConfig.instance.restoredPrefix)) i.remove();
        }
    }

    /**
     * Compares case-insensitively over getAllEntries; records with a null product id never match.
     */
    public boolean hasPurchase(String productId) {
        for (PurchaseRecord r : getAllEntries()) {
            if (productId.equalsIgnoreCase(r.getProductId())) return true;
        }
        return false;
    }
}
