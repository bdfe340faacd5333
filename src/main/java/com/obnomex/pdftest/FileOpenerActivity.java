package com.obnomex.pdftest;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obnomex.resources.LayoutIds;
import com.obnomex.resources.ViewIds;

import java.io.File;

/**
 * Shows the path of a file handed in through the starting Intent's data Uri and opens that file in
 * the PDF reader with the chosen zoom options.
 */
public class FileOpenerActivity extends Activity {
	
	// UI
	private TextView filePathTextView; 
	private Button openButton;
	private View.OnClickListener openListener = new OpenButtonListener(this);
	CheckBox landscape50ZoomCheckBox, portrait50ZoomCheckBox;
	
	// State
	File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Obtain the Intent which started this Activity.
        Intent intent = getIntent();

        if(intent != null) {
        	// Obtain the Uri of the file which is to be rendered.
            Uri metaUri = intent.getData();
            // Without a data Uri no layout is set, so the views and the file stay null.
            if(metaUri != null) {
            	
            	// Obtain the path part of the Uri.
                String metadataPath = metaUri.getPath();
                file = new File(metadataPath);
                
                // Set the layout now that we have a file to work with.
		        setContentView(LayoutIds.file_opener_main);
		        
		        
		        filePathTextView = (TextView)findViewById(ViewIds.filePathTextView);
		        
		        // Show the path.
		        filePathTextView.setText(file.getAbsolutePath());
		        
		        openButton = (Button)findViewById(ViewIds.openButton);
		        // The listener reads the file and both check boxes on click, and all of them are
		        // set in this block.
		        openButton.setOnClickListener(openListener);
		        
		        landscape50ZoomCheckBox = (CheckBox)findViewById(ViewIds.pdfLandscape50ZoomCheckBox);
		        portrait50ZoomCheckBox = (CheckBox)findViewById(ViewIds.pdfPortrait50ZoomCheckBox);
            }
        }
        
	}

}
