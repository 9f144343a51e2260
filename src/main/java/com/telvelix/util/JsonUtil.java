/*
 * Reads javax.json values leniently. Numbers are read directly, any other value is read through
 * its text, and blank text gives 0. getBoolean takes JSON true or any string that
 * Boolean.parseBoolean reads as true, so "TRUE" counts but the number 1 does not.
 */
package com.telvelix.util;

import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonString;
import javax.json.JsonValue;

/**
 * Readers over javax.json values; a missing value or JSON null gives null, 0 or false.
 */
public class JsonUtil {

	public static String getStringValue(JsonValue value) {
		if (value == null || value.getValueType() == JsonValue.ValueType.NULL)
			return null;
		if (value instanceof JsonString)
			return ((JsonString) value).getString();
		return value.toString();
	}

	public static double getDoubleValue(JsonValue value) {
		if (value instanceof JsonNumber)
			return ((JsonNumber) value).doubleValue();
		String text = getStringValue(value);
		if (text == null || text.trim().isEmpty())
			return 0;
		// Non-numeric text such as "abc" throws NumberFormatException here.
		return Double.parseDouble(text.trim());
	}

	public static boolean getBoolean(JsonObject object, String key) {
		JsonValue value = object.get(key);
		if (value == null)
			return false;
		if (value.getValueType() == JsonValue.ValueType.TRUE)
			return true;
		return Boolean.parseBoolean(getStringValue(value));
	}
}
