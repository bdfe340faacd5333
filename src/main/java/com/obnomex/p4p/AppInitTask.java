/*
 * Runs the app's startup in the background. It obtains a user id, loads the server's main data and
 * builds an InitResult, using either payloads cached in UserSession or fresh downloads, as config
 * flags and stored update stamps decide. Cached payloads sit under UserSession keys 100–104, their
 * stamps under 2, 6, 7, 9 and 10, and the last main url under 3. loadCachedData rebuilds a result
 * from these keys when the network or a download is unavailable. Both the online path and the
 * cached path end in finishInit, which publishes the result to App, sets up payments, syncs
 * subscriptions and starts an InitThread; deliverResult publishes the result again once the task
 * is done.
 */
package com.obnomex.p4p;

import android.util.Log;

import com.obnomex.p4p.article.IconCache;
import com.obnomex.p4p.inappmsg.InAppMessages;
import com.obnomex.p4p.subscription.CategoryList;
import com.obnomex.p4p.subscription.CountryPdfPlaces;
import com.obnomex.p4p.subscription.ForceUpdateCheck;
import com.obnomex.p4p.subscription.IssueLinkList;
import com.obnomex.p4p.subscription.MainData;
import com.obnomex.p4p.subscription.ProductCatalog;
import com.obnomex.p4p.subscription.PurchaseRecord;
import com.obnomex.p4p.subscription.RuleList;
import com.obnomex.paylib.PaymentLib;
import com.obnomex.pdf.PdfReaderConfig;
import com.obnomex.util.FileUtils;
import com.obnomex.util.HttpUtils;
import com.obnomex.util.Result;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * This task performs STATEFUL init & can be cancelled
 */
public class AppInitTask extends BaseAsyncTask<Boolean,Void,InitResult> {
	/**
	 * Set by the constructor, or replaced in the slow path by the account id from PaymentLib;
	 * finishInit passes it to loadArchives.
	 */
	protected String userId;
	/**
	 * True when the caller passed true as the first parameter, or after UserSession.initSession
	 * succeeds; together with langChanged it sets the last flag given to syncAll.
	 */
	protected boolean normalInit = false;
	/**
	 * Set in initialize when the main config url differs from the one stored under key 3; it makes
	 * every refresh branch download instead of using its cached payload.
	 */
	protected boolean langChanged = false;

