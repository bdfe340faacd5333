/*
 * Parse result holder; symbol starts null while code starts as "---".
 */
package com.obnomex.util;

public class CurrencyAmount {
	
	public double amount = 0;
	public String symbol, code = "---";
	
}
