/*
 * Starts the PDF reader for the file picked in FileOpenerActivity, with both zoom check box
 * states, the media flag set and the file's absolute path as title.
 */
package com.obnomex.pdftest;

import android.view.View;

import com.obnomex.pdf.PdfIntentBuilder;
import com.obnomex.pdf.PdfReaderConfig;

class OpenButtonListener implements View.OnClickListener {

    final FileOpenerActivity activity;
    
    OpenButtonListener(FileOpenerActivity actvt) {
        activity = actvt;
    }
    
	@Override
	public void onClick(View v) {
		// Create a reader intent with the selected file.
		PdfIntentBuilder builder = PdfReaderConfig.createReader(activity, activity.file);
		// The check boxes exist only when the starting intent carried a data Uri.
		builder.setPortrait50Zoom(activity.portrait50ZoomCheckBox.isChecked());
		builder.setLandscape50Zoom(activity.landscape50ZoomCheckBox.isChecked());
		builder.setHasMedia(true);
		builder.setTitle(activity.file.getAbsolutePath());
		builder.start();
	}
}
