/*
 * Navigation screen that puts one HomeView on its controller stack, only when the stack is empty
 * on resume, so returning to the screen keeps the existing stack.
 */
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
		if (onTapConfirmed().getViewControllers().size() == 0){
			onTapConfirmed().pushViewController(this.homeController, false);
		}
	}
}
