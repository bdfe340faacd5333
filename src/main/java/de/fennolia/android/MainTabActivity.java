/*
 * Hosts the Home, Pinnwand and Kiosk tabs, each running its own activity, and owns the shared top
 * bar and the loading dialog. Startup work arrives through onInitResult, which shows pending
 * in-app messages or the tutorial and starts push, rating and tracking. On the first run it may
 * also start a chain of InfoLoadTask lookups, one per probe subscription, and onInfoLoaded answers
 * each one. The loading dialog stays up while that chain runs, because pendingProbeAbos is the
 * shared state that hideLoadingDialog and onInitResult both check. Article and collection requests
 * are routed to the navigation stack of the Home tab.
 */
package de.fennolia.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.obnomex.p4p.App;
import com.obnomex.p4p.InfoCallback;
import com.obnomex.p4p.InfoLoadTask;
import com.obnomex.p4p.InitListener;
import com.obnomex.p4p.InitResult;
import com.obnomex.p4p.Response;
import com.obnomex.p4p.UpdateInfo;
import com.obnomex.p4p.subscription.Product;
import com.obnomex.p4p.subscription.ProductGroup;
import com.obnomex.p4p.subscription.SubscriptionType;
import com.obnomex.p4p.subscription.TutorialManager;
import com.obnomex.pushlib.PushService;
import com.obnomex.uilib.clouddialog.ContainerListener;
import com.obnomex.uilib.clouddialog.NavigationViewContainer;
import com.obnomex.uilib.InAppMessageDialog;
import com.obnomex.uilib.RatePrompter;
import com.obnomex.util.gui.GuiCallback;

import de.fennolia.android.model.Article;
import de.fennolia.android.model.NewAbosConfig;
import de.fennolia.android.model.NewsChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Tab index 0 is Home, so openArticle and openCollection switch to it before pushing a view
 * controller onto the current tab's stack.
 */
public class MainTabActivity extends TabActivity implements InfoCallback, InitListener, ContainerListener, GuiCallback {
    TabHost tabHost;
    RadioButton homeButton;
    RadioButton pinnwandButton;
    RadioButton kioskButton;
    private ImageButton backButton;
    private ImageButton logoButton;
    private ImageButton menuButton;
    private CharSequence loadingText;
    private ProgressDialog progressDialog;
    private boolean coldStart;

    private View.OnClickListener topBarClickListener = new MainTabNavigationClickListener(this);
    private View.OnClickListener backClickListener = new MainTabPopClickListener(this);
    private View.OnClickListener logoClickListener = new MainTabLogoClickListener(this);
    private View.OnClickListener menuClickListener = new MainTabMenuClickListener(this);
    private TabHost.OnTabChangeListener tabChangeListener = new MainTabChangeListener(this);
    /**
     * Probe products still waiting for an InfoLoadTask result, keyed by product id and mapped to
     * their group. Only one lookup runs at a time, and the map empties as results come in.
     */
    private HashMap<String, ProductGroup> pendingProbeAbos = new HashMap<String, ProductGroup>();
    /**
     * Set when any lookup in the current chain reports the probe as selected. It is reset before
     * each new chain and decides whether the confirmation dialog appears at the end.
     */
    private boolean probeAboRedeemed = false;

