/*
 * Holds a scale value and, when run, hands it to the owner's controller onFloatUpdate, catching
 * and dropping any Throwable the callback throws.
 */
package com.obnomex.uilib;

class BzvFloatUpdateTask implements Runnable {
	
	final BZVQueCoverFlow owner;
	
	private float scale;
	
	public BzvFloatUpdateTask(BZVQueCoverFlow owner, float scale) {
	
		this.owner= owner;
		this.scale = scale;
	}
	
	@Override public void run() {
		
		try {
			
			owner.controller.onFloatUpdate(scale);
		}
		catch(Throwable err) {
			
		}
	}
}
