package com.telvelix.model.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * For example "Jan 05, 2024 03:07:09 PM".
	 */
	public static String formatFullDateAndTimeAsString(Date date) {
		// A new format is made on each call, as SimpleDateFormat is not thread-safe. "hh" is a
		// 12-hour clock shown with the AM/PM marker.
		return new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a").format(date); //$NON-NLS-1$
	}
}
