/*
 * Holds a scale value and, when run, hands it to the owner's controller onFloatUpdate, catching
 * and dropping any Throwable the callback throws.
 */
package com.obnomex.uilib;

class QueFloatUpdateTask implements Runnable {
	
	final QueCoverFlow owner;
	
	private float scale;
	
	public QueFloatUpdateTask(QueCoverFlow owner, float scale) {
	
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
