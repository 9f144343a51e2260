/*
 * Money helpers: a tolerance test for zero, two-decimal half-up rounding and two-decimal
 * formatting.
 */
package com.telvelix.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NumberUtil {
	/**
	 * Amounts within 0.0001 of zero count as zero, so a leftover such as 1e-12 from subtracting
	 * doubles is treated as 0.
	 */
	private static final double EPSILON = 0.0001;

	private static DecimalFormat amountFormat() {
		return new DecimalFormat("#,##0.00"); //$NON-NLS-1$
	}

	public static boolean isZero(double value) {
		return Math.abs(value) < EPSILON;
	}

	public static double roundToTwoDigit(double value) {
		// BigDecimal.valueOf works from the double's shortest decimal text, so 2.675 rounds half
		// up to 2.68.
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	public static double round(double value) {
		return roundToTwoDigit(value);
	}

	public static String formatAmount(double value) {
		return amountFormat().format(value);
	}

	/**
	 * Formats with two decimals keeping the sign, for example -12.50; empty for null.
	 */
	public static String formatNumberAcceptNegative(Double value) {
		if (value == null)
			return ""; //$NON-NLS-1$
		return amountFormat().format(value);
	}
}
