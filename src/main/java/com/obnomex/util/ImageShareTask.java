/*
 * Writes a bitmap to an image file in the app's external cache directory on a background thread,
 * then passes the file's Uri on for sharing. onPreExecute shows a progress dialog on the UI
 * thread, doInBackground delegates to saveImage, and onPostExecute hands the result to
 * onImageSaved. onImageSaved dismisses the dialog and shares only when a Uri came back. Subclasses
 * can override saveImage or onImageSaved to change either half while keeping this order.
 */
package com.obnomex.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.obnomex.p4p.App;
import com.obnomex.resources.StringIds;

import java.io.File;
import java.io.FileOutputStream;

class ImageShareTask extends AsyncTask<Void, Void, Uri>{
	
	protected Bitmap bitmap;
	protected String fileName, mimeType;
	protected Activity activity;
	protected ProgressDialog progressDialog;
	
	public ImageShareTask(Activity activity, Bitmap bitmap, String mimeType, String fileName){
		this.bitmap = bitmap;
		this.mimeType = mimeType;
		this.activity = activity;
		this.fileName = fileName;
	}
		
	/** Override this to alter image saving **/
	protected Uri saveImage(Void...params){
		// Stays null unless every step through Uri.fromFile succeeds, so any failure ends with
		// nothing shared.
		Uri imgUri = null; 
		FileOutputStream fos = null;
		try {
			File storageDir = App.getInstance().getExternalCacheDir();
			if(!storageDir.exists()) storageDir.mkdirs();
			// This local name shadows the fileName field; the field, not this name, is what
			// onImageSaved passes on with the share.
			String fileName = activity.getString(StringIds.pdf_share_document_cut_name) + "-" + (System.currentTimeMillis()/1000);
			CompressFormat format = null;
			if(mimeType.equalsIgnoreCase("image/jpeg")){
				format = CompressFormat.JPEG;
				fileName+= ".jpg";
			}
			else if(mimeType.equalsIgnoreCase("image/png")){
				format = CompressFormat.PNG;
				fileName+=".png";
			}
			File storageFile = new File(storageDir, fileName);
			fos = new FileOutputStream(storageFile);
			// The quality of 85 only affects JPEG output; PNG is lossless and ignores it.
			bitmap.compress(format, 85 , fos);
			imgUri = Uri.fromFile(storageFile);
		}
		catch (Throwable t) { Log.e(ShareUtils.TAG, "FAILED ImgShareTask( " + mimeType + ": " + imgUri +" )", t); }
		finally {
			if(fos!=null){
				try { fos.close(); } catch(Throwable t){}
			}
		}
		return imgUri;
	}
	
	/**
	 * Runs on the UI thread; a null Uri means saving failed, so only the dialog is dismissed.
	 */
	protected void onImageSaved(Uri imgUri){
		if(progressDialog!=null) progressDialog.dismiss();
		if(imgUri!=null) ShareUtils.shareImage2(activity, imgUri, mimeType, fileName);
	}

	@Override
	protected Uri doInBackground(Void... params) {
		return saveImage(params);
	}
	@Override
	protected void onPostExecute(Uri result) {
		onImageSaved(result);
	}
	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle(StringIds.pdf_generating_page_to_share);
		progressDialog.show();
	}
	
}
