package com.telvelix;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public class IconFactory {
	/**
	 * Keyed by path plus name. Missing resources are not cached, so each lookup of one searches
	 * again.
	 */
	private static final Map<String, ImageIcon> iconCache = new HashMap<>();

	/**
	 * Loads an icon from the class path, for example getIcon("/images/", "keyboard.png"); null
	 * when there is no such resource.
	 */
	public static ImageIcon getIcon(String path, String name) {
		// Joined as they are, so the path needs its trailing slash.
		String resource = path + name;
		ImageIcon icon = iconCache.get(resource);
		if (icon == null) {
			URL url = IconFactory.class.getResource(resource);
			if (url == null)
				return null;
			icon = new ImageIcon(url);
			iconCache.put(resource, icon);
		}
		return icon;
	}
}
