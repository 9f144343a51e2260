/*
 * Converts between Date and Salesforce timestamp strings, trying several patterns when parsing and
 * returning null on empty input or when none fits.
 */
package com.ixbedex.salesforce.sync;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

public class SFDateUtil {
	private static final SimpleDateFormat salesForceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
	private static final SimpleDateFormat salesForceFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	private static final SimpleDateFormat salesForceFormat3 = new SimpleDateFormat("yyyy-MM-dd");
	
	public static String formatDateAsSFFormat(Date date) {
		TimeZone timeZone = TimeZone.getTimeZone("GMT");
		// A fresh instance set to GMT, so the offset prints as Z; the shared fields keep the
		// default zone.
		SimpleDateFormat salesForceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		salesForceFormat.setTimeZone(timeZone);
		
		String dateString = salesForceFormat.format(date);
		return dateString;
	}

	/**
	 * Tries an offset with a colon, such as +05:30 or Z, then one without, such as +0530.
	 */
	public static Date parseBySFDate(String date) throws Exception {
		try {
			if (StringUtils.isEmpty(date))
				return null;
			return salesForceFormat.parse(date);
		} catch (Exception exception) {
			try {
				return salesForceFormat2.parse(date);
			} catch (Exception ex) {
			}
		}
		return null;
	}

	/**
	 * The date-only pattern goes first; since parse needs only a leading match, a full timestamp
	 * also succeeds there and loses its time.
	 */
	public static Date parseBySFFormat3Date(String date) throws Exception {
		try {
			if (StringUtils.isEmpty(date))
				return null;
			return salesForceFormat3.parse(date);
		} catch (Exception exception) {
			try {
				return salesForceFormat.parse(date);
			} catch (Exception ex) {
				try {
					return salesForceFormat2.parse(date);
				} catch (Exception exc) {
				}
			}
		}
		return null;
	}
}
