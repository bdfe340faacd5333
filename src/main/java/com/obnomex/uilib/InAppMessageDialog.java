/*
 * Shows up to three HTML texts (hello, update and eol), each in its own WebView with a radio
 * button. The checked-change listeners keep one pane visible at a time. The constructor inflates
 * the layout, wires the listeners and link handlers, loads each non-null text, checks the first
 * text present and styles the buttons by how many texts there are. refresh works apart from the
 * tabs: it renders currentMessage from messages, either in the hello WebView or as plain text, and
 * reports the message as shown.
 */
package com.obnomex.uilib;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obnomex.p4p.InappBrowserActivity;
import com.obnomex.p4p.inappmsg.InAppMessages;
import com.obnomex.p4p.inappmsg.InappMessage;
import com.obnomex.resources.ColorIds;
import com.obnomex.resources.DrawableIds;
import com.obnomex.resources.LayoutIds;
import com.obnomex.resources.StyleIds;
import com.obnomex.resources.ViewIds;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class InAppMessageDialog extends Dialog {
	/**
	 * One per instance. The constructor points holder.dialog at this dialog.
	 */
	private final ExtraUrlHandler holder = new ExtraUrlHandler() ;
    private static final String TAG = InAppMessageDialog.class.getSimpleName();
    
    ImageButton prevButton, nextButton;
    /**
     * Package-private so the checked-change listeners can switch which pane is visible.
     */
    WebView helloWebView, updateWebView, eolWebView;
    
    /**
     * Read by refresh. currentIndex is zero-based into messages, so index 0 of 4 messages shows "1
     * / 4".
     */
    List<InappMessage> messages = null;
    InappMessage currentMessage = null;
    int currentIndex;
    
    private TextView pageCounter;
    
    
    /**
     * Each listener holds this dialog, so it can reach the package-private WebView fields.
     */
    private View.OnClickListener closeListener = new DismissClickListener(this);
    private CompoundButton.OnCheckedChangeListener helloCheckedListener = new HelloCheckedListener(this);
    private CompoundButton.OnCheckedChangeListener updateCheckedListener = new UpdateCheckedListener(this);
    private CompoundButton.OnCheckedChangeListener eolCheckedListener = new EolCheckedListener(this);
    private final View.OnClickListener navigationListener = new NavigationClickListener(this);
    
    private View topLayout;
    private View toolbarLayout;
    private TextView messageText;
    private View closeButton;
    private RadioButton helloButton;
    private RadioButton updateButton;
    private RadioButton eolButton;
    
    
    
    public InAppMessageDialog(Context context, String hellomessageText,
    		String updateText, String eolMessage, int layoutResId) {
        // Views exist only after setContentView, so every findViewById below depends on this call
        // coming first. The layout must define every id looked up here.
        super(context, StyleIds.WebViewDialogTheme);        
        setContentView(layoutResId);
        holder.dialog = this;
        topLayout = findViewById(ViewIds.HelloMessageDialog_TopLayout);
        toolbarLayout = findViewById(ViewIds.InAppMsgToolbarLayout);
        // Starts on the tabbed view with the message toolbar hidden; in_app_message_dialog2 later
        // removes the toolbar entirely.
        topLayout.setVisibility(View.VISIBLE);
        toolbarLayout.setVisibility(View.INVISIBLE);
        
        messageText = (TextView) findViewById(ViewIds.inAppMsgTxt);
        messageText.setVisibility(View.GONE);
        prevButton = (ImageButton) findViewById(ViewIds.InAppMsgToolbarBtnLeft);
        nextButton = (ImageButton) findViewById(ViewIds.InAppMsgToolbarBtnRight);
        pageCounter = (TextView) findViewById(ViewIds.InAppMsgToolbarCountTxt);
        closeButton = findViewById(ViewIds.HelloMessageDialog_CloseButton);
        closeButton.setOnClickListener(closeListener);
        helloButton = (RadioButton) findViewById(ViewIds.HelloMessageDialog_HelloButton);
        helloButton.setOnCheckedChangeListener(helloCheckedListener);
        updateButton = (RadioButton) findViewById(ViewIds.HelloMessageDialog_UpdateButton);
        updateButton.setOnCheckedChangeListener(updateCheckedListener);        
        eolButton = (RadioButton) findViewById(ViewIds.HelloMessageDialog_EOLButton);
        eolButton.setOnCheckedChangeListener(eolCheckedListener);
        
        
        helloWebView = (WebView) findViewById(ViewIds.HelloMessageDialog_HelloWebView);
        helloWebView.setVisibility(View.INVISIBLE);
        // Each WebView gets InappBrowserActivity's link handler, with the shared holder registered
        // as its extra URL handler.
        InappBrowserActivity.setupLinkHandler(helloWebView, null, true).setExtraUrlHandler(holder);
        updateWebView = (WebView) findViewById(ViewIds.HelloMessageDialog_UpdateWebView);
        updateWebView.setVisibility(View.INVISIBLE);
        InappBrowserActivity.setupLinkHandler(updateWebView, null, true).setExtraUrlHandler(holder);
        eolWebView = (WebView) findViewById(ViewIds.HelloMessageDialog_EOLWebView);
        InappBrowserActivity.setupLinkHandler(eolWebView, null, true).setExtraUrlHandler(holder);
        eolWebView.setVisibility(View.INVISIBLE);
        
        // setLayerType exists only from API 11, so the software layers are forced only on those
        // versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	helloWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        	updateWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        	eolWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        
        // The initial tab is the first non-null text in the order hello, update, eol, and a null
        // text disables its button. Checking fires the listener registered above, which hides the
        // other panes. Example: hello null with update and eol set checks update.
        if(hellomessageText == null)
        	helloButton.setEnabled(false);
        else {
        	helloButton.setChecked(true);
        	helloWebView.setVisibility(View.VISIBLE);
        }
        
        if(updateText == null)
        	updateButton.setEnabled(false);
        else if(hellomessageText == null) {
        	updateButton.setChecked(true);
        	updateWebView.setVisibility(View.VISIBLE);
        }
        
        if(eolMessage == null)
        	eolButton.setEnabled(false);
        else if(hellomessageText == null && updateText == null) {
        	eolButton.setChecked(true);
        	eolWebView.setVisibility(View.VISIBLE);
        }
        
        // Collects the buttons of the present texts in display order; its size (0 to 3) drives the
        // styling below.
        List<RadioButton> buttonList = new ArrayList<RadioButton>(5);
        
        if(hellomessageText == null)
        	helloButton.setVisibility(View.GONE);
        else {        	
        	try {
				// Base64 lets loadData take the UTF-8 bytes unchanged, where plain data would have
				// '%' and '#' treated specially. UTF-8 is a standard charset on every JVM, so this
				// catch is not expected to run.
				String encoded = Base64.encodeToString(hellomessageText.getBytes("UTF-8"), Base64.DEFAULT);
				helloWebView.loadData(encoded, "text/html; charset=utf-8", "base64");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
            buttonList.add(helloButton);
        }
        
        if(updateText == null)
        	updateButton.setVisibility(View.GONE);
        else  {
        	try {
				String encoded = Base64.encodeToString(updateText.getBytes("UTF-8"), Base64.DEFAULT);
				updateWebView.loadData(encoded, "text/html; charset=utf-8", "base64");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
            buttonList.add(updateButton);
        }
        
        if(eolMessage == null)
        	eolButton.setVisibility(View.GONE);
        else {
        	try {
				String encoded = Base64.encodeToString(eolMessage.getBytes("UTF-8"), Base64.DEFAULT);
				eolWebView.loadData(encoded, "text/html; charset=utf-8", "base64");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
            buttonList.add(eolButton);
        }
        
        // The second layout drops the toolbar and draws the panes transparently. A lone button is
        // made INVISIBLE rather than GONE, so it keeps its space.
        if(layoutResId == LayoutIds.in_app_message_dialog2) {
        	toolbarLayout.setVisibility(View.GONE);
        	
        	if(buttonList.size() == 1) {
        		RadioButton b = buttonList.get(0);
        		b.setVisibility(View.INVISIBLE);
        	}
        	
        	helloWebView.setBackgroundColor(getContext().getResources().getColor(ColorIds.transparent));
        	updateWebView.setBackgroundColor(getContext().getResources().getColor(ColorIds.transparent));
        	eolWebView.setBackgroundColor(getContext().getResources().getColor(ColorIds.transparent));
        }
        else {
        	helloWebView.setBackgroundColor(getContext().getResources().getColor(ColorIds.white));
        	updateWebView.setBackgroundColor(getContext().getResources().getColor(ColorIds.white));
        	eolWebView.setBackgroundColor(getContext().getResources().getColor(ColorIds.white));
            // Other layouts use white panes and segment drawables by count: 2 buttons get left and
            // right, and 3 get left, center and right. Example: hello null, update and eol set
            // puts update on the left and eol on the right. 0 buttons matches no case, so nothing
            // is styled.
            switch(buttonList.size()) {
	        	case 1:	
	        		buttonList.get(0).setVisibility(View.INVISIBLE);
	        		break;
	        		
	        	case 2:
	                buttonList.get(0).setBackgroundResource(DrawableIds.hellomessage_button_background_left);
	                buttonList.get(1).setBackgroundResource(DrawableIds.hellomessage_button_background_right);	                
	                break;
	        	case 3:
	                buttonList.get(0).setBackgroundResource(DrawableIds.hellomessage_button_background_left);
	                buttonList.get(1).setBackgroundResource(DrawableIds.hellomessage_button_background_center);
	                buttonList.get(2).setBackgroundResource(DrawableIds.hellomessage_button_background_right);
	                break;
            }
        	
        }
    }
    
    /**
     * True only when messages is set and i lies inside it: for 3 messages, 0 to 2 pass and -1 or 3
     * fail.
     */
    final boolean isValidIndex(int i) {
        return messages != null && i >= 0 && i < messages.size();
    }
    
    /**
     * Does nothing until currentMessage is set. Because messages.size() is read without a check,
     * messages must be assigned before currentMessage.
     */
    final void refresh() {
        if ( currentMessage == null ){
            return;
        }

        // The counter is updated only for more than one message, so a single message leaves the
        // layout's own text in place.
        if (messages.size() > 1){
            pageCounter.setText(((currentIndex + 1) + " / " + messages.size()));
        }

        // Type "HTML" shows the hello WebView over the text view and loads the message URL,
        // falling back to the text when the URL is null. Any other type puts the text in
        // messageText.
        if(currentMessage.getType().equals("HTML")) {
            messageText.setVisibility(View.INVISIBLE);
            helloWebView.setVisibility(View.VISIBLE);
        	
        	try {
        		String uri = currentMessage.getUrl();
        		if ( uri == null ) uri = currentMessage.getText();
        		helloWebView.loadUrl(uri);        		
        		// Any exception is swallowed. markShown runs only if the load above it did not
        		// throw.
        		InAppMessages.getInstance().markShown(null,currentMessage);
        	} catch(Exception e) {}
        }
        else {
    		try {
    			messageText.setVisibility(View.VISIBLE);
    			helloWebView.setVisibility(View.INVISIBLE);
    			messageText.setText(currentMessage.getText());
    			InAppMessages.getInstance().markShown(null,currentMessage);
    		}
    		catch (Exception e) {}
        }
    }
}
