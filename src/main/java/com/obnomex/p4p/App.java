/*
 * Acts as the process-wide hub of the app: a single Application instance holds the init result,
 * the subscription cache and the issue store, and links store callbacks, server validation and
 * issue downloads. onCreate builds the configuration and publishes the instance, startApp sets up
 * the shared managers once, and loadArchives creates the cache and store from per-device files.
 * Nothing else shown assigns the cache, so methods that touch it need loadArchives to have run
 * first. setInitListener starts or reuses the init task, and refreshInit turns the resulting
 * status into dialogs, listener callbacks and in-app messages. Store purchases go through
 * executePurchase into the cache, and startPendingWork then validates them with the server in the
 * background.
 */
package com.obnomex.p4p;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.obnomex.analytics.Analytics;
import com.obnomex.p4p.cache.BitmapCache;
import com.obnomex.p4p.cloud.CloudSync;
import com.obnomex.p4p.inappmsg.InAppMessages;
import com.obnomex.p4p.inappmsg.InappMessage;
import com.obnomex.p4p.sso.SsoManager;
import com.obnomex.p4p.subscription.Checker;
import com.obnomex.p4p.subscription.DateRange;
import com.obnomex.p4p.subscription.EditionDownload;
import com.obnomex.p4p.subscription.Issue;
import com.obnomex.p4p.subscription.IssueStore;
import com.obnomex.p4p.subscription.MainData;
import com.obnomex.p4p.subscription.Product;
import com.obnomex.p4p.subscription.ProductGroup;
import com.obnomex.p4p.subscription.PurchaseOffer;
import com.obnomex.p4p.subscription.PurchaseRecord;
import com.obnomex.p4p.subscription.Receipt;
import com.obnomex.p4p.subscription.SinglePurchase;
import com.obnomex.p4p.subscription.Subscription;
import com.obnomex.p4p.subscription.SubscriptionCache;
import com.obnomex.p4p.subscription.SubscriptionType;
import com.obnomex.p4p.subscription.TextBundle;
import com.obnomex.p4p.subscription.ValidityCheck;
import com.obnomex.paylib.PaymentLib;
import com.obnomex.paylib.PaymentListener;
import com.obnomex.paylib.PurchaseCallback;
import com.obnomex.paylib.StoreProduct;
import com.obnomex.pdf.PpdStatusListener;
import com.obnomex.pushlib.PushClient;
import com.obnomex.resources.StringIds;
import com.obnomex.util.DateUtils;
import com.obnomex.util.Logger;
import com.obnomex.util.ProcessUtils;
import com.obnomex.util.TextAssetStore;
import com.obnomex.util.cache.ImageCache;
import com.obnomex.util.download.DownloadManager;
import com.obnomex.util.download.DownloadZip;
import com.obnomex.util.download.ZipDownloader;
import com.obnomex.util.download.ZipDownloaderListener;
import com.obnomex.util.thumbs.ThumbsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Abstract base: a subclass must supply resolveUrl and createConfig. It is also the listener for
 * payment-library results and zip download changes.
 */
public abstract class App extends Application implements LoadingIndicator, PaymentListener, ZipDownloaderListener {

   /**
    * One shared single-thread executor, so tasks submitted to it run one after another in
    * submission order.
    */
   private static ExecutorService executor = Executors.newSingleThreadExecutor();
   /**
    * Set in onCreate, so getInstance returns null until the framework has created the application.
    */
   private static App instance = null;

   protected static int trialDays = 7;
   public static int retryCount = 3;
   public static int maxAgeDays = 90;

   protected static boolean ready = false;
   private AppInitListener initListener;
   /**
    * Replaced by setInitState, which also rebuilds the SSO session, or by refreshInit, which puts
    * a status -1000 placeholder in place when none exists.
    */
   private InitResult initState;
   /**
    * Assigned only in loadArchives; until then startPendingWork, processPending, purchaseByKey and
    * handleAbo have no cache to work on.
    */
   private SubscriptionCache accessCache;
   private IssueStore reportStore;
   /**
    * The P4PActivity in front, or null; refreshInit shows its status dialogs only when this is
    * set.
    */
   private P4PActivity activity;
   private TextAssetStore systemMonitor;
   private SsoManager ssoSession;

   /**
    * Non-null while an init task is running or its result is still in use; setInitListener then
    * reports "started" without launching another task, and refreshInit clears it when the state is
    * not ready.
    */
   BaseAsyncTask<Boolean, Void, InitResult> pendingInit = null;
   protected String appId = null;

   /**
    * Guards startApp so the managers are initialised only once per process.
    */
   private boolean monitorStarted = false;
   /**
    * Non-null while a validation run started by startPendingWork is active; processPending clears
    * it when it ends, so only one run exists at a time.
    */
   private Thread probeThread = null;
   /**
    * Non-null while a report upload started by sendReportsAsync is active; sendReports clears it
    * at the end.
    */
   private Thread reportThread = null;
   private Class<?> pendingClass = null;
   InitTimeoutDialog browser = null;
   private HashSet<String> handledIds = null;

   public App() {
   }

   /**
    * Wraps an existing Application: attaching it as the base context makes this object's Context
    * calls delegate to it.
    */
   public App(Application ref) {
      attachBaseContext(ref);
   }

   public static ExecutorService getExecutor() {
      return executor;
   }

   public static App getInstance() {
      return instance;
   }

   public SsoManager getSsoSession() {
      return ssoSession;
   }

   public boolean hasSsoSession() {
      return ssoSession != null;
   }

   /**
    * Logs out only when a session object exists; with no session nothing happens.
    */
   public void refreshSso() {
      if (hasSsoSession()) {
         getSsoSession().logout();
      }
   }

   public Date now() {
      return new Date();
   }

   /**
    * Integer division truncates: 1700000000999 ms gives 1700000000 seconds.
    */
   public long nowSeconds() {
      return System.currentTimeMillis() / 1000;
   }

   public void notifyDocAccessUpdated() {
      Analytics.track("evDocAccessUpdated", (Object) null);
   }

   String getAppId() {
      return this.appId;
   }

   // Shop

