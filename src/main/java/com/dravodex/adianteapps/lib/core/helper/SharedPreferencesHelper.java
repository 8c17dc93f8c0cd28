package com.dravodex.adianteapps.lib.core.helper;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Static wrappers over the preferences given by Configuration. Each put uses its own editor and
 * commits at once, so several puts are separate writes, not one batch.
 */
public class SharedPreferencesHelper {

	/**
	 * Retrieves a String value from the preferences.
	 * 
	 * @param key The name of the preference to retrieve.
	 * @param defValue Value to return if this preference does not exist.
	 */
	public static String getString(String key, String defValue) {
		SharedPreferences preferences = Configuration.getSharedPreferences();
		return preferences.getString(key, defValue);
	}
	/**
	 * Sets the String value of a preference and commits it.
	 * 
	 * @param key The name of the preference to modify.
	 * @param value Value to set
	 */
	public static void putString(String key, String value) {
		SharedPreferences preferences = Configuration.getSharedPreferences();
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putString(key, value);
		// commit() writes synchronously and returns only once the value is stored. Its boolean
		// result is ignored.
		prefEditor.commit();
	}
	
	/**
	 * Retrieves the Boolean value from the preferences.	 
	 * 
	 * @param key The name of the preference to retrieve.
	 * @param defValue Value to return if this preference does not exist.
	 */
	public static boolean getBoolean(String key, boolean defValue) {
		SharedPreferences preferences = Configuration.getSharedPreferences();
		return preferences.getBoolean(key, defValue);
	}
	/**
	 * Sets a Boolean value in the preferences and commits it.
	 * 
	 * @param key The name of the preference to modify.
	 * @param value New data for the pref
	 */
	public static void putBoolean(String key, boolean value) {
		SharedPreferences preferences = Configuration.getSharedPreferences();
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putBoolean(key, value);
		prefEditor.commit();
	}
	
	/**
	 * Retrieves a int value from the preferences.
	 * 
	 * @param key The name of the preference to retrieve.
	 * @param defValue Value to return if this preference does not exist.
	 */
	public static int getInt(String key, int defValue) {
		SharedPreferences preferences = Configuration.getSharedPreferences();
		return preferences.getInt(key, defValue);
	}
	
	/**
	 * Sets a int value in the preferences and commits it.
	 * 
	 * @param key The name of the preference to modify.
	 * @param value New data for the pref
	 */
	public static void putInt(String key, int value) {
		SharedPreferences preferences = Configuration.getSharedPreferences();
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putInt(key, value);
		prefEditor.commit();
	}
	
	/**
	 * Retrieves a float value from the preferences.
	 * 
	 * @param key The name of the preference to retrieve.
	 * @param defValue Value to return if this preference does not exist.
	 */
	public static float getFloat(String key, float defValue) {
		SharedPreferences preferences = Configuration.getSharedPreferences();
		return preferences.getFloat(key, defValue);
	}
	/**
	 * Sets a float value in the preferences and commits it.
	 * 
	 * @param key The name of the preference to modify.
	 * @param value New data for the pref
	 */
	public static void putFloat(String key, float value) {
		SharedPreferences preferences = Configuration.getSharedPreferences();
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putFloat(key, value);
		prefEditor.commit();
	}

	/**
	 * Retrieves a stringArray value (stored as a JSON array string) from the preferences.
	 * 
	 * @param key The name of the preference to retrieve.
	 * @param defValue Value to return if this preference does not exist or cannot be parsed.
	 */	
	public static List<String> getStringArray(String key, List<String> defValue) {
		SharedPreferences preferences = Configuration.getSharedPreferences();
		String stringValue = preferences.getString(key, null);
		
		// A missing key returns defValue, and so does a stored value that is not a JSON array or
		// fails to parse; nothing is thrown to the caller.
		if (stringValue != null) {
			try {
				// Built fresh on each call, so a half-filled list is never returned: if any
				// element fails, defValue is returned instead.
				List<String> ret = new ArrayList<String>();
				JSONArray arr = new JSONArray(stringValue);
				
				for (int i = 0; i < arr.length(); i++) {
					ret.add(arr.getString(i));
				}
				
				return ret;
			} catch (Throwable t) {}
		}
		
		return defValue;
	}
	
	/**
	 * Stores a stringArray value as a JSON array string in the preferences and commits it.
	 * 
	 * @param key The name of the preference to modify.
	 * @param value New data for the pref
	 */
	public static void putStringArray(String key, List<String> value) {
		SharedPreferences preferences = Configuration.getSharedPreferences();
		SharedPreferences.Editor prefEditor = preferences.edit();
		
		JSONArray arr = new JSONArray();
		
		// A null list throws before anything is written, so the stored value stays as it was.
		for (String str : value) {
			arr.put(str);
		}
		
		// Saved as one JSON array string so that getStringArray can read it back. For example, the
		// list a, b is stored as ["a","b"].
		prefEditor.putString(key, arr.toString());
		prefEditor.commit();
	}

	/**
	 * Removes the desired key from the preferences
	 * 
	 * @param key The name of the preference to remove.
	 */
	public static void removeKey(String key) {
		SharedPreferences preferences = Configuration.getSharedPreferences();
		SharedPreferences.Editor prefEditor = preferences.edit();
		// Removing a key that does not exist has no effect.
		prefEditor.remove(key);
		prefEditor.commit();
	}
	
}
