/*
 * Maps currency symbols to three-letter codes and splits strings such as "12,50 €" into amount,
 * symbol and code.
 */
package com.obnomex.util;

public class CurrencyUtils {

	/**
	 * Each row is a code followed by its symbols; the code itself also matches its row.
	 */
	private static final String[][] CURRENCY_SYMBOLS = {
		{"BGN", "Lv", "лв."},
		{"CHF"},
		{"CZK", "Kč", "Кч"},
		{"DKK", "Dkr", "kr"},
		{"EUR", "€"},
		{"GBP", "£", "GB£", "£UK"},
		{"HUF", "Ft"},
		{"NOK", "kr", "NKr"},
		{"PLN", "zł", "zl", "зл"},
		{"RON", "L"},
		{"RUB", "руб.", "Руб.", "рас. руб."},
		{"SEK", "kr"},
		{"USD", "$US", "US$", "$"},
	};
	
	public static String normalizeCurrencyCode(final String symbol) {
		String ret = "---";
		for (int i = 0; i < CURRENCY_SYMBOLS.length; i++) {
			for (int j = 0; j < CURRENCY_SYMBOLS[i].length; j++) {
				// The first match in table order wins, so "kr" gives DKK before NOK or SEK; a null
				// symbol matches nothing and yields "---".
				if (CURRENCY_SYMBOLS[i][j].equals(symbol)) {
					return CURRENCY_SYMBOLS[i][0];
				}
			}
		}
		
		
		return ret;
	}
	
	public static CurrencyAmount parseCurrency(final String amount) {
		CurrencyAmount ret = null;
		
		try {
			// Example: "12,50 €" splits into ["12,50", "€"], giving 12.5, "€" and "EUR"; a null or
			// unparsable amount makes the method return null.
			final String[] parts = amount.split("\\s");
			ret = new CurrencyAmount();
			ret.amount = Double.parseDouble(parts[0].replace(',', '.'));
			ret.symbol = parts[parts.length - 1];
			ret.code = normalizeCurrencyCode(ret.symbol);
		} catch (Throwable t) {
			ret = null;
		}
		
		return ret;
	}
	
}
