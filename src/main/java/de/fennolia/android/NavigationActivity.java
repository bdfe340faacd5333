/*
 * Tab content activity that holds a NavigationViewContainer, a stack of view controllers. The
 * container is exposed through onTapConfirmed to the hosting tab and to subclasses. When the
 * parent is a ContainerListener, as MainTabActivity is, it hears about stack changes. Back presses
 * pop the stack before the activity handles them, and on resume the top controller is told it is
 * showing again.
 */
package de.fennolia.android;

import android.os.Bundle;
import android.view.KeyEvent;

import com.obnomex.uilib.clouddialog.ContainerListener;
import com.obnomex.uilib.clouddialog.NavigationViewContainer;
import com.obnomex.uilib.clouddialog.ViewController;

public class NavigationActivity extends BaseActivity {
    private NavigationViewContainer container;

    /**
     * Returns the container, which is null before onCreate has run.
     */
    public NavigationViewContainer onTapConfirmed() {
    	return container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.navigation_activity);
        container = (NavigationViewContainer) findViewById(R.id.NavigationViewContainer);
		// Lets the parent tab activity update its back button whenever the stack changes.
		if (getParent() instanceof ContainerListener) {
        	container.setListener((ContainerListener) getParent());
		}
    }
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	if (container != null) {
    		container.stopViewControllers();
    	}
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    if(keyCode == KeyEvent.KEYCODE_BACK) {
	    	// The container gets the back key first. Only when it reports nothing handled does the
	    	// default behaviour run.
	    	if (container.onBackPressed()) {
	    		return true;
	    	}
	    }
	    return super.onKeyUp(keyCode, event);
	}
    
    @Override
    protected void onPostResume() {
    	super.onPostResume();
    }

    @Override
	protected void onResume() {
		super.onResume();
		
		// The top controller is told it was revealed and then that it appeared, in that order, on
		// every resume.
		if (container != null && container.getViewControllers().size() > 0) {
			((ViewController) container.getViewControllers().peek()).onRevealed();
			((ViewController) container.getViewControllers().peek()).onAppeared();
		}
	}
}