   public String purchaseProduct(Activity context, PurchaseCallback cb, Product product, StoreProduct storeProduct, Object obj) {
      // The store entry is sent only when its product id matches the catalog product
      // case-insensitively. The store SKU is copied over, the title is cleared and the payment
      // library's result code is returned; a mismatch returns null and starts nothing.
      String resultCode = null;
      if (storeProduct.getProductId().equalsIgnoreCase(product.getProductId())) {
         storeProduct.setSku(product.getStoreSku());
         storeProduct.setTitle(null);
         resultCode = PaymentLib.getInstance().startPurchase(context, cb, storeProduct, obj);
      }
      return resultCode;
   }

   /** Id for the update check; none unless a subclass has one. */
   public String getHockeyAppId(AppEnvironment env) {
      return null;
   }

   /** Server (init) URL of the environment. */
   public abstract String resolveUrl(AppEnvironment env);

   public void checkForUpdates(Activity context) {
      // The id comes from the default store environment. The base getHockeyAppId returns null, so
      // the check runs only in subclasses that return a non-empty id; the call gets the id and a
      // HockeyAppCallbacks bound to this app.
      String id = getHockeyAppId(AppConfig.defaultStore);
      if (id == null || id.length() == 0) {
         return;
      } else {
         net.hockeyapp.android.b_2.a(context, id, new HockeyAppCallbacks(this));
      }
   }

   void setActivity(P4PActivity activity) {
      this.activity = activity;
   }

   /** For screens that are no P4PActivity (the PDF reader): there is no P4PActivity in front then. */
   public void setActivity(Activity current) {
      this.activity = current instanceof P4PActivity ? (P4PActivity) current : null;
   }

   /** The init data; getParams().getParameter(key) reads its "parameters". */
   public MainData getAppData() {
      // Returns null until an init state has been set.
      return initState == null ? null : initState.getMainData();
   }

   protected void onCacheReady(SubscriptionCache accessCache) {
   }

   /**
    * Records a probe subscription locally and then validates it. The product is found by name in
    * the publication's root group, and the order id combines the publication's effective id with
    * the ISO-formatted release date. The period starts from updateInfo.lastModified, and title,
    * description, price and currency are left null. The background validation starts before the
    * optional download.
    */
   public void probeAbo(Issue doc, UpdateInfo updateInfo, boolean autoDownload) {
      Product abo = doc.getPublication().getRoot().getProductByName(updateInfo.name);

      String orderId = "android.probeAbo." + doc.getPublication().getEffectiveId() + "." + AppConfig.isoDateFormat.format(doc.getReleaseDate());
      DateRange dr = SubscriptionCache.calculatePeriod(abo, updateInfo.lastModified, doc);
      App.getInstance().getAccessCache().addPurchase(doc.getPublication().getRoot(), abo, dr.start, dr.end, orderId, null, null, null, null);
      App.getInstance().startPendingWork(true);
      if (autoDownload) {
         handleAbo(doc);
      }
   }

   protected void onReportsReady(IssueStore reportStore) {
   }

   /**
    * Removes downloads that are no longer allowed. A zip's directory name is its issue id, looked
    * up first in the catalog and then in the report store. An unknown id deletes the zip; an issue
    * the checker rejects loses its store entry, its zip and its bitmap bucket. A directory named
    * "1234" is checked as issue 1234, while a non-numeric name throws and is skipped by the empty
    * catch, so one bad entry does not stop the loop.
    */
   public synchronized void validateAbos(Checker checker) {
      Vector<DownloadZip> zips = DownloadManager.getInstance().listZips();
      for (DownloadZip zip : zips) {
         try {
            int id = Integer.parseInt(zip.getDirName());
            Issue doc = getInitState().getCatalog().getDocumentById(id);
            if (doc == null) {
               doc = getReportStore().getIssue(id);
            }
            if (doc == null) {
               zip.delete();
            } else if (!checker.accepts(doc)) {
               App.getInstance().getReportStore().removeIssue(doc);
               zip.delete();
               if (BitmapCache.getInstance() != null) {
                  BitmapCache.getInstance().removeBucket(doc.getId());
               }
            }
         } catch (Throwable err) {
         }
      }
   }

   protected void onResult(Response<AboInfo> resp) {
   }

   /**
    * Posts to the current activity's UI thread, so getActivity must be non-null when this is
    * called.
    */
   protected void showInappMessage(InappMessage message) {
      getActivity().runOnUiThread(new InappMessageTask(this, message));
   }

   /**
    * Synchronized with the other state methods; the SSO session is rebuilt from the new state each
    * time.
    */
   synchronized void setInitState(InitResult initState) {
      this.initState = initState;
      this.updateSso(this.initState);
   }

   @Override
   public void onZipChanged(ZipDownloader zip) {
   }

   public synchronized void loadArchives(String key) {
      // The file names are MD5 hashes of the key, the Wi-Fi MAC and a suffix (".am", ".arch",
      // ".push"), so each key and device pair gets its own three files in the external files
      // directory.
      String userId = UserSession.getWifiMac(this.getApplicationContext());
      String nameV = UserSession.md5Hex(key + userId + ".am");
      String nameA = UserSession.md5Hex(key + userId + ".arch");
      File f1 = new File(getExternalDir(), nameV);
      File f2 = new File(getExternalDir(), nameA);
      // The second argument is what decryptWithKeyB returns for key plus appId; appId is set in
      // setInitListener, so that normally runs first.
      this.accessCache = new SubscriptionCache(f1.getAbsolutePath(),
            AppConfig.instance.decryptWithKeyB(key + this.appId)
      );
      // Loading happens before onCacheReady so subclass hooks see a filled cache; the report store
      // and the push client follow, and onReportsReady comes last.
      this.accessCache.ensureLoaded();
      this.onCacheReady(this.accessCache);

      this.reportStore = new IssueStore(f2.getAbsolutePath(), AppConfig.instance.decryptWithKeyC(key + this.appId));
      this.reportStore.ensureLoaded();

      String nameP = UserSession.md5Hex(key + userId + ".push");
      File f3 = new File(getExternalDir(), nameP);
      PushClient.init(f3.getAbsolutePath(), AppConfig.instance.decryptWithKeyC(key + this.appId));

      this.onReportsReady(this.reportStore);
   }

   @Override
   public void onProductsLoaded(String productId, String storeId, Object context, String orderId, String price, String currency) {
      // A store single purchase goes to purchaseByKey; storeId and context are not used.
      purchaseByKey(productId, orderId, price, currency);
   }

