/*
 * Fills a thumbnail grid cell for a page with a bookmark marker, a current-page highlight, a page
 * label and an image. Landscape pages use the single-page image view and other pages the
 * double-page one. bindPage shows a cached tile at once and registers the holder for later
 * delivery. onTileLoaded forwards that delivery to the main thread through the two bitmap updater
 * runnables.
 */
package com.obnomex.pdf;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnomex.pdf.engine.PdfPage;
import com.obnomex.pdf.engine.Tile;
import com.obnomex.resources.ColorIds;
import com.obnomex.resources.ViewIds;

/**
 * Binds one thumbnail cell to a page. The tile bitmap may arrive later through onTileLoaded, so
 * the page field must always reflect the page currently shown.
 */
public class ThumbnailViewHolder implements PdfCallback{

	final ReaderHost host;
	TextView pageNumberText;
	ImageView singlePageImage; 
	ImageView doublePageImage;
	View bookmarkView, currentMarkLayout; 
	PdfPage page;
	
	public ThumbnailViewHolder(ReaderHost host, View v) {
		this.host = host;
		
		pageNumberText = (TextView) v.findViewById(ViewIds.pdfOThumbPageNoTextView);
		singlePageImage = (ImageView) v.findViewById(ViewIds.pdfOThumbSinglePageImage);
		doublePageImage = (ImageView) v.findViewById(ViewIds.pdfOThumbDoublePageImage);  
		bookmarkView = v.findViewById(ViewIds.pdfOThumbBookmark);
		currentMarkLayout = v.findViewById(ViewIds.pdfOThumbCurrMarkLayout);
		
		
	}
	
	public void bindPage(PdfPage page,int position){
		// Set before any tile request, because onTileLoaded compares a delivered tile against
		// this page.
		this.page = page;
		
		if(host.isPageBookmarked(page)){
			bookmarkView.setVisibility(View.VISIBLE);
		}else{
			bookmarkView.setVisibility(View.INVISIBLE);
		}
		
		// Cells that are not the current page are reset to transparent, so a rebound cell drops a
		// highlight left over from its earlier page.
		if(host.isCurrentPage(page)){
			currentMarkLayout.setBackgroundColor(host.getActivity().getResources().getColor(ColorIds.pdf_page_thumb_curr_mark));
		}else{
			currentMarkLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		
		pageNumberText.setText(host.getPageLabel(page.getLogicalPageNo()));
		
		if(page.isLandscape()){
			doublePageImage.setVisibility(View.GONE);
			singlePageImage.setVisibility(View.VISIBLE);
			
			Tile tile = host.getActivity().getPageCache().requestThumbTile(position,this);
			if(tile != null && tile.getBitmap() != null){
				singlePageImage.setImageBitmap(tile.getBitmap());
			}else{
				// Clearing the image stops a reused cell from showing the previous page's
				// thumbnail until the new tile arrives.
				singlePageImage.setImageBitmap(null);
			}
			
		}else{
			doublePageImage.setVisibility(View.VISIBLE);
			Tile tile = host.getActivity().getPageCache().requestThumbTile(position,this);
			if(tile != null && tile.getBitmap() != null){
				doublePageImage.setImageBitmap(tile.getBitmap());
			}else{
				doublePageImage.setImageBitmap(null);
			}
			// INVISIBLE rather than GONE keeps the single image's layout space in portrait cells.
			singlePageImage.setVisibility(View.INVISIBLE);
		}
		
	}
	
	@Override
	public void onTileLoaded(Tile result,boolean cached){
		// A tile for a page other than the one now bound is dropped, for example when the cell was
		// rebound while the tile loaded. Tiles without a bitmap are dropped too.
		if(page.getIndex() == result.getPageIndex() && result.getBitmap() != null){
			if(page.isLandscape()){
				// Android views must be updated on the main thread, so the change is posted to the
				// main looper.
				new Handler(Looper.getMainLooper()).post(new SinglePageBitmapUpdater(this, result));
			}else{
				new Handler(Looper.getMainLooper()).post(new DoublePageBitmapUpdater(this, result));
			}
		}
		
	}
}
