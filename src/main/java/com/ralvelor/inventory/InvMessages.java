/*
 * Looks up text in the com.ralvelor.inventory.messages bundle; a missing key comes back marked, so
 * "save" gives "!save!".
 */
package com.ralvelor.inventory;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class InvMessages {
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.ralvelor.inventory.messages"); //$NON-NLS-1$

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