   @Override
   public void onSubscriptionsLoaded(String productId, String storeId, Object context, String orderId, Date startDate, Date endDate, String price, String currency) {
      // A store subscription with its period goes to extendAbo; storeId and context are not used.
      extendAbo(productId, orderId, startDate, endDate, price, currency);
   }

   /**
    * Uploads completed download reports. Entries are marked uploaded only when the call succeeds
    * and the returned NamedFlag is selected. The store is saved and reportThread cleared in every
    * case, including after an exception, so the next sendReportsAsync can start.
    */
   synchronized void sendReports(List<EditionDownload> list) {
      try {
         Response resp = ServerApi.reportDownloads(getInitState().getMainData().getDownloadsReportUrl(), list);
         if (resp.success && ((NamedFlag) resp.data).selected) {
            for (EditionDownload n : list) {
               n.markUploaded();
            }
            Log.i("PdfDownloadReport", "Downloaded issues reported: " + list.size());
         }
      } catch (Throwable err) {
         Log.e("PdfDownloadReport", "Error sending reports", err);
      }

      getReportStore().save();
      reportThread = null;
   }

   public synchronized void refreshAll(Vector<ListItem> data) {
      // The data argument is not used: this resyncs all entitlements, resets the report store and
      // rebuilds manual receipts.
      syncAll(getInitState(), getAccessCache(), getReportStore(), true, true);
   }

   @Override
   public void onStatusChanged(boolean ready, int status) {
      // When the status becomes ready, downloads are rechecked with the access cache acting as the
      // Checker.
      if (ready) {
         validateAbos((Checker) this.getAccessCache());
      }
   }

   protected boolean shouldOverrideUrl(WebView view, String url) {
      return false;
   }

   /**
    * Prepares a download for an issue and registers this app on its downloader. Unless the zip
    * state is 3, a premium build also attaches a report note labelled from the cache, and part
    * zips get a PpdStatusListener for their page template. The issue is added to the report store
    * and saved in every case, and an issue covered by a purchase or an active manual entry is
    * marked ignored in the cache. The return value is the downloader's finished flag, or false
    * when the state is 3.
    */
   public boolean handleAbo(Issue doc) {
      boolean done = false;
      IssueStore reporter = getInstance().getReportStore();

      DownloadZip zip = getDownloadTask(doc);
      ZipDownloader z = zip.obtainDownloader(true);
      z.addListener(this);

      if (AppConfig.instance.isPremiumEnabled() && zip.getState() != 3) {
         String[] labels = this.getAccessCache().getLabels(doc);

         EditionDownload en = reporter.getOrCreateNote(doc, labels);

         if (en != null) {
            z.addListener(en);
         }
      }
      reporter.addIssue(doc, true);
      reporter.save();

      if (this.getAccessCache().isCovered(doc) || this.getAccessCache().hasActiveManualEntry(doc.getPublication(), UserSession.getInstance().getServerDate())) {
         this.getAccessCache().addIgnoredId(doc);
      }

      if (zip.getState() != 3) {
         if (Issue.isPartZip(zip.getName())) {
            z.addListener(new PpdStatusListener(zip.getDir(), doc.getPageZipTemplate(), false));
         }
         done = z.isFinished();
      }
      return done;
   }

   public boolean purchase(PurchaseOffer offer, String guid, boolean download) {
      return executePurchase(offer, guid, download, false);
   }

   /**
    * A null offer returns false. Otherwise paid starts true when purchases are not validated, so
    * in that mode every non-null offer counts as paid. Restores are recorded with the restored
    * prefix before the guid and skip validation. New purchases are stored and, when validation is
    * on, paid comes from handlePurchaseResult. The download starts only when requested and paid.
    */
   public boolean executePurchase(PurchaseOffer offer, String guid, boolean download, boolean restore) {
      boolean paid;
      if (offer == null) {
         paid = false;
      } else {
         paid = !AppConfig.validatesPurchases();
         switch (offer.product.getType()) {

            case SINGLE_PURCHASE:
               if (restore) {
                  App.getInstance().getAccessCache().addOrderFromSubscription(offer.document, offer.product, AppConfig.instance.restoredPrefix + guid, offer.getTitle(), offer.getDescription());
                  break;
               }
               SinglePurchase purchase = App.getInstance().getAccessCache().addOrder(offer.document, offer.product, guid, offer.getTitle(), offer.getDescription(), offer.getPrice(), offer.getCurrency());
               if (AppConfig.validatesPurchases()) {
                  paid = handlePurchaseResult(purchase);
               }
               break;

            case ABO_XDAYS:
            case ABO_30:
            case ABO_60:
            case ABO_90:
            case ABO_180:
            case ABO_365:

               if (restore) {
                  // The period is computed from the server date, not the device clock, so a wrong
                  // device time does not shift it.
                  DateRange period = SubscriptionCache.calculatePeriod(offer.product, UserSession.getInstance().getServerDate(), offer.document);
                  App.getInstance().getAccessCache().addPurchaseFromSubscription(offer.document.getPublication(), offer.product, period.start, period.end, AppConfig.instance.restoredPrefix + guid, offer.getTitle(), offer.getDescription());
                  break;
               }
               DateRange period = SubscriptionCache.calculatePeriod(offer.product, UserSession.getInstance().getServerDate(), offer.document);
               Subscription sub = App.getInstance().getAccessCache().addPurchase(offer.document.getPublication(), offer.product, period.start, period.end, guid, offer.getTitle(), offer.getDescription(), offer.getPrice(), offer.getCurrency());
               if (AppConfig.validatesPurchases()) {
                  paid = handlePurchaseResult(sub);
               }
               break;

            default:
               break;
         }
         // Runs after every non-null offer, restores included, so all unexpired records get
         // validated in the background.
         App.getInstance().startPendingWork(true);
         if (download) {
            if (paid) {
               handleAbo(offer.document);
            }
         }
      }
      return paid;
   }

