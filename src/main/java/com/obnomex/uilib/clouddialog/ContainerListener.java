package com.obnomex.uilib.clouddialog;

/**
 * Interface used by the NavigationViewContainer view in order to notify
 * the activities about the container state dynamics.
 *
 */
public interface ContainerListener {

	/**
	 * Called when the container content has changed
	 * @param container the container that changed
	 */
	public abstract void onContainerChanged(final NavigationViewContainer container);
}
