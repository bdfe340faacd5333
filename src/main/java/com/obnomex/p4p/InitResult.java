/*
 * Holds the outcome of one app init: a status code, the server main data, the product catalog and
 * optional legal, docs, price and promo data, plus the creation time and locale. AppInitTask fills
 * it and hands it to App. It sets status 1 for an online run, 2 when built from cache, 3 when
 * sandbox mode sees a lapse, 100 for a required update, and -1, -1000 or -1001 for failures.
 * Freshness and age let a later init decide whether to reuse it.
 */
package com.obnomex.p4p;

import com.obnomex.p4p.subscription.CategoryList;
import com.obnomex.p4p.subscription.IssueLinkList;
import com.obnomex.p4p.subscription.Issue;
import com.obnomex.p4p.subscription.ItemSorter;
import com.obnomex.p4p.subscription.JsonPayload;
import com.obnomex.p4p.subscription.MainData;
import com.obnomex.p4p.subscription.IssueStore;
import com.obnomex.p4p.subscription.ProductCatalog;
import com.obnomex.p4p.subscription.RuleList;
import com.obnomex.p4p.subscription.TariffInfo;

import java.util.Locale;
import java.util.Vector;

public class InitResult {
	private int status = 0;
	private MainData mainData;
	private Issue account;
	private ProductCatalog pdfPlaces;
	private Vector<Issue> items;
	private ItemSorter settings = null;
	private IssueLinkList docsTemplate = null;
	private CategoryList legalInfo = null;
	private RuleList priceData;
	private String language;
	private JsonPayload tariff = null;
	private TariffInfo promo = null;
	/**
	 * Starts true; markStale clears it and nothing here sets it back, so AppInitTask's reuse check
	 * never picks a stale result.
	 */
	private boolean fresh = true;
	/**
	 * Package-private; finishInit stores the sandbox subscription check here.
	 */
	LoginResult result;
	
	private boolean ready = false;
	private long createdAt;
	private String locale;

	/**
	 * Records the creation time and the default locale; the language comes from UserSession only
	 * when an instance exists, otherwise it stays null.
	 */
	public InitResult(int status) {
		this.status = status;
		this.createdAt=System.currentTimeMillis();
		this.locale= Locale.getDefault().toString();

		if(UserSession.getInstance()!=null) {
			this.setLanguage(UserSession.getInstance()
					.getStoredLanguage());
		}
    }

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMainData(MainData mainData) {
		this.mainData = mainData;
	}

	public void setAccount(Issue account) {
		this.account = account;
	}

	public void setPdfPlaces(ProductCatalog pdfPlaces) {
		this.pdfPlaces = pdfPlaces;
	}

	public void setSettings(ItemSorter settings) {
		this.settings = settings;
	}

	public void setDocsTemplate(IssueLinkList docsTemplate) {
		this.docsTemplate = docsTemplate;
	}

	public void setPriceData(RuleList priceData) {
		this.priceData = priceData;
	}

	public void setLegalInfo(CategoryList legalInfo) {
		this.legalInfo = legalInfo;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setItems(Vector<Issue> items) {this.items = items; }

	public boolean isReady() { return this.ready; }

	public MainData getMainData(){
		return this.mainData;
	}

	public ProductCatalog getPdfPlaces() {
		return  this.pdfPlaces;
	}

	public Vector<Issue> getItems() { return this.items; }

	public Issue getAccount() { return this.account; }

	public RuleList getPriceData() {
		return priceData;
	}

	public boolean isFresh() { return fresh; }

	public void markStale() {
		this.fresh=false;
	}

	/**
	 * Measured from construction; AppInitTask compares it with AppConfig's timestampMillis.
	 */
	public long getAgeMillis() {
		return (System.currentTimeMillis() - this.createdAt);
	}

	public String getLocale() { return this.locale; }

	/**
	 * getCatalog and getProductGroups return the same catalog as getPdfPlaces; getConfig,
	 * getServerConfig and getSettings all return the main data, not the settings field.
	 */
	public ProductCatalog getCatalog() {
		return pdfPlaces;
	}

	public ProductCatalog getProductGroups() {
		return pdfPlaces;
	}

	public MainData getConfig() {
		return mainData;
	}

	public MainData getServerConfig() {
		return mainData;
	}

	public MainData getSettings() {
		return mainData;
	}

	/**
	 * Not stored in the result: each call reads App's current report store.
	 */
	public IssueStore getIssueStore() {
		return App.getInstance().getReportStore();
	}
}