   /**
    * Checks a record with the server and returns whether it counts as paid. A Subscription with no
    * matching catalog group is paid without a call. Otherwise the day count from purchase to
    * expiry and the id of the issue nearest the purchase date (0 if none) are sent, and paid is
    * true only when the call succeeds with autoRenew and isSubscription set. A failed or
    * non-renewing result leaves it false, and a non-subscription, inactive result still updates
    * the record. onResult receives each server response.
    */
   protected boolean handlePurchaseResult(PurchaseRecord ps) {
      boolean paid = false;
      if (ps instanceof Subscription) {
         Subscription subs = (Subscription)ps;
         int dayCount = SubscriptionCache.daysBetween(subs.getPurchaseDate(), subs.getExpiry());
         ProductGroup pg = this.initState.getCatalog().getGroupById(subs.getId());
         if (pg == null) {
            paid = true;
         } else {
            Issue base = pg.getDocumentNearestTo(subs.getPurchaseDate());
            int baseId = (base != null) ? base.getId() : 0;

            String purchaseUrl = this.initState.getMainData().getPaymentsBuyV2();
            Response<AboInfo> resp = ServerApi.validatePurchase(subs.getProductId(), dayCount, subs.getId(), baseId, subs.getPurchaseDate(), subs.getTransactionId(), purchaseUrl, subs.getGpToken(), subs.getOriginalProductId(), subs.getPriceAmount(), subs.getPriceCurrency());
            boolean firstResult;
            if (resp.success && resp.data.autoRenew) {
               subs.applyUpdate(resp.data);
               firstResult = resp.data.isSubscription();
            } else {
               firstResult = false;
            }
            if (resp.success) {
               if (resp.data.autoRenew) {
                  subs.applyUpdate(resp.data);
                  paid = resp.data.isSubscription();
               } else if (!resp.data.isSubscription()) {
                  if (!resp.data.active) {
                     subs.applyUpdate(resp.data);
                  }
               } else {
                  paid = firstResult;
               }
            } else {
               paid = firstResult;
            }
            onResult(resp);
         }
      } else if (ps instanceof SinglePurchase) {
         SinglePurchase sp = (SinglePurchase)ps;
         String purchaseUrl = this.initState.getMainData().getPaymentsBuyV2();
         // A single purchase sends a day count of 1 and its quantity where subscriptions send the
         // base issue id; paid needs success, autoRenew and isSubscription.
         Response<AboInfo> resp = ServerApi.validatePurchase(sp.getProductId(), 1, sp.getId(), sp.getQuantity(), sp.getPurchaseDate(), sp.getTransactionId(), purchaseUrl, sp.getGpToken(), sp.getOriginalProductId(), sp.getPriceAmount(), sp.getPriceCurrency());
         if (resp.success) {
            if (resp.data.autoRenew) {
               sp.applyUpdate(resp.data);
               paid = resp.data.isSubscription();
            } else {
               if (!resp.data.isSubscription() && !resp.data.active) {
                  sp.applyUpdate(resp.data);
               }
            }
         }
         onResult(resp);
      }
      else if (ps instanceof Receipt) {
         Receipt r = (Receipt)ps;
         String purchaseUrl = this.initState.getMainData().getPaymentsBuyV2();
         // A receipt sends a day count of 0 and its type id, and is confirmed only on autoRenew,
         // but it counts as paid whatever the server says.
         Response<AboInfo> resp = ServerApi.validatePurchase(r.getProductId(), 0, r.getId(), r.getTypeId(), r.getPurchaseDate(), r.getTransactionId(), purchaseUrl, null, null, null, null);
         if (resp.success) {
            if (resp.data.autoRenew) {
               r.confirm();
            }
         }
         onResult(resp);
         paid = true;
      }
      return paid;
   }

   /**
    * Throws on a null listener; otherwise stores it and returns true when an init task is pending
    * or has just started. Without a PaymentLib instance nothing starts and false is returned. With
    * no account uid the task starts with a null user. With a uid, initSession may renew the
    * session: the old state is marked stale and onAppReady runs. Three cases reuse the current
    * state through refreshInit and return false: fresh status 1 or 3 younger than timestampMillis;
    * status 2 while offline; or young status 2 while online but checkNetwork fails. Any other case
    * starts a task with the renewed flag.
    */
   public synchronized boolean setInitListener(AppInitListener listener) {
      boolean started = false;
      if (listener == null) {
         throw new IllegalArgumentException("Valid instance of AppInitListener must be supplied..");
      }
      this.initListener = listener;
      if (this.pendingInit != null) {
         started = true;
      } else {
         Boolean renewed = Boolean.FALSE;

         // Default app id: Android id followed by the SD card CID
         if (appId == null) {
            appId = UserSession.getAndroidId(this.getApplicationContext()) + UserSession.readSdCardCid();
         }

         if (PaymentLib.getInstance() != null) {
            String userId = PaymentLib.getInstance().getAccountUid();
            if (userId == null) {
               this.pendingInit = new AppInitTask(null);
               Boolean[] state = new Boolean[1];
               state[0] = null;
               this.pendingInit.execute(state);
               started = true;
            } else {
               // A new session invalidates the current init state
               if (UserSession.initSession(this.getApplicationContext(), userId, appId)) {
                  renewed = Boolean.TRUE;
                  if (this.initState != null) {
                     this.initState.markStale();
                  }
                  this.onAppReady();
               }
               if (this.initState != null && this.initState.isFresh()
                     && (this.initState.getStatus() == 1 || this.initState.getStatus() == 3)
                     && this.initState.getAgeMillis() < AppConfig.instance.timestampMillis) {
                  refreshInit();
               } else if (this.initState != null && this.initState.getStatus() == 2 && !UserSession.isOnline()) {
                  refreshInit();
               } else if (this.initState != null && this.initState.getStatus() == 2
                     && this.initState.getAgeMillis() < AppConfig.instance.timestampMillis
                     && UserSession.isOnline() && !UserSession.checkNetwork()) {
                  refreshInit();
               } else {
                  this.pendingInit = new AppInitTask(userId);
                  Boolean[] state = new Boolean[1];
                  state[0] = renewed;
                  this.pendingInit.execute(state);
                  started = true;
               }
            }
         }
      }
      return started;
   }

   /**
    * A failed server call returns false and leaves the cache untouched; otherwise the list goes to
    * applyAccess.
    */
   public synchronized boolean syncAll(InitResult initState, SubscriptionCache accessCache, IssueStore reportStore, boolean retry, boolean onlyPopulated) {
      Response resp = ServerApi.loadActiveSubscriptions(initState.getMainData().getPaymentsList());
      return resp.success ? applyAccess((List) resp.data, initState, accessCache, reportStore, retry, onlyPopulated) : false;
   }

