/*
 * Static wrapper over one private SharedPreferences file. init must run before any other method;
 * otherwise prefs is null and every call throws NullPointerException. Writes use commit, so each
 * write blocks the calling thread until it is saved.
 */
package com.dordario.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    private static SharedPreferences prefs = null;

    public static void init(Context c) {
        prefs = c.getSharedPreferences("vqs_gimeiwallper_data", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public static void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).commit();
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public static String getString(String key) {
        // Missing keys return "" here, false, 0 and 0.1f in the getters below.
        return prefs.getString(key, "");
    }

    public static boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public static int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public static float getFloat(String key) {
        return prefs.getFloat(key, 0.1f);
    }
}
