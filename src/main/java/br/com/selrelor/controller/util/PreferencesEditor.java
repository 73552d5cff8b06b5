/*
 * Wraps SharedPreferences in static calls that write single values or every entry of a Bundle,
 * read typed values with fixed defaults, and remove keys. Each call opens the named file again.
 * Writes go through apply, so they take effect in memory at once and reach disk asynchronously.
 * Reads always open the file in private mode, while writes and removals accept a mode.
 */
package br.com.selrelor.controller.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public abstract class PreferencesEditor {

    // Static constants

    public static final String FILE_LOGIN = "file_login";
    public static final String KEY_EMAIL = "login_email";


    // Put

    public static void put(Context context, String file, String key, Object value) {
        put(context, file, key, value, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String file, String key, Object value, int mode) {
        SharedPreferences preferences = build(context, file, mode);
        SharedPreferences.Editor editor = preferences.edit();
        put(editor, key, value);
        editor.apply();
    }

    public static void put(Context context, String file, Bundle bundle) {
        put(context, file, bundle, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String file, Bundle bundle, int mode) {
        SharedPreferences preferences = build(context, file, mode);
        SharedPreferences.Editor editor = preferences.edit();
        // All entries of the bundle go into one editor and one apply, so they are stored together.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            put(editor, key, value);
        }
        editor.apply();
    }

    /**
     * Dispatches on the runtime type. Any other value, including null, a Double or a nested
     * Bundle, is skipped without error, so such entries are never stored.
     */
    private static void put(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        }
    }


    // Get

    public static Boolean getBoolean(Context context, String file, String key) {
        SharedPreferences preferences = build(context, file);
        // A missing key reads as false; the numeric getters return -1 and getString returns null,
        // so a stored -1 cannot be told apart from a missing key.
        return preferences.getBoolean(key, false);
    }

    /**
     * Reading a key stored under another type throws ClassCastException, for example calling
     * getInteger on a value written as a Long.
     */
    public static Float getFloat(Context context, String file, String key) {
        SharedPreferences preferences = build(context, file);
        return preferences.getFloat(key, -1);
    }

    public static Integer getInteger(Context context, String file, String key) {
        SharedPreferences preferences = build(context, file);
        return preferences.getInt(key, -1);
    }

    public static Long getLong(Context context, String file, String key) {
        SharedPreferences preferences = build(context, file);
        return preferences.getLong(key, -1);
    }

    public static String getString(Context context, String file, String key) {
        SharedPreferences preferences = build(context, file);
        return preferences.getString(key, null);
    }


    // Remove

    public static void remove(Context context, String file, String key) {
        remove(context, file, key, Context.MODE_PRIVATE);
    }

    public static void remove(Context context, String file, String key, int mode) {
        SharedPreferences preferences = build(context, file, mode);
        SharedPreferences.Editor editor = preferences.edit();
        // Removing a key that is not present changes nothing.
        editor.remove(key);
        editor.apply();
    }


    // Builder

    private static SharedPreferences build(Context context, String file) {
        return build(context, file, Context.MODE_PRIVATE);
    }

    private static SharedPreferences build(Context context, String file, int mode) {
        return context.getSharedPreferences(file, mode);
    }

}