   // Rebuilds the server side entries of the cache from the active subscriptions list
   public synchronized boolean applyAccess(List<SubscriptionInfo> list, InitResult initResult, SubscriptionCache cache, IssueStore store, boolean resetStore, boolean withReceipts) {
      // All server-derived categories are cleared first, so entries the server no longer lists
      // disappear after the rebuild.
      cache.clearSyncedAbos();
      cache.clearSyncedOrders();
      cache.clearExcludedDates();
      cache.clearSyncedProbes();
      cache.clearSyncedCoupons();
      // The snapshot is taken before manual entries are cleared, so known PrintAbo receipts can be
      // re-added as the same objects.
      ArrayList<Receipt> previousReceipts = new ArrayList<>(cache.getManualEntries());
      if (withReceipts) {
         cache.clearManualEntries();
      }
      if (resetStore) {
         store.reset(true);
      }
      for (SubscriptionInfo info : list) {
         ProductGroup group = initResult.getCatalog().getGroupById(info.groupId);
         if (group != null) {
            Product product = group.getProductByName(info.productId);
            // For a product id the group does not know but that is valid, a Product is generated
            // from the server title. With an issue id of 0 or more it becomes an order on that
            // issue, looked up in the group and then the report store. Otherwise it becomes a time
            // purchase over the first period only, for example a 30-day period ending 30 days
            // after its start.
            if (product == null) {
               if (Product.isValidId(info.productId)) {
                  Period period = info.periods.firstElement();
                  Calendar end = Calendar.getInstance();
                  end.setTime(period.start);
                  end.add(Calendar.DAY_OF_YEAR, period.days);
                  Product generated = new Product(group, info.productId, info.title);
                  if (info.issueId >= 0) {
                     Issue issue = group.getDocumentById(info.issueId);
                     if (issue == null) {
                        issue = this.reportStore.getIssue(info.issueId);
                     }
                     if (issue != null) {
                        cache.addOrderFromSubscription(issue, generated, AppConfig.instance.restoredPrefix + generated.getProductId(), null, null);
                     }
                     continue;
                  }
                  cache.addPurchaseFromSubscription(group, generated, period.start, end.getTime(), AppConfig.instance.restoredPrefix + generated.getProductId(), null, null);
                  continue;
               }
               // PrintAbo ids are handled only when rebuilding receipts, and only when no manual
               // entry exists yet. A previous receipt with the same product id and group id is
               // reused; otherwise a new entry is made from the two parsed parts and the first
               // period's start.
               if (info.productId.startsWith("PrintAbo.") && withReceipts) {
                  String[] parts = ServerApi.parsePrintAboId(info.productId);
                  if (parts != null && cache.findManualEntry(info.productId) == null) {
                     Receipt receipt = cache.findInList(info.productId, previousReceipts);
                     if (receipt != null && receipt.getId() == info.groupId) {
                        cache.getManualEntries().add(receipt);
                        continue;
                     }
                     cache.addManualEntry(group, parts[0], parts[1], info.periods.firstElement().start);
                  }
               }
               continue;
            }
            // One Calendar is reused; setTime resets it for each period before the days are added.
            Calendar end = Calendar.getInstance();
            for (Period period : info.periods) {
               end.setTime(period.start);
               end.add(Calendar.DAY_OF_YEAR, period.days);
               switch (product.getType()) {
                  case SINGLE_PURCHASE:
                     {
                        Issue issue = group.getDocumentById(info.issueId);
                        if (issue == null) {
                           issue = this.reportStore.getIssue(info.issueId);
                        }
                        Issue target;
                        Product issueProduct;
                        // The date-matched issue is used only when the id lookup found nothing, an
                        // issue was released on the period start, and its single product matches
                        // the id case-insensitively; in every other case target stays the
                        // id-matched issue, which may be null.
                        if (issue != null || (target = group.getDocumentByDate(period.start)) == null || (issueProduct = target.findSingleProduct()) == null
                              || !issueProduct.getProductId().equalsIgnoreCase(info.productId)) {
                           target = issue;
                        }
                        if (target != null) {
                           cache.addOrderFromSubscription(target, product, AppConfig.instance.restoredPrefix + info.issueId, null, null);
                           continue;
                        }
                        // An order with no matching issue is kept as a bare id-and-date entry only
                        // when keepUnmatchedOrders is set; otherwise it is dropped.
                        if (AppConfig.keepUnmatchedOrders) {
                           cache.addOrderEntry(group, info.issueId, period.start, product.getProductId(), AppConfig.instance.restoredPrefix + info.issueId, null, null);
                        }
                        continue;
                     }
                  default:
                     // Time-based products are recorded in every catalog group that offers the
                     // product id, not only in the group the server listed.
                     for (ProductGroup other : initResult.getCatalog().getGroups()) {
                        if (other.hasProduct(product.getProductId())) {
                           cache.addPurchaseFromSubscription(other, product, period.start, end.getTime(), AppConfig.instance.restoredPrefix + product.getProductId(), null, null);
                        }
                     }
                     continue;
               }
            }
         }
      }
      // Active checks run on the rebuilt cache, receipts are refreshed against the init state, and
      // the result of saving is returned.
      ValidityCheck.forEachActive(cache);
      if (withReceipts) {
         cache.refreshEntries(this.initState);
      }
      return cache.save();
   }

   /**
    * Does nothing when no unexpired records exist or a run is already active. async runs the
    * validation on an ItemSaveThread; otherwise it runs on the caller's thread. Returns true when
    * work was started or done.
    */
   public synchronized boolean startPendingWork(boolean async) {
      boolean started = false;
      Vector<PurchaseRecord> subs = this.accessCache.getNotExpired();
      if (subs.size() != 0 && probeThread == null) {
         if (async) {
            probeThread = new ItemSaveThread(this, subs);
            probeThread.start();
         } else {
            processPending(subs);
         }
         started = true;
      }
      return started;
   }

   public InitResult getInitState() {
      return this.initState;
   }

   public InitResult wrapInitState(InitResult initResult) {
      return initResult;
   }

