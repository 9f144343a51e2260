package com.telvelix.util;

import java.util.Currency;
import java.util.Locale;

public class CurrencyUtil {

	/**
	 * The symbol of the default locale's currency; "$" when the locale names no country.
	 */
	public static String getCurrencySymbol() {
		try {
			// Currency.getInstance throws IllegalArgumentException for a locale with no country or
			// an unsupported one.
			return Currency.getInstance(Locale.getDefault()).getSymbol();
		} catch (IllegalArgumentException e) {
			return "$"; //$NON-NLS-1$
		}
	}

	public static String getCurrencySymbolWithBracket() {
		// For example "($)".
		return "(" + getCurrencySymbol() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
