/*
 * Reads the settings file from the data folder on first use and caches it. put changes one key and
 * rewrites the whole file. getConfig and put are synchronized on the class, so a load and a write
 * don't interleave.
 */
package com.telvelix.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import com.telvelix.PosException;

/**
 * Application settings, kept in acmepos.properties in the data folder. The data folder is the
 * system property acmepos.data.dir, by default ~/.acmepos.
 */
public class AppConfig {
	private static final String CONFIG_FILE_NAME = "acmepos.properties"; //$NON-NLS-1$
	private static Properties config;

	public static File getDataFolder() {
		File folder = new File(System.getProperty("acmepos.data.dir", System.getProperty("user.home") + File.separator + ".acmepos")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Creates the folder and any missing parents so callers can write into it straight away.
		folder.mkdirs();
		return folder;
	}

	public static synchronized Properties getConfig() {
		if (config == null) {
			config = new Properties();
			File file = new File(getDataFolder(), CONFIG_FILE_NAME);
			// A missing file gives empty settings; a file that can't be read throws PosException.
			if (file.exists()) {
				try (InputStream in = new FileInputStream(file)) {
					config.load(in);
				} catch (IOException e) {
					throw new PosException("Could not read " + file, e); //$NON-NLS-1$
				}
			}
		}
		return config;
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		String value = getConfig().getProperty(key);
		// Example: " TRUE " trims to TRUE and parses as true; any other text is false.
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public static synchronized void put(String key, Object value) {
		getConfig().setProperty(key, String.valueOf(value));
		File file = new File(getDataFolder(), CONFIG_FILE_NAME);
		try (OutputStream out = new FileOutputStream(file)) {
			config.store(out, null);
		} catch (IOException e) {
			throw new PosException("Could not write " + file, e); //$NON-NLS-1$
		}
	}
}