   public DownloadZip getDownloadTask(Issue doc) {
      DownloadZip zip = null;
      // In debug mode, for a paid publication whose issue has the flag set, the first page file
      // name is used as the source with size 0. Otherwise the PDF URL comes first with the zip URL
      // as fallback, or the zip URL alone when there is no PDF URL. The issue id string names the
      // download.
      if (doc.isAkamai() && doc.getPublication().getProperties().isPaid() && AppConfig.debugMode) {
         zip = DownloadManager.getInstance().openZip(doc.getIdString(), doc.getPageFileName(1), doc.getVersionKey(), 0);
      } else {
         String url = doc.getPdfUrl();
         if (url == null) {
            zip = DownloadManager.getInstance().openZip(doc.getIdString(), doc.getZipUrl(), doc.getVersionKey(), doc.getPdfSize());
         } else {
            zip = DownloadManager.getInstance().openZip(doc.getIdString(), new String[] { url, doc.getZipUrl() }, doc.getVersionKey(), doc.getPdfSize());
         }
      }
      return zip;
   }

   protected void onAppIdChange(String appId) {
      // The subclass hook runs first, then cloud sync when caching is on, then analytics and the
      // document-access event.
      this.onAppIdChanged(appId);
      if (AppConfig.cacheEnabled) {
         CloudSync.start();
      }
      Analytics.track("evAppIdChanged", appId);
      this.notifyDocAccessUpdated();
   }

   /**
    * Records are validated in order. A throwable ends the loop early and later records wait for
    * the next run, but the cache is still saved and probeThread cleared.
    */
   synchronized void processPending(Vector<PurchaseRecord> pending) {
      try {
         for (int i = 0; i < pending.size(); i++) {
            PurchaseRecord subs = pending.get(i);
            handlePurchaseResult(subs);
         }
      } catch (Throwable err) {
      }
      this.accessCache.save();
      this.probeThread = null;
   }

   public synchronized boolean sendReportsAsync(boolean async) {
      boolean started = false;
      // Only premium builds send reports; otherwise this returns false with no log.
      if (!AppConfig.instance.isPremiumEnabled()) {
         return false;
      } else {
         List<EditionDownload> list = getReportStore().getNotesWithFlag();
         // Skips when no flagged notes exist or an upload is already running; async uses a
         // ListWorker thread, otherwise it uploads inline.
         if (list.size() != 0 && reportThread == null) {
            if (async) {
               reportThread = new ListWorker(this, list);
               reportThread.start();
            } else {
               sendReports(list);
            }
            started = true;
         } else {
            Log.i("PdfDownloadReport", "Download reports not sent - no complete reports");
         }
      }
      return started;
   }

   /**
    * Checks the app id with the session cache key, and returns null on failure or an invalid
    * answer. With resetFlag it adopts the server account uid, updates SSO, resyncs, confirms the
    * reset to the server and opens content. With reset alone it does the same without the
    * confirmation. A cancelled answer returns at once without syncing; any other valid answer
    * updates SSO, resyncs and opens content.
    */
   public LoginResult checkSubscription(boolean afterUpdate) {
      String appIdUrl = getInitState().getMainData().getAppIdUrl();
      LoginResult br = null;
      Response<LoginResult> resp = ServerApi.checkAppId(appIdUrl, UserSession.getInstance().getCacheKey());
      if (resp.success && resp.data.valid) {
         if (resp.data.resetFlag) {
            UserSession.getInstance().setAccountUid(resp.data.accountUid);
            if (hasSsoSession()) {
               getSsoSession().updateSsoState(resp.data.ssoState, false);
            }
            syncAll(initState, accessCache, reportStore, afterUpdate, true);
            ServerApi.confirmReset(getInitState().getMainData().getSetResetFlagUrl(), resp.data.accountUid, UserSession.getInstance().getCacheKey());
            getInstance().openContent();
         } else if (resp.data.reset) {
            UserSession.getInstance().setAccountUid(resp.data.accountUid);
            if (hasSsoSession()) {
               getSsoSession().updateSsoState(resp.data.ssoState, false);
            }
            syncAll(initState, accessCache, reportStore, afterUpdate, true);
            getInstance().openContent();
         } else {
            if (resp.data.cancelled) {
               return resp.data;
            } else {
               if (hasSsoSession()) {
                  getSsoSession().updateSsoState(resp.data.ssoState, false);
               }
               syncAll(initState, accessCache, reportStore, afterUpdate, true);
               getInstance().openContent();
            }
         }
         br = resp.data;
      }
      return br;
   }

   public SubscriptionCache getAccessCache() {
      return this.accessCache;
   }

   public InitResult resetInitState(InitResult initResult) {
      // Clears the account issue on the given result and returns that same object.
      initResult.setAccount((Issue) null);
      return initResult;
   }

   public DownloadZip getDownloadTaskForFile(Issue doc) {
      DownloadZip zip = null;
      // Preview downloads always declare size 0. The preview PDF URL comes first with the preview
      // zip path as fallback, or the zip path alone.
      String url = doc.getPdfPreviewUrl();
      if (url == null) {
         zip = DownloadManager.getInstance().openZip(doc.getPreviewFileName(), doc.getPreviewZipPath(),
               doc.getVersionKey(), 0);
      } else {
         zip = DownloadManager.getInstance().openZip(doc.getPreviewFileName(),
               new String[] { url, doc.getPreviewZipPath() }, doc.getVersionKey(), 0);
      }
      return zip;
   }

   protected void onAppIdChanged(String appId) {
   }

   public synchronized IssueStore getReportStore() {
      return reportStore;
   }

   public InitResult passThrough(InitResult res) {
      return res;
   }

   protected void onSsoIdChange(String ssoId) {
      this.onSsoIdChanged(ssoId);
      if (AppConfig.cacheEnabled) {
         CloudSync.start();
      }
      Analytics.track("evSsoIdChanged", ssoId);
   }

   @Override
   public void unsupportedBoolean(boolean flag) {
      throw new IllegalStateException("Implement this method in subclass if AppID is used - no resources in this P4Pengine version yet", new NoSuchMethodException());
   }

   public File getExternalDir() {
      // Android returns null here when shared storage is not available, and callers build file
      // paths from the result.
      return getApplicationContext().getExternalFilesDir(null);
   }

   protected void onSsoIdChanged(String ssoId) {
   }

