/*
 * Wraps a private SharedPreferences file named "sp", opened from BaseApplication's context, behind
 * a lazily created shared instance. Reads cover booleans and strings. put stores a String,
 * Integer, Boolean, Float or Long with a blocking commit, and stores nothing for other types or
 * null.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.garsavia.framework.base.BaseApplication;

/**
 * 用户偏好
 */
public class SharedPrefs {

    private static SharedPrefs instance;

    public static SharedPrefs getInstance() {
        if (instance == null) {
            synchronized (SharedPrefs.class) {
                if (instance == null) {
                    instance = new SharedPrefs();
                }
            }
        }
        return instance;
    }

    public SharedPrefs() {
        preferences = BaseApplication.getContext().getSharedPreferences("sp", Context.MODE_PRIVATE);
    }

    /**
     * Static yet set by the constructor, so every instance reads and writes through the most
     * recently opened handle.
     */
    private static SharedPreferences preferences;

    /**
     * defaultValue is unboxed to a primitive, so a null default throws NullPointerException.
     */
    public Boolean getBoolean(String key, Boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void put(String key, Object object) {
        // Example: put("k", 2.5) passes a Double, matches no branch and leaves the file unchanged.
        if (object instanceof String) {
            preferences.edit()
                    .putString(key, (String) object)
                    .commit();
        } else if (object instanceof Integer) {
            preferences.edit()
                    .putInt(key, (Integer) object)
                    .commit();
        } else if (object instanceof Boolean) {
            preferences.edit()
                    .putBoolean(key, (Boolean) object)
                    .commit();
        } else if (object instanceof Float) {
            preferences.edit()
                    .putFloat(key, (Float) object)
                    .commit();
        } else if (object instanceof Long) {
            preferences.edit()
                    .putLong(key, (Long) object)
                    .commit();
        }
    }
}
