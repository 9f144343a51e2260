package com.telvelix.util;

import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.apache.commons.lang.StringUtils;

import com.telvelix.PosException;
import com.telvelix.config.AppConfig;
import com.telvelix.main.Application;

public class POSUtil {

	public static boolean isBlankOrNull(String str) {
		// Whitespace-only text counts as blank too.
		return StringUtils.isBlank(str);
	}

	/**
	 * Whether items may be created here rather than only synced from the cloud (setting
	 * allow.local.item, true when unset).
	 */
	public static boolean isAllowLocalItem() {
		// When the setting is missing, the default true applies.
		return AppConfig.getBoolean("allow.local.item", true); //$NON-NLS-1$
	}

	/**
	 * The window that has the keyboard focus, else the first showing frame.
	 */
	public static Window getFocusedWindow() {
		Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
		if (window != null)
			return window;
		for (Frame frame : Frame.getFrames()) {
			if (frame.isShowing())
				return frame;
		}
		// Null when no window shows; the dialogs here pass this on as their owner.
		return null;
	}

	public static JFrame getBackOfficeWindow() {
		return Application.getInstance().getBackOfficeWindow();
	}

	/**
	 * The ids of the given objects of the given class; null (no filter) when the list is null.
	 */
	public static List<String> getStringIds(List<?> objects, Class<?> clazz) {
		return getIds(objects, clazz);
	}

	public static List<Integer> getIntegerIds(List<?> objects, Class<?> clazz) {
		return getIds(objects, clazz);
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> getIds(List<?> objects, Class<?> clazz) {
		if (objects == null)
			return null;
		try {
			// getMethod finds public methods only, inherited ones included; a class without one
			// gives the PosException below.
			Method getId = clazz.getMethod("getId"); //$NON-NLS-1$
			List<T> ids = new ArrayList<>();
			for (Object object : objects) {
				// An object that is not of clazz makes invoke throw IllegalArgumentException,
				// which is not caught here. An empty list gives an empty list.
				ids.add((T) getId.invoke(object));
			}
			return ids;
		} catch (ReflectiveOperationException e) {
			throw new PosException(clazz.getSimpleName() + " has no readable id", e); //$NON-NLS-1$
		}
	}
}