   /**
    * Creates a session on first use. Later a new SsoManager replaces the current one only when
    * equals reports a difference. Any throwable while building drops the session and returns
    * false.
    */
   public boolean updateSso(InitResult initResult) {
      try {
         SsoManager tmp;
         if (ssoSession == null) {
            ssoSession = new SsoManager(initResult);
         } else {
            tmp = new SsoManager(initResult);
            if (!tmp.equals(ssoSession)) {
               ssoSession = tmp;
            }
         }
      } catch (Throwable err) {
         ssoSession = null;
         return false;
      }
      return true;
   }

   public P4PActivity getActivity() {
      return activity;
   }

   public void unsupportedAppId(String appId) {
      throw new IllegalStateException("Implement this method in subclass if AppID is used - no resources in this P4Pengine version yet", new NoSuchMethodException());
   }

   public void startApp() {
      // Initialises in a fixed order: global monitor, thumbnail and image caches in the external
      // cache directory, download manager in the external files directory, text assets, then the
      // libraries. The flag is set last, so if any step throws, the next call tries again.
      if (!this.monitorStarted) {
         GlobalAppMonitor.init(this);
         System.currentTimeMillis();

         ThumbsManager.init(this.getApplicationContext(), this.getExternalCacheDir());
         ImageCache.init(this.getApplicationContext(), this.getExternalCacheDir());
         System.currentTimeMillis();

         DownloadManager.init(this.getApplicationContext(), this.getExternalDir());
         System.currentTimeMillis();

         this.systemMonitor = new TextAssetStore(this.getApplicationContext());
         System.currentTimeMillis();

         initLibs();
         this.monitorStarted = true;
      }
   }

   protected void initLibs() {
      // The base version installs a null payment implementation bound to this app; subclasses
      // override this to install a real store.
      PaymentLib.installNullImpl(this);
   }

   /**
    * Handles the outcome of init. With no state, a status -1000 placeholder is notified to the
    * listener without a dialog. Status 3 calls unsupportedAppId and returns; the base version's
    * exception carries a NoSuchMethodException cause and is rethrown. When an activity exists,
    * statuses 100, -1, -1000 and -1001 each show their dialog and return before any listener call;
    * without an activity they fall through to the notification.
    */
   public synchronized void refreshInit() {
      closeBrowser();
      this.handledIds = null;
      if (this.initState != null && !this.initState.isReady()) {
         this.pendingInit = null;
      }
      if (this.initState == null) {
         this.initState = new InitResult(-1000);
      } else {
         if (this.initState.getStatus() == 3) {
            try {
               this.unsupportedAppId(this.initState.result.appId);
            } catch (IllegalStateException err) {
               if (err.getCause() instanceof NoSuchMethodException) {
                  throw err;
               }
            } catch (Throwable err) {

            }
            return;
         }
         if (this.initState.getStatus() == 100 && this.getActivity() != null) {
            MainData config = this.initState.getMainData();

            String updateUrl = config.getAndroidStoreLink();
            if (this.isDemo()) {
               updateUrl = config.getAndroidStoreLink();
            } else if (this.isOffline()) {
               updateUrl = config.getAndroidStoreLink();
            }

            this.getActivity().showUpdateDialog(null, config.getUpdateText(), updateUrl);
            return;
         }
         if (this.initState.getStatus() == -1 && this.getActivity() != null) {
            this.getActivity().showNoNetworkDialog();
            return;
         }
         if (this.initState.getStatus() == -1000 && this.getActivity() != null) {
            this.getActivity().showLoadingErrorDialog();
            return;
         }
         if (this.initState.getStatus() == -1001 && this.getActivity() != null) {
            this.getActivity().showNoAmazonEnvDialog();
            return;
         }
         // Status 2 shows the cache message right away; status 1 only sets a flag for the
         // activity, and both start cloud sync when caching is on and it is not yet available.
         if (this.initState.getStatus() == 2 && this.getActivity() != null) {
            this.getActivity().showCacheLoadedMessage();
            if (AppConfig.cacheEnabled && !CloudSync.isAvailable()) {
               CloudSync.start();
            }
         } else if (this.initState.getStatus() == 1) {
            P4PActivity.showCacheLoadedMessage = true;
            if (AppConfig.cacheEnabled && !CloudSync.isAvailable()) {
               CloudSync.start();
            }
         }
      }
      Analytics.track("evAppInitDone", initState);
      // Without a listener the front activity gets the state directly; with one, only the listener
      // is told.
      if (initListener == null) {
         if (this.getActivity() != null) {
            this.getActivity().runActivityUpdate(this.initState);
         }
      } else {
         initListener.onInitResult(initState);
      }
      // Needs a resumed activity and a configured layout. COUPON messages are posted one by one,
      // then a separate runnable handles the remaining new messages.
      if (AppConfig.inAppDialogLayout != 0 && this.getActivity() != null && this.getActivity().isActivityResumed()) {
         // coupon messages are shown right away
         List<InappMessage> messages = InAppMessages.getInstance().getMessages();
         for (int i = 0; i < messages.size(); i++) {
            InappMessage mess = messages.get(i);
            if (mess.getType().equals("COUPON")) {
               this.showInappMessage(mess);
            }
         }
         this.getActivity().runOnUiThread(new NewInappMessagesRunnable(this));
      }
      // A non-zero dialog style posts one more runnable to the resumed activity's UI thread.
      if (AppConfig.inAppDialogStyle != 0 && this.getActivity() != null && this.getActivity().isActivityResumed()) {
         this.getActivity().runOnUiThread(new TwitterOkListener(this));
      }
   }

   public TextAssetStore getSystemMonitor() {
      return this.systemMonitor;
   }

   protected abstract AppConfig createConfig();

   public TextBundle buildProductNames() {
      // The seven localized product labels are passed in this fixed order; onCreate and locale
      // changes rebuild them.
      return new TextBundle(
            getText(StringIds.product_singlepurchase),
            getText(StringIds.product_probeabo_day),
            getText(StringIds.product_probeabo_days),
            getText(StringIds.product_abo_xdays),
            getText(StringIds.product_abo_month),
            getText(StringIds.product_abo_xmonths),
            getText(StringIds.product_abo_year)
      );
   }

