/*
 * Collects files that are produced asynchronously and, once each has been reported ready, opens a
 * chooser to send them all as attachments of one HTML e-mail. onFileReady counts arrivals and
 * hands off to run on the UI thread when the count reaches zero. onCancel, invoked when a dialog
 * is cancelled, makes later arrivals and run skip the e-mail. Subclasses can supply the subject
 * and an optional body.
 */
package com.obnomex.pdf;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.obnomex.resources.StringIds;

import java.io.File;
import java.util.ArrayList;

/**
 * Utility class for sharing a page via e-mail
 * and handling cancelation
 */
public class PageShareTask implements DialogInterface.OnCancelListener, SaveCallback,Runnable{

	final ReaderHost activity;
	boolean cancelled;
	/**
	 * Number of files not yet reported; it starts at files.length, so an empty array never
	 * triggers run from onFileReady.
	 */
	int pendingCount;
	File[] files;
	
	public PageShareTask(ReaderHost activity, File[] files){
		this.activity = activity;
		this.cancelled = false;
		this.files = files; 
		pendingCount = files.length;
	}
	
	/**
	 * Override and return null for no subject
	 */
	protected String getEmailSubject(){
		return String.format(activity.getActivity().getString(StringIds.pdf_share_page_email_subject),activity.getActivity().getString(StringIds.app_name));
	}
	
	/**
	 * Override by subclasses to add custom text to the 
	 * e-mail. Default: null (no text)
	 * Supports Simple HTML for formatting
	 */
	protected String getBody(){
		return null;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		this.cancelled = true;
	}

	@Override
	public void onFileReady(File result,int totalPages,int pageIndex) {
		// After cancellation a ready file is only marked for deletion at exit and is not counted.
		if(cancelled){
			result.deleteOnExit();
			return;
		}
			
		pendingCount -= 1;
		// With three files, the third call takes the count from 1 to 0 and posts run to the UI
		// thread.
		if(pendingCount == 0){
			activity.getActivity().runOnUiThread(this);
		}
	}

	@Override
	public void run(){
		activity.getActivity().hideProgress();
		try{
			if(!cancelled){
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
				emailIntent.setType("text/html");
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.getEmailSubject());
				
				String body = getBody();
				if(body != null)
					emailIntent.putExtra(Intent.EXTRA_TEXT,Html.fromHtml(body));
				
				ArrayList<Uri> uris = new ArrayList<Uri>();
				
				for(int i=0;i<files.length;i++)
					uris.add(Uri.fromFile(files[i]));
				emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);
			
				try {
					activity.getActivity().startActivity(Intent.createChooser(emailIntent, activity.getActivity().getString(StringIds.share_mail_choose_app)));
				}catch (ActivityNotFoundException ex){
					AlertDialog.Builder builder = new AlertDialog.Builder(activity.getActivity());
					builder.setMessage(StringIds.NoEmail);
					builder.setPositiveButton(StringIds.OK, null);

					AlertDialog dialog = builder.create();
					if(!activity.getActivity().isFinishing()){
						dialog.show();
					}
		        }
			}
			// Runs whether or not the e-mail was sent, so each file is marked for deletion when
			// the process exits.
			for(int i = 0; i < files.length; i++){
				files[i].deleteOnExit();
			}
	}catch(Throwable err){
		err.printStackTrace();
	}
	}
}
