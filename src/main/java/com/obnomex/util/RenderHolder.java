/*
 * Finishes the renderer that TextRenderer.create leaves half built: it gives it a container, lays
 * it out once, inflates its layout resource into the container and caches the text view found
 * there, so that render can be used.
 */
package com.obnomex.util;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obnomex.p4p.App;
import com.obnomex.pdf.PdfReaderActivity;
import com.obnomex.resources.ViewIds;

public class RenderHolder {

	TextRenderer renderer;

	public TextRenderer build(){
		renderer.container = new FrameLayout(App.getInstance());
		renderer.layoutView();
		LayoutInflater inflater = LayoutInflater.from(PdfReaderActivity.getInstance());
		View layoutView = inflater.inflate(renderer.layoutResId, renderer.container);
		renderer.textView = (TextView)layoutView.findViewById(ViewIds.textView);
		return renderer;
	}
	
}
