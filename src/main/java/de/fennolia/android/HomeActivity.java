package de.fennolia.android;

import android.os.Bundle;

public class HomeActivity extends NavigationActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.homeController = new HomeView(this); 
	}
	
	private HomeView homeController;
	
	@Override	
	protected void onResume() {
		super.onResume();
		// Pushes the home view only when the navigation stack is empty, so resuming keeps the
		// current screen.
		if (getNavigationController().getViewControllers().size() == 0){
			getNavigationController().pushController(this.homeController, false);
		}
	}
}
