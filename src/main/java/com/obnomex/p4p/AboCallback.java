/*
 * Callback that receives an abo check result as a boxed Boolean.
 */
package com.obnomex.p4p;

public interface AboCallback {
	void onAboChecked(Boolean active);
}
