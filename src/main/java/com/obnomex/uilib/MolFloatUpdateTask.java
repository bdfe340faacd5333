/*
 * Holds a scale value and, when run, hands it to the owner's controller onFloatUpdate, catching
 * and dropping any Throwable the callback throws.
 */
package com.obnomex.uilib;

class MolFloatUpdateTask implements Runnable {
	
	final MOLQueCoverFlow owner;
	
	private float scale;
	
	public MolFloatUpdateTask(MOLQueCoverFlow owner, float scale) {
	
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