    /**
     * Shows the back button only when the current tab's container holds more than one view
     * controller, that is, when there is something to pop. If the current tab is not a
     * NavigationActivity, the visibility is left as it was.
     */
    public void updateBackButtonVisibility() {
		if (getLocalActivityManager().getCurrentActivity() instanceof NavigationActivity) {
			if (((NavigationActivity) getLocalActivityManager().getCurrentActivity()).onTapConfirmed().getViewControllers().size() > 1) {
				backButton.setVisibility(View.VISIBLE);
			} else {
				backButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onInfoLoaded(Response<UpdateInfo> response) {
		// A failed or empty response clears the whole chain (else branch below) without setting
		// probeAboChecked, so the check runs again on the next init.
		if (response.success && response.data != null) {
			ProductGroup group = null;
			// The group is taken out by the name of the loaded info, which shrinks the map. For
			// example, two pending entries leave one after the first answer and none after the
			// second.
			if (pendingProbeAbos.containsKey(response.data.name)) {
				group = pendingProbeAbos.remove(response.data.name);
			}
			if (response.data.selected) {
				probeAboRedeemed = true;
				try {
					// The group is looked up by the id that the response carries in its size
					// field, and its latest document is passed on. Any exception is printed and
					// the chain carries on.
					App.getInstance().probeAbo(App.getInstance().getInitState().getPdfPlaces().getGroupById(response.data.size).getLatestDocument(), response.data, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The last answer ends the chain. The dialog appears only if a probe was redeemed, and
			// probeAboChecked is stored either way, so the check does not repeat.
			if(pendingProbeAbos.size() == 0){
				if(probeAboRedeemed){
					// Uses 30 days unless the group removed by this last answer is known. In that
					// case its probe days apply, so with 14 probe days the message gets 14 in both
					// of its format slots.
					int days = 30;
					if(group != null){
						days = group.getProperties().getProbeDays();
					}
					
					if(!isFinishing()){
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						
						builder.setMessage(String.format(getString(R.string.ProbeAboRedeemedMessage), days, days));
						builder.setTitle(R.string.ProbeAboRedeemedTitle);
						builder.setPositiveButton(R.string.OK, new MainTabEmptyClickListener(this));
						
						AlertDialog dialog = builder.create();
						// isFinishing is checked again right before show, because the activity may
						// start finishing while the dialog is being built.
						if(!isFinishing()){
							dialog.show();
						}
					}
				}				
				SharedPreferences.Editor edit = ABApp.getAppInstance().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
				edit.putBoolean("probeAboChecked", true);
				edit.commit();
			}else{				
				// Starts the lookup for just one remaining entry. The break means the next one is
				// started from the next onInfoLoaded call, and which entry comes first depends on
				// HashMap iteration order.
				for (Map.Entry<String, ProductGroup> entry : pendingProbeAbos.entrySet()) {
				    new InfoLoadTask(entry.getValue(), this, this).execute(entry.getKey());
				    break;
				}
			}
		} else {
			pendingProbeAbos.clear();
		}
	}

	@Override
	public void onInitResult(InitResult initResult) {
		// check if in-app messages or the tutorial have to be shown
		TutorialManager manager = initResult.getMainData().getTutorialManager();
		// Each message is read and its shown-flag cleared before the dialog appears, so the same
		// message is not offered again on a later init.
		if (manager != null) {
			String normalInfo = null;
			if (manager.isNormalShown()) {
				normalInfo = manager.getNormalMessage();
				manager.clearNormalShown();
			}
			
			String updateInfo = null;
			if (manager.isUpdateShown()) {
				updateInfo = manager.getUpdateMessage();
				manager.clearUpdateShown();
			}
			
			String eolInfo = null;
			if (manager.isEolShown()) {
				eolInfo = manager.getEolMessage();
				manager.clearEolShown();
			}
			
			// In-app messages take priority. The tutorial opens only when no message is pending
			// and a tutorial URL exists.
			if (updateInfo != null || normalInfo != null || eolInfo != null) {
				InAppMessageDialog dialog = new InAppMessageDialog(this, normalInfo, updateInfo, eolInfo, R.layout.in_app_message_dialog);
				dialog.setOnDismissListener(new MainTabDismissListener(this, manager));
				if(!isFinishing()){
					dialog.show();
				}				
			} else if (manager.isTutorialShown() && manager.getTutorialUrl() != null) {
				Intent intent = new Intent(this, TutorialActiviy.class);
				if(!isFinishing()){
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in, R.anim.hold);
				}
			}
		}
		
		// register for push notifications
		PushService.register(this);
		
		// promt for rating
		if (initResult.getMainData().getRatePopup()) {
			// 864000000 ms is 10 × 24 × 60 × 60 × 1000, i.e. 10 days.
			RatePrompter.initWithDefaults(this, 5, 864000000L); // 10 days
		}
		
		// start tracking
		de.tracking.session.SessionTracker.startSession();
		
		// check if we have active probe abos to check
		SharedPreferences prefs = ABApp.getAppInstance().getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// The probe check runs only until probeAboChecked is stored. With new subscriptions
		// enabled it is marked done at once and no lookups start.
		if (!prefs.getBoolean("probeAboChecked", false)) {
			if(!NewAbosConfig.isNewAbosEnabled()){
				for (ProductGroup group : initResult.getPdfPlaces().getGroups()) {
					for (Product product : group.getProducts()) {
						// The inner break keeps at most one available PROBE_ABO product per group.
						if (product.isAvailable() && product.getType() == SubscriptionType.PROBE_ABO) {
							pendingProbeAbos.put(product.getProductId(), group);
							break;
						}
					}
				}
						
				probeAboRedeemed = false;
				// When lookups start, the method returns before dismissLoading, so the loading
				// dialog stays up during the chain. hideLoadingDialog also refuses to close it
				// while entries are pending.
				if (pendingProbeAbos.size() > 0) {
					for (Map.Entry<String, ProductGroup> entry : pendingProbeAbos.entrySet()) {
						new InfoLoadTask(entry.getValue(), this, this).execute(entry.getKey());
						break;
					}
					return;
				}
			}else{
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("probeAboChecked", true);
				edit.commit();
			}
		}
		dismissLoading();
	}
	
	@Override
    public void onContainerChanged(NavigationViewContainer container) {
    	updateBackButtonVisibility();
    }
    
    /**
     * Returns false when the Home tab's activity is not a NavigationActivity. In that case nothing
     * is pushed, but the tab switch has already happened.
     */
    protected boolean openArticle(Article article) {
		if (tabHost.getCurrentTab() != 0) {
			tabHost.setCurrentTab(0);
		}
		if (getLocalActivityManager().getCurrentActivity() instanceof NavigationActivity) {
			NavigationActivity activity = (NavigationActivity) getLocalActivityManager().getCurrentActivity();
	    	ArticleView controller = new ArticleView(activity, article);
	    	activity.onTapConfirmed().pushViewController(controller, true);
	    	return true;
		}
		return false;
    }
    
    protected boolean openCollection(NewsChannel channel) {
		if (tabHost.getCurrentTab() != 0) {
			tabHost.setCurrentTab(0);
		}
		if (getLocalActivityManager().getCurrentActivity() instanceof NavigationActivity) {
			NavigationActivity activity = (NavigationActivity) getLocalActivityManager().getCurrentActivity();
	    	ChannelDialog controller = new ChannelDialog(activity, channel);
	    	activity.onTapConfirmed().pushViewController(controller, true);
	    	return true;
		}
		return false;
    }
    
    /**
     * Closes the dialog whatever the probe state is, unlike hideLoadingDialog, which waits until
     * pendingProbeAbos is empty.
     */
    protected void dismissLoading() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
    }
    
    protected void showLoading() {
		// Does nothing until onCreate has set loadingText and created the dialog.
		if (progressDialog != null && loadingText != null) {
			progressDialog.setMessage(loadingText);
    		if(!isFinishing()){
    			progressDialog.show();
    		}
		}
    }
    
	@Override
	public void hideLoadingDialog() {
		if (progressDialog != null && progressDialog.isShowing() && pendingProbeAbos.size() == 0) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void showLoadingDialog() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the first onResume after creation report a cold start. onResume clears the flag,
        // so later resumes count as warm.
        coldStart = true;
        
        ABApp.getAppInstance().setMainTab(this);
        
        loadingText = getResources().getText(R.string.app_loading);
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        // Touching outside does not cancel the dialog. Cancelling with back goes to
        // MainTabCancelListener.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new MainTabCancelListener(this));
       
        setContentView(R.layout.main_activity);
        
        tabHost = (TabHost)findViewById(android.R.id.tabhost);
        backButton = (ImageButton)findViewById(R.id.topBar_BackButton);
        homeButton = (RadioButton)findViewById(R.id.topBar_HomeButton);
        pinnwandButton = (RadioButton)findViewById(R.id.topBar_PinnwandButton);
        kioskButton = (RadioButton)findViewById(R.id.topBar_KioskButton);
        logoButton = (ImageButton)findViewById(R.id.topBar_LogoButton);
        menuButton = (ImageButton)findViewById(R.id.topBar_MenuButton);

        tabHost.setOnTabChangedListener(tabChangeListener);
        homeButton.setOnClickListener(topBarClickListener);
        pinnwandButton.setOnClickListener(topBarClickListener);
        kioskButton.setOnClickListener(topBarClickListener);
        logoButton.setOnClickListener(logoClickListener);
        menuButton.setOnClickListener(menuClickListener);
        backButton.setOnClickListener(backClickListener);

        TabHost.TabSpec spec1 = tabHost.newTabSpec("tid1");
    	TabHost.TabSpec spec2 = tabHost.newTabSpec("tid2");
    	// The Kiosk spec is named spec4 with tag tid3. The order of the addTab calls below fixes
    	// the indexes Home=0, Pinnwand=1, Kiosk=2.
    	TabHost.TabSpec spec4 = tabHost.newTabSpec("tid3");

    	spec1.setIndicator("Home").setContent(new Intent(this, HomeActivity.class));
    	spec2.setIndicator("Pinnwand").setContent(new Intent(this, PinnwandActivity.class));
    	spec4.setIndicator("Kiosk").setContent(new Intent(this, KioskActivity.class));
    	    	    	    	
    	tabHost.addTab(spec1);
    	tabHost.addTab(spec2);
    	tabHost.addTab(spec4);
    }

	@Override
	protected void onStart() {
		super.onStart();

        de.tracking.session.SessionTracker.initSession(this, AppConfig.AnalyticsConfig.trackingId, false);
	}

	@Override
    public void onDestroy() {
    	// The dialog is dismissed before the activity is torn down, so its window does not outlive
    	// this activity.
    	dismissLoading();
    	super.onDestroy();
    	
        GCMIntentService.forgetActivity(this);
    }
    
    @Override
    public void onPause() {
		super.onPause();
		
    	GCMIntentService.markInactive(this);
    }
	
	@Override
	public void onResume() {		
		super.onResume();
		
		// When setInitListener returns true, the loading dialog is shown until onInitResult
		// arrives. Otherwise it is dismissed straight away.
		if (ABApp.getAppInstance().setInitListener(this)) {
			showLoading();
		} else {
			dismissLoading();
		}
		
		if (ABApp.getAppInstance().getNewsFeed() != null) {
			ABApp.getAppInstance().getNewsFeed().refreshChannels();
		}

        GCMIntentService.markActive(this);

        // cancel notification
        PushService.cancelNotification(this);

		// track
        if (coldStart) {
        	ABApp.getAppInstance().getPurchaseStore().trackEvent("start_app", "cold", null, 0);
        } else {
        	ABApp.getAppInstance().getPurchaseStore().trackEvent("start_app", "warm", null, 0);
        }
        coldStart = false;
	    
		RatePrompter.onAppResumed(this);
	}
}
