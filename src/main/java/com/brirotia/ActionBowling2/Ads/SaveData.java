/*
 * Static helpers for the app's private SharedPreferences file named ActionBowling2, where each
 * value is stored as a string and converted when it is loaded.
 */
package com.brirotia.ActionBowling2.Ads;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveData {

	public static void savePreference(Context context, String key, String data) {
		SharedPreferences settings = context.getSharedPreferences(
				"ActionBowling2", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, data);
		// commit writes synchronously, so the value is on disk before this returns.
		editor.commit();
	}

	public static String loadPreference(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(
				"ActionBowling2", Context.MODE_PRIVATE);
		// A missing key returns the literal "Error!" rather than null.
		return settings.getString(key, "Error!");
	}

	public static float loadPreferenceFloat(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(
				"ActionBowling2", Context.MODE_PRIVATE);
		// A missing key reads as "0" and gives 0.0f. A stored string that is not a number throws
		// NumberFormatException.
		return Float.parseFloat(settings.getString(key, "0"));
	}

	public static boolean loadPreferenceBoolean(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(
				"ActionBowling2", Context.MODE_PRIVATE);
		// parseBoolean is true only for "true" in any case, so the "0" default and any other
		// string give false.
		return Boolean.parseBoolean(settings.getString(key, "0"));
	}
}
