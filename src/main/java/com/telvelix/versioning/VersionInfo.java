/*
 * Holds the application name and version as constants; getNumericVersion parses its string on each
 * call, so it must stay an integer literal.
 */
package com.telvelix.versioning;

public class VersionInfo {
	private static final String appName = "AcmePOS"; //$NON-NLS-1$
	private static final String version = "1.4.24"; //$NON-NLS-1$
	private static final String numericVersion = "1456"; //$NON-NLS-1$

	public static String getAppName() {
		return appName;
	}

	public static String getVersion() {
		return version;
	}

	public static int getNumericVersion() {
		return Integer.parseInt(numericVersion);
	}
}
