/*
 * Draws text into a bitmap by laying out an inflated TextView off screen. TextRenderer.create
 * returns a RenderHolder, whose build supplies the container and text view. Only after that can
 * render set the text, lay the view out again and paint it onto an ARGB_8888 bitmap of the view's
 * size.
 */
package com.obnomex.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Renders text into BitMap **/

public class TextRenderer {

	protected int widthSpec, heightSpec;
	protected FrameLayout container;
	protected TextView textView;
	
	int layoutResId;
	/**
	 * -1 means unconstrained, so that dimension wraps its content.
	 */
	int width = -1, height = -1 ;
	
	public static RenderHolder create(int layoutResId){
		RenderHolder rh = new RenderHolder();
		rh.renderer = new TextRenderer();
		rh.renderer.layoutResId = layoutResId;
		return rh;
	}

	public Bitmap render(String text){
		textView.setText(text);
		layoutView();
		// createBitmap needs both dimensions above zero, so the laid-out view must have a real
		// size.
		Bitmap bitmap = Bitmap.createBitmap(textView.getWidth(), textView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		textView.draw(canvas);
		return bitmap;
	}
	
	protected void layoutView(){
		// A negative size becomes UNSPECIFIED with 0, letting the view take its natural size;
		// otherwise it is EXACTLY the given pixels. Example: width 300 and height -1 give a box
		// 300 pixels wide and as tall as the wrapped text.
		widthSpec = View.MeasureSpec.makeMeasureSpec((width < 0) ? 0 : width,
				(width < 0) ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY);
		heightSpec = View.MeasureSpec.makeMeasureSpec((height < 0) ? 0 : height,
				(height < 0) ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((width < 0) ? FrameLayout.LayoutParams.WRAP_CONTENT : width, 
				(height < 0) ? FrameLayout.LayoutParams.WRAP_CONTENT : height);
		container.setLayoutParams(lp);
		container.measure(widthSpec, heightSpec);
		container.layout(0, 0, container.getMeasuredWidth(), container.getMeasuredHeight());
	}

	/**
	 * Lays out again only when the width really changes, so the container is already resized
	 * before the next render.
	 */
	public void setWidth(int width) {
		if(this.width != width){
			this.width = width;
			layoutView();
		} 
		else this.width = width;
	}
}
