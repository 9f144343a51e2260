/*
 * Static logging helpers that get a Commons Logging log for the given class on each call and pass
 * the message on; the Throwable-only error uses the throwable's message as the text.
 */
package com.telvelix;

import org.apache.commons.logging.LogFactory;

public class PosLog {

	public static void debug(Class<?> clazz, String message) {
		LogFactory.getLog(clazz).debug(message);
	}

	public static void info(Class<?> clazz, String message) {
		LogFactory.getLog(clazz).info(message);
	}

	public static void error(Class<?> clazz, String message) {
		LogFactory.getLog(clazz).error(message);
	}

	public static void error(Class<?> clazz, Throwable t) {
		LogFactory.getLog(clazz).error(t.getMessage(), t);
	}

	public static void error(Class<?> clazz, String message, Throwable t) {
		LogFactory.getLog(clazz).error(message, t);
	}
}
