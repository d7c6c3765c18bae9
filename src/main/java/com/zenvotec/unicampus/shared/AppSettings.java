package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings, kept as Strings in the shared preferences file "AppSettings", so that every
 * instance, receiver and service sees the same values. An unset key reads as "".
 */
public class AppSettings {

	private final SharedPreferences m_prefs;

	public AppSettings(Context context) {
		m_prefs = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
	}

	public String getAppSetting(String key) {
		try {
			return m_prefs.getString(key, "");
		} catch (ClassCastException e) {
			return "";
		}
	}

	public void setAppSetting(String key, String value) {
		m_prefs.edit().putString(key, value).commit();
	}

	/** The signed-in user's module number; 0 (the student's) when unset. */
	public int getModule(String key) {
		try {
			return Integer.parseInt(getAppSetting(key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean isJSONValid(String text) {
		if (text == null || text.trim().length() == 0)
			return false;
		try {
			new JSONObject(text);
			return true;
		} catch (JSONException e) {
			try {
				new JSONArray(text);
				return true;
			} catch (JSONException e1) {
				return false;
			}
		}
	}

	/**
	 * A service method that returns a JSON string gives it as a quoted JSON string literal; this
	 * gives back the text inside. Other text comes back as it is, and null as "".
	 */
	public String convertStandardJSONString(String text) {
		if (text == null)
			return "";
		String strTrimmed = text.trim();
		if (strTrimmed.length() >= 2 && strTrimmed.startsWith("\"") && strTrimmed.endsWith("\"")) {
			try {
				return new JSONArray("[" + strTrimmed + "]").getString(0);
			} catch (JSONException e) {
				return text;
			}
		}
		return text;
	}
}
