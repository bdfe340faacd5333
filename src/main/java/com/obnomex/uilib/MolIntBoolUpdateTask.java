/*
 * Captures an index and a smooth flag when built and, when run, passes both to the owner's
 * controller onIntBoolUpdate; any Throwable from that callback is caught and dropped.
 */
package com.obnomex.uilib;

class MolIntBoolUpdateTask implements Runnable {
	
	final MOLQueCoverFlow owner;
	
	private int index;
	private boolean smooth;
	
	public MolIntBoolUpdateTask(MOLQueCoverFlow owner, int index, boolean smooth) {
			
			this.owner= owner;
			this.index = index;
			this.smooth = smooth;
	}
	
	@Override public void run() {
		
		try {
			
			owner.controller.onIntBoolUpdate(index, smooth);
		}
		catch(Throwable err) {
			
		}
	}
}
