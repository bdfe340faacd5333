/*
 * Checks with the package manager that the reader's activity classes are declared to run in the
 * process named after the package plus ".pdfreader", then publishes them as the global reader
 * configuration. The constructor requires the main reader activity. The with methods add optional
 * activities under the same check and return the builder for chaining. install must come last,
 * because it copies whatever has been set into a fresh PdfReaderConfig.instance.
 */
package com.obnomex.pdf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.obnomex.p4p.AppConfig;

public class PdfReaderBuilder {

	protected Context context;
	protected String packageName;
	
	protected Class<? extends PdfReaderActivity> readerActivity  = null;
	protected Class<? extends PdfArticleViewActivity> articleActivity = null;
	protected Class<? extends PdfIndexActivity> indexActivity = null;
	protected Class<? extends PdfHTML5Activity> html5Activity = null;
	
	/**
	 * Defaults that install copies into the configuration; thumbnails and the index start enabled.
	 */
	protected boolean thumbnailsEnabled = true;
	protected boolean indexEnabled = true;

	public PdfReaderBuilder(Context context,Class<? extends PdfReaderActivity> activity){
		// Keeps the application context, so the builder does not hold a reference to the calling
		// activity.
		this.context = context.getApplicationContext();
		
		if(activity == null)
			throw new IllegalArgumentException("NULL PdfReaderActivity");

		this.packageName = this.context.getPackageName();
		ComponentName cn = new ComponentName(this.context, activity);
		try{
			PackageManager pm = this.context.getPackageManager();
			ActivityInfo info = pm.getActivityInfo(cn,PackageManager.GET_META_DATA);

			// For package "a.b" the activity must run in process "a.b.pdfreader".
			String shouldBe = this.packageName+".pdfreader";
			if(!info.processName.equals(shouldBe)){
				throw new IllegalArgumentException("processName IS:"+info.processName+" SHOULD BE: "+shouldBe);
			}	
		}catch(Throwable err){
			// Every failure, including a missing manifest entry and the mismatch thrown just
			// above, is rewrapped here, so the mismatch text appears after ERRMSG.
			throw new IllegalArgumentException("PdfReaderActivity (or it's subclass) not properly defined in Manifest!"+"\n"+"ERRMSG: "+err.getMessage());
		}
		this.readerActivity = activity;

		//Check that PdfPPDService runs in the main process
		if(com.obnomex.p4p.AppConfig.debugMode){
			// Only in debug mode: the service must run in the process named exactly after the
			// package, unlike the reader activities.
			ComponentName cnSvc = new ComponentName(this.context, PdfPPDService.class);
			try{
				PackageManager pm = this.context.getPackageManager();
				ServiceInfo info = pm.getServiceInfo(cnSvc, PackageManager.GET_META_DATA);
				if(!info.processName.equals(this.packageName)){
					throw new IllegalArgumentException("processName IS:"+info.processName+" SHOULD BE: "+this.packageName);
				}
			}catch(Throwable err){
				throw new IllegalArgumentException("PdfPPDService not properly defined in Manifest!"+"\n"+"ERRMSG: "+err.getMessage());
			}
		}
	}

	/**
	 * Same manifest check as the constructor, for the article view activity; if the check fails,
	 * an exception is thrown and any earlier value stays in place.
	 */
	public PdfReaderBuilder withArticleViewActivity(Class<? extends PdfArticleViewActivity> activity){
		if(activity == null)
			throw new IllegalArgumentException("NULL PdfArticleViewActivity");

		this.packageName = context.getPackageName();
		ComponentName cn = new ComponentName(context, activity);
		try{
			PackageManager pm = context.getPackageManager();
			ActivityInfo info = pm.getActivityInfo(cn,PackageManager.GET_META_DATA);

			String shouldBe = this.packageName+".pdfreader";
			if(!info.processName.equals(shouldBe)){
				throw new IllegalArgumentException("processName IS:"+info.processName+" SHOULD BE: "+shouldBe);
			}	
		}catch(Throwable err){
			throw new IllegalArgumentException("PdfArticleViewActivity (or it's subclass) not properly defined in Manifest!"+"\n"+"ERRMSG: "+err.getMessage());
		}
		this.articleActivity = activity;
		return this;
	}

	public void install(){
		// Replaces any earlier configuration; activities never passed to a with method are copied
		// as null.
		PdfReaderConfig.instance = new PdfReaderConfig();
		PdfReaderConfig.instance.readerActivity = this.readerActivity;
		PdfReaderConfig.instance.articleActivity = this.articleActivity;
		PdfReaderConfig.instance.html5Activity = this.html5Activity;
		PdfReaderConfig.instance.indexActivity = this.indexActivity;

		PdfReaderConfig.instance.thumbnailsEnabled = this.thumbnailsEnabled;
		PdfReaderConfig.instance.indexEnabled = this.indexEnabled;
	}

	/**
	 * Same process check for the index activity; it returns this so calls can be chained before
	 * install.
	 */
	public PdfReaderBuilder withIndexActivity(Class<? extends PdfIndexActivity> activity){
		if(activity == null)
			throw new IllegalArgumentException("NULL PdfIndexActivity");

		this.packageName = context.getPackageName();
		ComponentName cn = new ComponentName(context, activity);
		try{
			PackageManager pm = context.getPackageManager();
			ActivityInfo info = pm.getActivityInfo(cn,PackageManager.GET_META_DATA);

			String shouldBe = this.packageName+".pdfreader";
			if(!info.processName.equals(shouldBe)){
				throw new IllegalArgumentException("processName IS:"+info.processName+" SHOULD BE: "+shouldBe);
			}	
		}catch(Throwable err){
			throw new IllegalArgumentException("PdfIndexActivity (or it's subclass) not properly defined in Manifest!"+"\n"+"ERRMSG: "+err.getMessage());
		}
		this.indexActivity = activity;
		return this;
	}

	/**
	 * Same process check for the HTML5 activity.
	 */
	public PdfReaderBuilder withHtml5Activity(Class<? extends PdfHTML5Activity> activity){
		if(activity == null)
			throw new IllegalArgumentException("NULL PdfHTML5Activity");

		this.packageName = context.getPackageName();
		ComponentName cn = new ComponentName(context, activity);
		try{
			PackageManager pm = context.getPackageManager();
			ActivityInfo info = pm.getActivityInfo(cn,PackageManager.GET_META_DATA);

			String shouldBe = this.packageName+".pdfreader";
			if(!info.processName.equals(shouldBe)){
				throw new IllegalArgumentException("processName IS:"+info.processName+" SHOULD BE: "+shouldBe);
			}	
		}catch(Throwable err){
			throw new IllegalArgumentException("PdfHTML5Activity (or it's subclass) not properly defined in Manifest!"+"\n"+"ERRMSG: "+err.getMessage());
		}
		this.html5Activity = activity;
		return this;
	}
}