   protected void onAppStart() {
      // Syncs only when caching is on and sync is available, then calls the onInitComplete hook.
      if (AppConfig.cacheEnabled && CloudSync.isAvailable()) {
         CloudSync.getInstance().sync();
      }
      onInitComplete();
   }

   protected void onAppReady() {

   }

   protected void onInitComplete() {

   }

   @Override
   public void onConfigurationChanged(Configuration newConfig)
   {
      super.onConfigurationChanged(newConfig);
      try {
         // A locale that differs from the one the init state was built with marks it stale. Labels
         // are rebuilt in any case, and throwables are swallowed so a configuration change never
         // crashes the app.
         if (this.getInitState() != null && !newConfig.locale.toString().equals(this.getInitState().getLocale())) {
            this.getInitState().markStale();
         }
         AppConfig.settingsHolder = buildProductNames();
      } catch (Throwable throwable) {
      }
   }

   @Override
   public void onCreate() {
      super.onCreate();
      Log.e("AppLifeCycle", "App.onCreate: " + ProcessUtils.findCurrentProcessInfo(getApplicationContext()).processName);

      // The order matters: the config must exist before the labels are read from it, and the
      // instance is published only after both.
      ConfigHolder.init();

      System.currentTimeMillis();

      AppConfig.instance = this.createConfig();
      AppConfig.settingsHolder = buildProductNames();
      instance = this;
      Logger.setDebugMode(false);
      String fixedVersion = AppConfig.instance.readAppVersion(this);
      String inherentVersion = AppConfig.instance.getConfiguredVersion(this);
      // The read version must begin with the configured one: "3.2.1" with "3.2" passes, while
      // "3.3" with "3.2" throws and stops the start.
      if (!fixedVersion.startsWith(inherentVersion)) {
         throw new IllegalArgumentException("app version IS: " + inherentVersion + " SHOULD BE: " + fixedVersion);
      }

      InappBrowserActivity.checkManifest(this);
   }

   public boolean isTablet() {
      return false;
   }

   public boolean isWideLayout() {
      return false;
   }

   public void rearmAbos() {
      // Recheck all stored entitlements
      for (ValidityCheck v : ValidityCheck.getAll()) {
         if (v.needsRecheck()) {
            v.check();
         }
      }
   }

   public boolean isDemo() {
      return false;
   }

   public boolean isOffline() {
      return false;
   }

   public boolean usesPdfViewer() {
      return true;
   }

   public boolean isLargeScreen() {
      // Below API 9 this is false. From 9 to 12 it is true for LARGE or larger screen layouts.
      // From 13 on it uses the smallest width in dp, where 0 or 530 and up count as large: 600
      // gives true, 360 gives false.
      boolean result = false;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            result =
                  (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                        >= Configuration.SCREENLAYOUT_SIZE_LARGE;
         } else {
            int minWidth = getResources().getConfiguration().smallestScreenWidthDp;
            if (minWidth == 0 || minWidth >= 530) {
               result = true;
            }
         }
      }
      return result;
   }

   public void openContent() {
      // Without the PDF viewer, opening content means rechecking downloads; with it, the payment
      // library's store is opened.
      if (!usesPdfViewer())
      {
         App.getInstance().validateAbos((Checker) this.getAccessCache());
      } else
      {
         PaymentLib.getInstance().openStore(this, null);
      }
   }

   protected void closeBrowser() {
      // Any error, including a null browser, is swallowed, and the field is cleared either way.
      try {
         browser.dismissOnUiThread();
      } catch (Throwable err) {
      }
      this.browser = null;
   }

   protected void onStateInvalidated() {
      // Needs a non-null init state; subclasses react through onStateChanged.
      App.getInstance().getInitState().markStale();
      Log.i("AppLifeCycle", "state invalidated");
      this.onStateChanged();
   }

   protected void onStateChanged() {
   }

   public synchronized boolean purchaseByKey(String productId, String orderId, String price, String currency) {
      // Returns true when the product is already purchased and nothing is done. A known
      // single-purchase product with a matching issue is recorded without a download. An unknown
      // product, another type, no issue or any exception gives false. The result of purchase
      // itself is not checked.
      boolean done = true;
      try {
         if (!accessCache.hasPurchase(productId)) {
            Product product = getInitState().getCatalog().findProduct(productId);
            if (product == null) {
               done = false;
            } else if (product.getType() != SubscriptionType.SINGLE_PURCHASE) {
               done = false;
            } else {
               Issue doc = product.getGroup().getDocumentForProduct(product);
               if (doc == null) {
                  done = false;
               } else {
                  purchase(new PurchaseOffer(product, doc, price, currency), orderId, false);
               }
            }
         }
      } catch (Throwable err) {
         done = false;
      }
      return done;
   }

   public synchronized boolean extendAbo(String productId, String orderId, Date start, Date end, String price, String currency) {
      // Coupon, invalid, probe and single-purchase types add nothing and give false. With no
      // issues in the group, a missing end is the server date advanced by one through DateUtils,
      // and the entry is skipped if that lies before the start. With issues, a start after the
      // latest release is moved back to that release so the newest issue is covered, and a missing
      // end is that release advanced by one. A temporary purchase is added only when end is not
      // before start, and exceptions give false.
      boolean done = false;
      try {
         Product product = getInitState().getCatalog().findProduct(productId);
         if (product != null) {
            switch (product.getType()) {
               case COUPON_PURCHASE:
               case INVALID:
               case PROBE_ABO:
               case SINGLE_PURCHASE:
                  break;
               default:
                  {
                     Issue latest = product.getGroup().getLatestDocument();
                     if (latest == null) {
                        if (end == null) {
                           end = DateUtils.advance(UserSession.getInstance().getServerDate(), 1);
                           if (end.before(start)) {
                              break;
                           }
                        }
                        getAccessCache().addTempPurchase(product.getGroup(), start, end, orderId);
                        done = true;
                        break;
                     }
                     if (start.after(latest.getReleaseDate())) {
                        start = latest.getReleaseDate();
                     }
                     if (end == null) {
                        end = DateUtils.advance(latest.getReleaseDate(), 1);
                     }
                     if (!end.before(start)) {
                        getAccessCache().addTempPurchase(product.getGroup(), start, end, orderId);
                        done = true;
                     }
                     break;
                  }
            }
         }
      } catch (Throwable err) {
      }
      return done;
   }
}