	public AppInitTask(String userId){
		super();
		this.userId = userId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Publishes an online or cached result to App and starts follow-up work, on the thread that
	 * called it. The state is set before archives load and pending work starts. In sandbox mode a
	 * lapsed subscription turns status 1 into 3 and returns before reports are sent and before
	 * InitThread starts.
	 */
	protected void finishInit(InitResult res) {
		try {
			// Any null or exception in this chain is swallowed, so the server host changes only
			// when a country code of "ch", in any case, is actually present.
			String cc = res.getAccount().getPublication().getProperties().getCountry();
			if(cc.equalsIgnoreCase("ch")){
				UserSession.getInstance().setServerHost(AppConfig.instance.assetsUrl);
			}
		} catch (Throwable e) {
		}

		App.getInstance().setInitState(res);

		final long t0 = System.currentTimeMillis();
        // Tablets skip payment setup. On phones PaymentLib is configured from the main data before
        // the entitlement call, which gets what SystemMonitor returns for prices.csv, the file
        // that initialize writes near its end.
        if (!App.getInstance().isTablet()) {
            // init payment lib
            PaymentLib.configure(res.getMainData().getGoogleSubsConfig());
            PaymentLib.isEntitled(App.getInstance().getSystemMonitor().getMessage("prices.csv"));
            final long t1 = System.currentTimeMillis();
        }

		App.getInstance().loadArchives(userId);

		final long t2 = System.currentTimeMillis();

		App.getInstance().startPendingWork(false);

		final long t3 = System.currentTimeMillis();

		// In sandbox mode the subscription is re-checked at once and its LoginResult kept in
		// res.result; the lapsed flag only matters while the status is 1.
		if(AppConfig.sandboxMode==true){

			// get fresh subscription data
			res.result = App.getInstance().checkSubscription(false);

			// check if just lapsed
			if (res.getStatus() == 1 && res.result != null) {
				if (res.result.lapsed) {
					res.setStatus(3);
					return;
				}
			}

		} else {

			Vector<PurchaseRecord> items = App.getInstance().getAccessCache().getAllEntries();
			// syncAll runs on this thread only when the access cache returns a non-null but empty
			// vector; a null vector or one with entries skips it.
			if (items != null && items.isEmpty()) {
				App.getInstance().syncAll(res, App.getInstance().getAccessCache(), App.getInstance().getReportStore(), false, (langChanged || normalInit) ? true : false); // sync in same thread!
			}
		}

		App.getInstance().sendReportsAsync(true);

		// Refreshing the access cache, re-arming abos and opening content run on this separate
		// thread, so finishInit returns without waiting for them.
		InitThread initThread = new InitThread(this);
		initThread.start();
	}

	/**
	 * Builds the InitResult step by step and returns early on the first step that cannot go on:
	 * 100 for a required update, -1 when no cache can be used or the AV template can't be
	 * refreshed, -1000 from fail(), -1001 for a tablet with no account id, and the result of
	 * loadCachedData when the network or a download fails. A full online run returns status 1.
	 */
	protected InitResult initialize(Boolean... params) {
        String companyLanguage;
        Date oldModifyDate, newModifyDate;
        SimpleDateFormat parser;

        // auto init with user id OR get init parameters from PayLib
		if(params.length>0 && params[0]!=null && userId!=null) {
			Log.i("AppInitTask","init NORMAL procedure, userId:"+userId);
			normalInit=params[0];
		} else{
			Log.i("AppInitTask","init SLOW procedure");
			userId =PaymentLib.getInstance().getAccountUid();

			int trounds=200; // 200x75ms = 15s
			// Because of the post-decrement there are at most 200 sleeps, and trounds ends at -1
			// when no id ever arrives.
			while((userId ==null) && (trounds-- > 0)){
				try{
					Thread.sleep(75);
				} catch(Exception e){}
				userId =PaymentLib.getInstance().getAccountUid();
				Log.i("AppInitTask","init SLOW - userId:"+userId +" trials left: "+trounds);
			}

			// With no id, a tablet gets -1001 and keeps the session store, while a phone goes
			// through fail(), which clears it.
			if(userId ==null){
				// init error
				if(App.getInstance().isTablet()==true){
					return offlineResult();
				} else{
					return fail();
				}

			}

			// A successful initSession marks any previous InitResult stale, so the reuse check
			// below can't pick it later, and init goes on in full.
			if(UserSession.initSession(App.getInstance().getApplicationContext(), userId, App.getInstance().getAppId())){

				normalInit=true;

				// mark the previous init state as stale
				if(App.getInstance().getInitState()!=null){

					App.getInstance().getInitState().markStale();
				}
				App.getInstance().onInitComplete();

			} else{

				InitResult res = App.getInstance().getInitState();
				// Example: a previous status-1 result that is still fresh and 2000 ms old is
				// returned as is when timestampMillis is 5000. A status-2 result built from cache
				// is reused whenever the network is down. In any other case init goes on in full.
				if((res!=null && res.getStatus()==1 && res.isFresh() && res.getAgeMillis()< AppConfig.instance.timestampMillis)
						|| (res!=null && res.getStatus()==2 && !UserSession.checkNetwork())){

					// reuse the recent init state
					return res;
				}

			}


		}

		final AppConfig config = AppConfig.instance;

		// check if the companies json url has changed -> force sync

		langChanged=false;

		if(!config.companiesJsonUrl.equalsIgnoreCase(UserSession.getInstance().get(3))){
			langChanged=true;
			// The new url is stored at once, so the next run only sees a change if the config
			// changes again.
			UserSession.getInstance().put(3, config.companiesJsonUrl);
		}

		// With no network the cached payloads are used; loadCachedData returns -1 if key 100 or
		// 101 is missing.
		if (!UserSession.checkNetwork()) {
			return loadCachedData();
		}

		MainData mainData = null;
		try {
			Result<String> result1 = HttpUtils.getString(config.companiesJsonUrl);

			if (result1.succeeded()) {
				// If findByAppId finds no entry for this app name, toString throws and the catch
				// turns that into fail(). Key 100 keeps the main data string for loadCachedData.
				mainData = (MainData) MainData.findByAppId(result1.getValue(), AppConfig.instance.getAppName());
				UserSession.getInstance().put(100, mainData.toString());
			} else {
				UserSession.retryConnection(config.companiesJsonUrl);
				return loadCachedData();
			}

		} catch (Exception e) {
			// fail() clears the whole session store, cached payloads included, so a later offline
			// start finds nothing to load.
			return fail();
		}

		InitResult initResult = new InitResult(1);
		initResult.setMainData(mainData);

		// check if app version changed
		String configured = AppConfig.instance.getConfiguredVersion(App.getInstance().getApplicationContext());
		// A required update ends init here with status 100 and only the main data set; finishInit
		// doesn't run and nothing more is cached.
		final ForceUpdateCheck uc=new ForceUpdateCheck(mainData);
		if(uc.needsUpdate(configured)){
				initResult = new InitResult(100);
		initResult.setMainData(mainData);
				return initResult;
			}

		companyLanguage = UserSession.getInstance().getStoredLanguage();
		// Every server and stored stamp uses this format. A missing or unparsable stamp becomes
		// Date(0) below, so a valid server stamp with no stored stamp always triggers a download.
		parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		// check category list here and parse for legal info object

        if(AppConfig.offlineMode) {
            	
            oldModifyDate = newModifyDate = new Date(0);
            try {
                    newModifyDate = parser.parse(mainData.getCategoriesJSONUpdate());
            }
            catch (Exception e) {}

                try {
                    oldModifyDate = parser.parse(UserSession.getInstance().get(7));
                }
                catch (Exception e) {}

                // The cache is used only when the url is unchanged and the server stamp isn't
                // newer than key 7; equal stamps count as up to date.
                if (!langChanged && !newModifyDate.after(oldModifyDate))
                    try { initResult.setLegalInfo(CategoryList.fromJson(UserSession.getInstance().get(103))); }
                    catch(Exception e) { return fail(); }
                else {
                    CountryPdfPlaces pdfPlaces = mainData.getCountryPdfPlaces(companyLanguage);
                    // The stored language is tried first, then "de"; if neither exists, init
                    // fails.
                    if (pdfPlaces == null) pdfPlaces = mainData.getCountryPdfPlaces("de");
                    if (pdfPlaces == null) return fail();

                    try {
                        // download categories json
                        Result<String> result1 = HttpUtils.getString(pdfPlaces.getCategoriesJSON());
                        if (!result1.succeeded()) {
                            UserSession.retryConnection(pdfPlaces.getCategoriesJSON());
                            return loadCachedData();
                        }
                        initResult.setLegalInfo(CategoryList.fromJson(result1.getValue()));
                        UserSession.getInstance().put(103,result1.getValue());
                        UserSession.getInstance().put(7, mainData.getCategoriesJSONUpdate());

                    } catch (Exception e) {
                        return fail();

                    }
                }
        }

        // Declared here because RuleList.parse for the price data needs it; each branch below
        // either sets it or returns.
        ProductCatalog pdfPlaces = null; // hold for price sync

		// check if new pdfPlacesJson is needed
		oldModifyDate = newModifyDate = new Date(0);
		try {
			newModifyDate = parser.parse(mainData.getPdfPlacesJSONUpdate());
		}
		catch (Exception e) {}
		try {
			oldModifyDate = parser.parse(UserSession.getInstance().get(2));
		}
		catch (Exception e) {}

		// refresh the icons archive if the server has a newer one
		Date iconsModifyDate, iconsSyncDate;
		try {
			iconsModifyDate = parser.parse(mainData.getRichmediaIconsZipModified());
		}
		catch (Exception e) {
			iconsModifyDate = new Date(0);
		}
		try {
			iconsSyncDate = parser.parse(UserSession.getInstance().get(9));
		}
		catch (Exception e) {
			iconsSyncDate = new Date(0);
		}
		// Key 9 is written only after both download and unzip succeed, so a partial attempt is
		// retried next start. An exception removes the key, which then parses as Date(0).
		if (iconsModifyDate.after(iconsSyncDate)) {
			try {
				File iconsZip = new File(App.getInstance().getExternalCacheDir(), "rmicons.zip");
				if (HttpUtils.download(mainData.getRichmediaIconsZipUrl(), iconsZip).isValid()
						&& FileUtils.unzip(iconsZip, IconCache.getInstance().getIconsDir(), true)) {
					UserSession.getInstance().put(9, mainData.getRichmediaIconsZipModified());
				}
			} catch (Throwable e) {
				UserSession.getInstance().remove(9);
			}
		}

		// refresh the main AV template
		if (mainData.getAvTemplateZipUrl() != null) {
			File templateDir = PdfReaderConfig.getTemplateDir();
			// The template folder's own modification time acts as its stamp. If the folder is
			// older than the server time and the download fails, the folder is deleted and init
			// ends with -1.
			if (templateDir.lastModified() < mainData.getAvTemplateZipModifiedTime()
					&& !FileUtils.downloadAndUnzip(mainData.getAvTemplateZipUrl(), templateDir, true)) {
				FileUtils.deleteRecursive(templateDir);
				return new InitResult(-1);
			}
		}

		// The catalog's stamp is key 2 and its json is key 101.
		if (!langChanged && !newModifyDate.after(oldModifyDate)) {

			// get pdf places json from cache
			try {
				String cached=UserSession.getInstance().get(101);
				pdfPlaces = ProductCatalog.fromJson(cached, companyLanguage);
				initResult.setPdfPlaces(pdfPlaces);
				// Both branches and loadCachedData use the same order: set the catalog, then
				// resetInitState, wrapInitState and passThrough.
				App.getInstance().resetInitState(initResult);

				App.getInstance().wrapInitState(initResult);

				App.getInstance().passThrough(initResult);

			} catch (Exception e) {
				return fail();
			}

		} else {
			// get from server

			CountryPdfPlaces pdfPlaces2 = mainData.getCountryPdfPlaces(companyLanguage);
			if (pdfPlaces2 == null) pdfPlaces2 = mainData.getCountryPdfPlaces("de");
			if (pdfPlaces2 == null) return fail();

			try {
				// download pdf places json
				Result<String> result = HttpUtils.getZippedString(pdfPlaces2.getPubPdfPlacesJSONZIP());
				if (result.succeeded()) {
					pdfPlaces = ProductCatalog.fromJson(result.getValue(), companyLanguage);
					initResult.setPdfPlaces(pdfPlaces);
					App.getInstance().resetInitState(initResult);

					App.getInstance().wrapInitState(initResult);

					App.getInstance().passThrough(initResult);

				} else {
					UserSession.retryConnection(pdfPlaces2.getPubPdfPlacesJSONZIP());
					return loadCachedData();
				}

				// save data in cache
				UserSession.getInstance().put(101, result.getValue());
				UserSession.getInstance().put(2, mainData.getPdfPlacesJSONUpdate());
			} catch (Exception e) {
				return fail();
			}
		}

		if (mainData.getInAppMsg()) {
			InAppMessages.init(mainData.getInAppMessages(), mainData.getInAppMessagesConfirm(), AppConfig.layoutMode);
			// Initialised with AppConfig's layout mode and shown from this background thread.
			InAppMessages.getInstance().show();
		}

		if(AppConfig.purchaseInProgress) {
			// check if new advertisementsJson is needed
			oldModifyDate = newModifyDate = new Date(0);
			try {
				newModifyDate = parser.parse(mainData.getAdvertisementsJSONUpdate());
			}
			catch (Exception e) {}
			try {
				oldModifyDate = parser.parse(UserSession.getInstance().get(6));
			}
			catch (Exception e) {}

			// Uses keys 102 and 6, and runs only when purchaseInProgress is set.
			if (!langChanged && !newModifyDate.after(oldModifyDate))
				try { initResult.setDocsTemplate(IssueLinkList.fromJson(UserSession.getInstance().get(102))); }
				catch (Exception e) { return fail(); }
			else {
				CountryPdfPlaces pdfPlaces3 = mainData.getCountryPdfPlaces(companyLanguage);
				if (pdfPlaces3 == null) pdfPlaces3 = mainData.getCountryPdfPlaces("de");
				if (pdfPlaces3 == null) return fail();

				try {
					// download advertisements json
					Result<String> result3 = HttpUtils.getString(pdfPlaces3.getAdvertisementsJSON());
					if (result3.succeeded()) {
						initResult.setDocsTemplate(IssueLinkList.fromJson(result3.getValue()));
						UserSession.getInstance().put(102,result3.getValue());
						UserSession.getInstance().put(6, mainData.getAdvertisementsJSONUpdate());
					} else {
						// file is missing?
						initResult.setDocsTemplate(IssueLinkList.fromJson((String)null));
						UserSession.getInstance().put(102,result3.getValue());
						// Removing key 6 resets the stored stamp to Date(0), so the next run tries
						// the download again.
						UserSession.getInstance().remove(6);
					}

				} catch (Exception e) {
					return fail();
				}
			}
		}

		if (AppConfig.syncEnabled) {

			// check if new products json is needed
			oldModifyDate = newModifyDate = new Date(0);
			try {
				newModifyDate = parser.parse(mainData.getProductsJSONUpdate());
			}
			catch (Exception e) {}
			try {
				oldModifyDate = parser.parse(UserSession.getInstance().get(10));
			}
			catch (Exception e) {oldModifyDate = new Date(-1);}

			if (!langChanged && !newModifyDate.after(oldModifyDate))
				try {	initResult.setPriceData(RuleList.parse(UserSession.getInstance().get(104), pdfPlaces)); }
				catch (Exception e) { return fail(); }
			else {
				// With no products url, the price data is parsed from an empty string and "" is
				// cached under 104, with no stamp.
				if (mainData.getProductsJSON() != null && mainData.getProductsJSON().length() > 0) {



					try {
						// download products json
						Result<String> result2 = HttpUtils.getString(mainData.getProductsJSON());
						if (result2.succeeded()) {

							initResult.setPriceData(RuleList.parse(result2.getValue(), pdfPlaces));
							UserSession.getInstance().put(104,result2.getValue());
							UserSession.getInstance().put(10, mainData.getProductsJSONUpdate());

						} else {
							UserSession.retryConnection(mainData.getProductsJSON());
							return loadCachedData();
						}
					} catch (Exception e) {
						return fail();
					}
				} else {
					try {
						initResult.setPriceData(RuleList.parse("", pdfPlaces));
						UserSession.getInstance().put(104,"");
					} catch (Exception e) {
						return fail();
					}
				}
			}
		}

		String impressumUrl = mainData.getImpressumUrl();
		try {
			oldModifyDate = parser.parse(mainData.getImpressumModified());
		} catch(Exception e) {
			oldModifyDate = new Date(0);
		}
		// Optional pages: SystemMonitor decides by file name and server stamp whether to fetch
		// again, only valid responses are written, and errors are ignored without failing init.
		if(impressumUrl!=null && impressumUrl.length()>0
				&& App.getInstance().getSystemMonitor().needsUpdate("impressum.html", oldModifyDate)){
			try {
				Result<String> response=HttpUtils.getValidatedString(impressumUrl);
				if(response.isValid()){
					App.getInstance().getSystemMonitor().writeFile("impressum.html", response.getValue(), oldModifyDate);
				}
			} catch(Throwable ignore){}

		}

		String privacyUrl = mainData.getPrivacyUrl();
		try {
			oldModifyDate = parser.parse(mainData.getPrivacyModified());
		} catch(Exception e){
			oldModifyDate = new Date(0);
		}
		if(privacyUrl!=null && privacyUrl.length()>0
				&& App.getInstance().getSystemMonitor().needsUpdate("privacy.html", oldModifyDate)){
			try {
				Result<String> response=HttpUtils.getValidatedString(privacyUrl);
				if(response.isValid()){
					App.getInstance().getSystemMonitor().writeFile("privacy.html", response.getValue(), oldModifyDate);
				}
			} catch(Throwable ignore){}

		}

        // prices.csv is fetched on phones only, matching the phone-only payment setup in
        // finishInit.
        if(!App.getInstance().isTablet()) {
            String pricesUrl = mainData.getAndroidPricesCsvUrl();
            try {
                oldModifyDate = parser.parse(mainData.getAndroidPricesCsvModified());
            } catch(Exception e){
                oldModifyDate = new Date(0);
            }
            if(pricesUrl!=null && pricesUrl.length()>0
                    && App.getInstance().getSystemMonitor().needsUpdate("prices.csv", oldModifyDate)){
                try{
                    Result<String> response=HttpUtils.getValidatedString(pricesUrl);
                    if(response.isValid()){
                        App.getInstance().getSystemMonitor().writeFile("prices.csv", response.getValue(), oldModifyDate);
                    }
                } catch(Throwable ignore){}
            }
        }

        // finishInit runs first, then the commit forces out all the puts made above.
        finishInit(initResult);

		UserSession.getInstance().commit(); // force sync action

		return initResult;
	}

	/**
	 * For unrecoverable errors: it wipes every session value, not just the cached payloads, and
	 * ignores any error while doing so.
	 */
	protected InitResult fail() {
		try {
			UserSession.getInstance().clear();
			UserSession.getInstance().commit(); // force sync action
		} catch(Throwable ignore) {}
		return new InitResult(-1000);
	}

	protected InitResult offlineResult(){
		return new InitResult(-1001);
	}

	/**
	 * Rebuilds a status-2 InitResult from the cached payloads, following the online steps with no
	 * downloads. Keys 100 and 101 are required; the others are parsed only when the flag that
	 * gates them online is set. Any error removes every cached payload and stamp, so the next
	 * online run downloads all of them.
	 */
	private InitResult loadCachedData() {
		String setUpJSON, pdfJSON, legalJSON = null, adsJSON = "", productsJSON = "";
		InitResult init;

		if (!UserSession.getInstance().contains(100) || !UserSession.getInstance().contains(101))
			return new InitResult(-1);

		setUpJSON = UserSession.getInstance().get(100);
		pdfJSON = UserSession.getInstance().get(101);
		legalJSON = UserSession.getInstance().get(103);
		adsJSON = UserSession.getInstance().get(102);
		productsJSON = UserSession.getInstance().get(104);

		try {
			long t1 = System.currentTimeMillis();

			init = new InitResult(2);
			final MainData mainData = (MainData) MainData.fromJsonString(setUpJSON);
			long t2 = System.currentTimeMillis();
			Log.e("SPEED", "ParsedMainJson in: "+(t2-t1));

			ProductCatalog pdfPlaces = ProductCatalog.fromJson(pdfJSON, UserSession.getInstance().getStoredLanguage());
			long t3 = System.currentTimeMillis();

			Log.e("SPEED", "Parsed PdfPlacesJson in: "+(t3-t2));

			init.setMainData(mainData);
			init.setPdfPlaces(pdfPlaces);

			App.getInstance().resetInitState(init);
			// Legal info, docs template and price data are set only under the same flags that gate
			// their downloads in initialize.
			if (AppConfig.offlineMode) {
				init.setLegalInfo(CategoryList.fromJson(legalJSON));
			}

			App.getInstance().wrapInitState(init);

			App.getInstance().passThrough(init);

			if (AppConfig.purchaseInProgress)
				init.setDocsTemplate(IssueLinkList.fromJson(adsJSON));

			if (AppConfig.syncEnabled) {
				init.setPriceData(RuleList.parse(productsJSON, pdfPlaces));
			}

			finishInit(init);

		} catch (Throwable e) {
			// drop the broken cache
			UserSession.getInstance().remove(100);
			UserSession.getInstance().remove(101);
			UserSession.getInstance().remove(2);
			UserSession.getInstance().remove(103);
			UserSession.getInstance().remove(7);
			UserSession.getInstance().remove(102);
			UserSession.getInstance().remove(6);
			UserSession.getInstance().remove(104);
			UserSession.getInstance().remove(10);
			UserSession.getInstance().commit(); // force sync action
			return new InitResult(-1);
		}

		return init;
	}
	
	/**
	 * Called from onPostExecute, so a result from an early return that skipped finishInit still
	 * reaches App; a cancelled task skips refreshInit.
	 */
	protected void deliverResult(InitResult result) {

		super.onPostExecute(result);
		App.getInstance().setInitState(result);
		if (!isCancelled()) App.getInstance().refreshInit();
	}

	@Override
	protected InitResult doInBackground(Boolean... params) {
		return initialize(params);
	}
	
	@Override
	protected void onPostExecute(InitResult result) {
		deliverResult(result);
	}
}
