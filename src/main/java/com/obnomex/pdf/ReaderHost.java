/*
 * Drives the reader's overlay: a top bar of buttons, pop-up clouds for bookmarks, sharing, cutting
 * and search, and a horizontal strip of page thumbnails for which it is also the list adapter. The
 * constructor reads text formats and share sizes from resources, takes the page array from the
 * reader activity and wires up the overlay views. showOverlay and updateSelection set
 * selectedPages, which drives the highlighted thumbnail, the bookmark icon and the pages that
 * bookmark and share actions act on. Buttons open a cloud by showing outerLayout, and a click on
 * outerLayout closes every cloud.
 */
package com.obnomex.pdf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnomex.pdf.engine.PdfPage;
import com.obnomex.pdf.engine.search.SearchResultAdapter;
import com.obnomex.resources.AnimationResources;
import com.obnomex.resources.BooleanIds;
import com.obnomex.resources.DrawableIds;
import com.obnomex.resources.IntegerIds;
import com.obnomex.resources.LayoutIds;
import com.obnomex.resources.StringIds;
import com.obnomex.resources.ViewIds;
import com.obnomex.uilib.HorizontalListView;

import java.io.File;

public class ReaderHost extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String TAG = ReaderHost.class.getSimpleName();

    /**
     * Root of the overlay; its visibility is what isVisible reports and what getCount checks.
     */
    protected View overlayContainer;
    protected HorizontalListView thumbsList;
    protected InputMethodManager inputMethodManager;
    
    // Top-bar stuff
    protected ImageView bookmarkButton;
    protected ImageView thumbGridButton;
    protected ImageView shareButton;
    protected ImageView cutOptionButton;
    protected ImageView searchOptionButton;
    
    // Share-Page stuff
    protected View shareOptionsCloud;
    protected View sharePageByEmailButton;
    
    protected View cutOptionsCloud;
    protected View rectCutButton;
    protected View freeCutButton;
    
    protected View searchCloud;
    protected EditText searchEditText;
    protected ListView searchListView;
    
    protected View outerLayout;
    protected TextView titleView;
    protected View bookmarkSetCloud;
    protected View bookmarkUnsetCloud;
    protected View setBookmarkButton;
    protected View unsetBookmarkButton;
    
    
    /**
     * Format strings read in the constructor; getPageLabel fills them with one or two page
     * numbers.
     */
    protected String singlePageFormat;
    protected String doublePageFormat;
    protected String firstPageText;
    
    /**
     * Pixel sizes for the page images written when sharing; the share branch of onClick picks the
     * width per page.
     */
    protected int sharePageWidthPx;
    protected int sharePageDoubleWidthPx;
    protected int sharePageHeightPx;
    
    /**
     * Indexes of the pages on screen, one or two entries, with entry 0 being the page the
     * thumbnail strip selects. It stays null until showOverlay or updateSelection sets it.
     */
    protected int[] selectedPages;
    /**
     * Page array taken from the reader activity; thumbnail positions index straight into it.
     */
    protected PdfPage[] pages;
    
    /**
     * When false, showOverlay, hideOverlay and goBack do nothing, so the overlay is never shown.
     */
    protected boolean overlayEnabled = true;
    
    /**
     * Field initializers run before the constructor body, so the reader activity instance must
     * already exist when this class is built.
     */
    PdfReaderActivity activity = PdfReaderActivity.getInstance();
    
    public ReaderHost() {
    	this.overlayEnabled = activity.getResources().getBoolean(BooleanIds.pdfOverlayToggleEnabled);
        this.singlePageFormat = activity.getString(StringIds.pdf_singlePageFormat);
        this.doublePageFormat = activity.getString(StringIds.pdf_doublePageFormat);
        this.firstPageText = activity.getString(StringIds.pdf_firstPage);
        
        this.sharePageWidthPx = activity.getResources().getInteger(IntegerIds.pdfSharePageImgWidthPx);
        this.sharePageDoubleWidthPx = activity.getResources().getInteger(IntegerIds.pdfSharePageImgDoubleWidthPx);
        this.sharePageHeightPx = activity.getResources().getInteger(IntegerIds.pdfSharePageImgHeightPx);
        
        
        // pages is set before setupOverlay because the thumbnail strip gets this adapter there.
        this.pages = activity.getPageArray();
        this.overlayContainer = this.setupOverlay();
    }
    
    /**
     * Looks up each overlay view in the activity layout, hides or wires each button by what the
     * activity supports, and returns the overlay container. Most views are null-checked, so a
     * layout may leave them out. The email share button must be present. The cut buttons must be
     * present when a cut option button exists, and so must the search cloud with its edit text and
     * list when search data exists.
     */
    protected View setupOverlay() {
        View v = activity.findViewById(ViewIds.pdfReaderOverlayViewContainer);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        if ( this.getActivity().isToolbarHidden() ) {
        	View toolbarLayout = activity.findViewById(ViewIds.pdfOverlayToolbarLayout);
        	if ( toolbarLayout != null ) {
        		toolbarLayout.setVisibility(View.INVISIBLE);
        	}
        }
        
        // The strip uses this object as adapter and item-click listener, so thumbnails come from
        // getView and taps go to onItemClick.
        thumbsList = (HorizontalListView)activity.findViewById(ViewIds.pdfOverlayThumbsListView);
        if ( thumbsList != null ) {
            thumbsList.setAdapter(this);
            thumbsList.setOnItemClickListener(this);
        }
        
        bookmarkButton = (ImageView)activity.findViewById(ViewIds.pdfOverlayBookmarkBtn);
        if ( bookmarkButton != null ) {
        	// Without a bookmark store the button is set to GONE, which the margin steps below
        	// check for.
        	if ( this.getActivity().getBookmarkStore() == null ) {
        		this.bookmarkButton.setVisibility(View.GONE);
        	}
        	else {
        		bookmarkButton.setOnClickListener(this);
        	}
        }
        
        thumbGridButton = (ImageView)activity.findViewById(ViewIds.pdfOverlayThumbGridBtn);
        if ( this.thumbGridButton != null ) {
        	// The grid button opens the configured index activity, so it is removed when none is
        	// configured.
        	if ( PdfReaderConfig.getInstance().getIndexActivity() == null ) {
        		this.thumbGridButton.setVisibility(View.GONE);
        	}
        	else {
        		this.thumbGridButton.setOnClickListener(this);
        	}
        }
        
        shareButton = (ImageView)activity.findViewById(ViewIds.pdfOverlayShareBtn);
        if ( shareButton != null ) {
        	// Unlike the other buttons, the share button is made INVISIBLE rather than GONE, so it
        	// keeps its space in the bar.
        	if ( activity.isSendPageByEmail() ) { 
        		shareButton.setVisibility(View.VISIBLE);
        		shareButton.setOnClickListener(this);
        	} 
        	else { 
        		shareButton.setVisibility(View.INVISIBLE); 
        	}
        }
        
        shareOptionsCloud = activity.findViewById(ViewIds.pdfShareOptionsCloud);
        sharePageByEmailButton = activity.findViewById(ViewIds.pdfSharePageByEmailBtn);
        sharePageByEmailButton.setOnClickListener(this);
        
        cutOptionButton = (ImageView)activity.findViewById(ViewIds.pdfOverlayCutOptionBtn);
        if ( cutOptionButton != null ) {
        	cutOptionButton.setOnClickListener(this);
        	cutOptionsCloud = activity.findViewById(ViewIds.pdfCutOptionsCloud);
        	rectCutButton = activity.findViewById(ViewIds.pdfRectCutBtn);
        	rectCutButton.setOnClickListener(this);
        	freeCutButton = activity.findViewById(ViewIds.pdfFreeCutBtn);
        	freeCutButton.setOnClickListener(this);
        }
        
        outerLayout = activity.findViewById(ViewIds.pdfOverlayOuterLayout);
        if ( outerLayout != null ) { outerLayout.setOnClickListener(this); }
        
        bookmarkSetCloud = activity.findViewById(ViewIds.pdfBookmarkSetCloud);
        bookmarkUnsetCloud = activity.findViewById(ViewIds.pdfBookmarkUnsetCloud); 
        setBookmarkButton = activity.findViewById(ViewIds.pdfSetBookmarkBtn);
        if ( setBookmarkButton != null ) { setBookmarkButton.setOnClickListener(this); }
        unsetBookmarkButton = activity.findViewById(ViewIds.pdfUnsetBookmarkBtn);
        if ( unsetBookmarkButton != null ) { unsetBookmarkButton.setOnClickListener(this); }
        
        
        titleView = (TextView) activity.findViewById(ViewIds.pdfOverlayTopBarTitleTextView);
        if ( titleView != null ) {
        	if ( activity.getPdfTitle() != null ) {
        		titleView.setText(activity.getPdfTitle());
        	}
        }
        
        searchOptionButton = (ImageView)activity.findViewById(ViewIds.pdfOverlaySearchOptionBtn);
        if ( searchOptionButton != null ) {
        	// Search is offered only when the activity has search data; the edit text and list are
        	// attached to that data object.
        	SearchResultAdapter overlayData = activity.getOverlayData();
        	if ( overlayData == null ) {
        		searchOptionButton.setVisibility(View.GONE);
        	}
        	else {
	        	searchOptionButton.setOnClickListener(this);
	        	searchCloud = activity.findViewById(ViewIds.pdfSearchCloud);
	        	searchEditText = (EditText) searchCloud.findViewById(ViewIds.pdfSearchEditText);
	        	searchListView = (ListView) searchCloud.findViewById(ViewIds.pdfSearchListView);
	        	
	        	searchListView.setOnTouchListener(new HideKeyboardOnTouchListener(this));
	        	
	        	overlayData.attachEditText(searchEditText);
	        	overlayData.attachListView(searchListView);
	        	
	        	// If the edit text already holds a phrase, the search cloud is reopened at once
	        	// through the same click path a user tap takes.
	        	if ( this.searchEditText.getText().length() > 0 ) {
	        		searchOptionButton.performClick();
	        	}
        	}
        }
        
        if ( this.shareButton != null ) {
        	if ( this.shareButton.getVisibility() == View.GONE ) {
        		if ( this.cutOptionsCloud != null ) {
        			ViewGroup.MarginLayoutParams lparams = (MarginLayoutParams)this.cutOptionsCloud.getLayoutParams();
        			lparams.rightMargin = lparams.rightMargin - this.shareButton.getWidth();
        			this.cutOptionsCloud.setLayoutParams(lparams);
        		}
        		if ( this.bookmarkSetCloud != null ) {
        			ViewGroup.MarginLayoutParams lparams = (MarginLayoutParams)this.bookmarkSetCloud.getLayoutParams();
        			lparams.rightMargin = lparams.rightMargin - this.shareButton.getWidth();
        			this.bookmarkSetCloud.setLayoutParams(lparams);
        		}
        		if ( this.bookmarkUnsetCloud != null ) {
        			ViewGroup.MarginLayoutParams lparams = (MarginLayoutParams)this.bookmarkUnsetCloud.getLayoutParams();
        			lparams.rightMargin = lparams.rightMargin - this.shareButton.getWidth();
        			this.bookmarkUnsetCloud.setLayoutParams(lparams);
        		}
        		if ( this.titleView != null ) {
    				ViewGroup.MarginLayoutParams lparams = (MarginLayoutParams)this.titleView.getLayoutParams();
    				if ( lparams.rightMargin >= shareButton.getWidth() ) {
    					lparams.rightMargin -= shareButton.getWidth();
    				}
    				this.titleView.setLayoutParams(lparams);
    			}
        		if ( this.searchCloud != null ) {
    				ViewGroup.MarginLayoutParams lparams = (MarginLayoutParams)this.searchCloud.getLayoutParams();
    				if ( lparams.rightMargin >= shareButton.getWidth() ) {
    					lparams.rightMargin -= shareButton.getWidth();
    				}
    				this.searchCloud.setLayoutParams(lparams);
    			}
        	}
        }
        
        // When a top-bar button is GONE, the clouds and title are moved right by that button's
        // width. The cut cloud uses plain subtraction. The title and search cloud subtract only
        // when their margin is at least that width, so they never go negative. Example: a title
        // margin of 120 with a 48-wide button becomes 72, while a margin of 30 stays 30.
        if ( this.bookmarkButton != null ) {
        	if ( this.bookmarkButton.getVisibility() == View.GONE ) {
        		
        		if ( this.cutOptionsCloud != null ) {
        			ViewGroup.MarginLayoutParams lparams = (MarginLayoutParams)this.cutOptionsCloud.getLayoutParams();
        			lparams.rightMargin = lparams.rightMargin - this.bookmarkButton.getWidth();
        			this.cutOptionsCloud.setLayoutParams(lparams);
        		}
        		
        		if ( this.titleView != null ) {
    				ViewGroup.MarginLayoutParams lparams = (MarginLayoutParams)this.titleView.getLayoutParams();
    				if ( lparams.rightMargin >= this.bookmarkButton.getWidth() ) {
    					lparams.rightMargin -= this.bookmarkButton.getWidth();
    				}
    				this.titleView.setLayoutParams(lparams);
    			}
        		
        		if ( this.searchCloud != null ) {
    				ViewGroup.MarginLayoutParams lparams = (MarginLayoutParams)this.searchCloud.getLayoutParams();
    				if ( lparams.rightMargin >= this.bookmarkButton.getWidth() ) {
    					lparams.rightMargin -= this.bookmarkButton.getWidth();
    				}
    				this.searchCloud.setLayoutParams(lparams);
    			}
        	}
        }
        
        // Removing the search button shifts the cut cloud and the title but not the search cloud,
        // which only exists with that button.
        if ( this.searchOptionButton != null ) {
        	if ( this.searchOptionButton.getVisibility() == View.GONE ) {
        		if ( this.cutOptionsCloud != null ) {
        			ViewGroup.MarginLayoutParams lparams = (MarginLayoutParams)this.cutOptionsCloud.getLayoutParams();
        			lparams.rightMargin = lparams.rightMargin - this.searchOptionButton.getWidth();
        			this.cutOptionsCloud.setLayoutParams(lparams);
        		}
        		
        		if ( this.titleView != null ) {
    				ViewGroup.MarginLayoutParams lparams = (MarginLayoutParams)this.titleView.getLayoutParams();
    				if ( lparams.rightMargin >= this.searchOptionButton.getWidth() ) {
    					lparams.rightMargin -= this.searchOptionButton.getWidth();
    				}
    				this.titleView.setLayoutParams(lparams);
    			}
        	}
        }
        
        return v;
    }

    /**
     * Overridable factory for the holder kept in each thumbnail view's tag.
     */
    protected ThumbnailViewHolder createHolder(View v) {
        return new ThumbnailViewHolder(this, v);
    }
    
    /**
     * Overridable factory for the task that is handed to the page cache for each shared file and
     * shown with the progress dialog.
     */
    protected PageShareTask createShareTask(File[] files) {
    	return new PageShareTask(this, files);
    }
    
    /**
     * Ignored when pages is null or the overlay is disabled. Otherwise it shows the overlay and
     * redraws the thumbnails and bookmark icon for those pages.
     */
    public final void showOverlay(int[] pages) {
    	if ( pages != null && this.overlayEnabled ) {
	        this.selectedPages = pages;
	        this.overlayContainer.setVisibility(View.VISIBLE);
	        this.refreshViews();
    	}
    }

    /**
     * Handles the result from the index activity started with request code 8922. The result code
     * carries the chosen position plus one: for example, 5 opens position 4. RESULT_CANCELED (0)
     * and any lower code, such as RESULT_OK (-1), are not handled and return false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        
        if ( requestCode == 8922 ) {
            
            if ( resultCode != Activity.RESULT_CANCELED ) {
                int page = resultCode - 1;
                
                if ( page >= 0 ) {
                    this.openPage(page, false);
                    handled = true;
                }
            }
        }
        
        return handled;
    }
    
    /**
     * pos is a position in pages. The reader navigates by that page's logical index and returns
     * whether it moved; positions outside the array return false.
     */
    protected boolean openPage(int pos, boolean dueToRotation) {
        if ( pos >= 0 && pos < this.pages.length ) {
            return PdfReaderActivity.getInstance().goToLogicalPage(this.pages[pos].getLogicalPageIdx(), dueToRotation);
        } else {
            return false;
        }
    }

    protected boolean isPageBookmarked(PdfPage page) {
        return this.getActivity().isPageBookmarked(page);
    }
    
    public PdfReaderActivity getActivity() {
        return this.activity;
    }
    
    /**
     * Acts only while the overlay is visible. The strip selects the first visible page, and the
     * bookmark icon shows checked when hasBookmark reports the visible pages as bookmarked. Any
     * exception here is swallowed and never reaches the caller.
     */
    public void updateSelection(int[] visiblePages) {
    	try {
	        if ( this.isVisible() ) {
	            this.selectedPages = visiblePages;
	            this.notifyDataSetChanged();
	            
	            if ( this.thumbsList != null ) {
	                this.thumbsList.requestSelection(this.selectedPages[0]);
	            }
	            
	            if ( this.bookmarkButton != null ) {
	                if ( this.hasBookmark(visiblePages) ){
	                    this.bookmarkButton.setImageResource(DrawableIds.btn_pdf_bookmark_checked);
	                    
	                } else {
	                    this.bookmarkButton.setImageResource(DrawableIds.btn_pdf_bookmark_unchecked);
	                }
	            }
	        }
    	} catch (Throwable t) {
    		
    	}
    }
    
    /**
     * True when the page's index equals the first selected index or, for a two-page spread, the
     * second.
     */
    protected boolean isCurrentPage(PdfPage page) {
        boolean res = false;
        
        if ( selectedPages != null ) {
            if ( this.selectedPages[0] == page.getIndex() ) {
                res = true;
                
            } else if ( this.selectedPages.length > 1 && this.selectedPages[1] == page.getIndex() ) {
                res = true;
            }
        }
        
        return res;
    }
    
    /**
     * Re-runs updateSelection with the last selection, and does nothing before any selection has
     * been made.
     */
    public void refresh() {
        if ( this.selectedPages != null ) { 
            this.updateSelection(this.selectedPages);
        }
    }
    
    protected boolean hasBookmark(int[] pages) {
        return this.getActivity().allPagesBookmarked(pages);
    }

    /**
     * Any length other than one uses the first two entries. Example: {3} fills singlePageFormat
     * with 3, and {4, 5} fills doublePageFormat with 4 and 5.
     */
    public String getPageLabel(int[] pages) {
        return pages.length == 1 ? 
            String.format(this.singlePageFormat, pages[0]) : 
            String.format(this.doublePageFormat, pages[0], pages[1]);
    }
    
    /**
     * Same redraw as updateSelection, but without the visibility check or exception guard, so
     * selectedPages must be non-null.
     */
    protected void refreshViews() {
        this.notifyDataSetChanged();
        if ( this.thumbsList != null ) {
            this.thumbsList.requestSelection(this.selectedPages[0]);
        }
        
        // bookmark icon
        if ( this.bookmarkButton != null ) {
            if ( this.hasBookmark(selectedPages) ){
                this.bookmarkButton.setImageResource(DrawableIds.btn_pdf_bookmark_checked);
                
            } else {
                this.bookmarkButton.setImageResource(DrawableIds.btn_pdf_bookmark_unchecked);
            }
        }
    }
    
    /**
     * Hook for subclasses, called after the overlay is hidden; empty here.
     */
    protected void onOverlayHidden() {
    	
    }
    
    protected void setBookmark(int[] pages) {
        this.getActivity().addBookmarks(pages);
    }
    
    public void hideOverlay() {
    	if ( this.overlayEnabled ) {
	        this.overlayContainer.setVisibility(View.INVISIBLE);
	        this.onOverlayHidden();
    	}
    }
    
    protected void removeBookmark(int[] pages) {
        this.getActivity().removeBookmarks(pages);
    }

    /**
     * Closes any open cloud by simulating a tap on outerLayout, which runs the closing branch of
     * onClick.
     */
    public void dismissOuter() {
    	if ( this.outerLayout != null ) {
    		if ( this.outerLayout.getVisibility() == View.VISIBLE ) {
    			this.outerLayout.performClick();
    		}
    	}
    }

	@Override
	public int getCount() {
		// Reports no thumbnails while the overlay is hidden, so the strip builds no item views
		// then.
		if ( !this.isVisible() ) { return 0; }

		return pages.length;
	}

	@Override
	public Object getItem(int position) {
		// Items have no data object or stable id; getView works from the position alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view gets a holder stored in its tag; a recycled view reuses the holder already
		// there and is rebound to the new position.
		if ( convertView == null ) {
			convertView = LayoutInflater.from(this.getActivity()).inflate(LayoutIds.pdf_page_thumb_item, parent, false);
			convertView.setTag(this.createHolder(convertView));
		}
		
		ThumbnailViewHolder holder = (ThumbnailViewHolder) convertView.getTag();
		holder.bindPage(pages[position], position);
		
		return convertView;
	}
	
	public boolean isVisible() {
		return overlayContainer != null && overlayContainer.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Back works in two levels: with a cloud open it only closes that cloud, otherwise it hides
	 * the overlay.
	 */
	public void goBack() {
		if ( this.overlayEnabled ) {
			if ( this.outerLayout != null ) {
				if ( this.outerLayout.getVisibility() == View.VISIBLE ) {
					this.outerLayout.performClick();
					return;
				}
			}
			this.hideOverlay();
		}
	}

	@Override
	public void onClick(View v) {
		// The bookmark button opens the unset cloud when the selection is already bookmarked and
		// the set cloud otherwise. The set and unset buttons close their cloud and apply the
		// change to all selected pages.
		if ( v == this.bookmarkButton ) { 
		    this.outerLayout.setVisibility(View.VISIBLE);
		    if (this.hasBookmark(this.selectedPages)) {
		        this.bookmarkUnsetCloud.setVisibility(View.VISIBLE);
		    } else {
		        this.bookmarkSetCloud.setVisibility(View.VISIBLE);
		    }
		} else if ( v == this.setBookmarkButton ) {
		    this.outerLayout.setVisibility(View.GONE);
		    this.bookmarkSetCloud.setVisibility(View.GONE);
		    this.setBookmark(this.selectedPages);
		} else if ( v == this.unsetBookmarkButton ) {
		    this.outerLayout.setVisibility(View.GONE);
		    this.bookmarkUnsetCloud.setVisibility(View.GONE);
		    this.removeBookmark(this.selectedPages);
		} else if ( v == this.thumbGridButton ) { 
		    // The chosen page comes back in onActivityResult through request code 8922.
		    Intent intent = new Intent(this.getActivity(), PdfReaderConfig.getInstance().getIndexActivity());
		    this.getActivity().startActivityForResult(intent, 8922);
		    this.getActivity().overridePendingTransition(AnimationResources.slide_in, 0);
		} else if ( v == this.shareButton ) {
			this.outerLayout.setVisibility(View.VISIBLE);
			this.shareOptionsCloud.setVisibility(View.VISIBLE);			
		} else if ( v == this.sharePageByEmailButton ) {
			// Writes one output file per selected page to the public pictures folder, named from a
			// format string with the page index. The progress dialog is shown with the task before
			// the writes start. Then the page cache writes each page as JPEG at quality 85,
			// passing the task along. Landscape pages use sharePageWidthPx and all others
			// sharePageDoubleWidthPx, each with sharePageHeightPx.
			this.outerLayout.setVisibility(View.GONE);
			this.shareOptionsCloud.setVisibility(View.GONE);
			
			File documentsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			
			File[] files = new File[this.selectedPages.length];
			for ( int i = 0; i < files.length; i++ ) {
				files[i] = new File(
					documentsDir,
					String.format(activity.getString(StringIds.pdf_share_document_name), this.selectedPages[i])
				);
			}
			
			PageShareTask task = this.createShareTask(files);
			
			activity.showProgressWithCancel(StringIds.pdf_generating_page_to_share, task);
			
			for ( int i = 0; i < files.length; i++ ) {
				
				PdfPage page = PdfReaderActivity.getInstance().getOpenDocument().getPage(this.selectedPages[i]);
				this.activity.getPageCache().saveTileToFile(
					this.selectedPages[i], 
					page.isLandscape() ? this.sharePageWidthPx : this.sharePageDoubleWidthPx, 
					this.sharePageHeightPx, 
					files[i], 
					Bitmap.CompressFormat.JPEG, 
					85,
					task
				);
			}
		} else if ( v == this.cutOptionButton ) {
			this.outerLayout.setVisibility(View.VISIBLE);
			this.cutOptionsCloud.setVisibility(View.VISIBLE);
		} else if ( v == this.rectCutButton ) {
			// These two buttons close the cut cloud and call scrollForward or scrollBack; the
			// overlay is hidden only when that call returns true.
			this.outerLayout.setVisibility(View.GONE);
			this.cutOptionsCloud.setVisibility(View.GONE);
			
			if ( this.activity.scrollForward() ) {
				if ( this.overlayEnabled ) {
	        		this.hideOverlay();
	        	}
			}
		} else if ( v == this.freeCutButton ) {
			this.outerLayout.setVisibility(View.GONE);
			this.cutOptionsCloud.setVisibility(View.GONE);
			
			if ( this.activity.scrollBack() ) {
				if ( this.overlayEnabled ) {
	        		this.hideOverlay();
	        	}
			}
		} else if ( v == this.searchOptionButton ) {
			// The soft keyboard is shown only when the phrase is shorter than the minimum length
			// or the search has no results. A finished search therefore shows its list without the
			// keyboard.
			this.outerLayout.setVisibility(View.VISIBLE);
			this.searchCloud.setVisibility(View.VISIBLE);
			this.searchEditText.requestFocus();
			if ( this.searchEditText.getText().length() < activity.getOverlayData().getMinPhraseLength() || activity.getOverlayData().getCount() == 0 ) {
				this.inputMethodManager.showSoftInput(this.searchEditText, 0);
			}
		} else if ( v == this.outerLayout ) {
			// The closing tap hides every cloud that exists, and when search is set up it also
			// hides the keyboard and cancels the search.
			this.outerLayout.setVisibility(View.GONE);
			if ( this.bookmarkSetCloud != null ) { this.bookmarkSetCloud.setVisibility(View.GONE); }
			if ( this.bookmarkUnsetCloud != null ) { this.bookmarkUnsetCloud.setVisibility(View.GONE); }
			if ( this.shareOptionsCloud != null ) { this.shareOptionsCloud.setVisibility(View.GONE); }
			if ( this.cutOptionsCloud != null ) { this.cutOptionsCloud.setVisibility(View.GONE); }
			if ( this.searchCloud != null ) { this.searchCloud.setVisibility(View.GONE); }
			if ( this.searchEditText != null ) { 
				this.inputMethodManager.hideSoftInputFromWindow(this.searchEditText.getApplicationWindowToken(), 0);
				this.activity.getOverlayData().cancelSearch();
			}
		}
	}
	
	/*
	 * Called when a thumb is clicked
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    // The tap position is the index into pages, so it opens that page directly.
	    this.openPage(position, false);
	}

}
