/*
 * Wraps one private preferences file behind static access. initialize() must run before
 * getInstance() is used, since getInstance() returns null until then and every getter and setter
 * reads the bound preferences field. Each setter commits one key in its own edit, so several
 * related values are not written together as one change.
 */
package us.elrotro.conferenceapp2.managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton over the app's shared preferences. initialize() binds it to the application's
 * preferences file; the same instance stays valid for holders of it across re-initialisation.
 */
public class SharedPrefManager {

    private static final String PREFS_NAME = "conference_app_prefs";

    private static SharedPrefManager instance;
    private SharedPreferences preferences;

    private SharedPrefManager() {
    }

    public static void initialize(Context context) {
        if (instance == null) {
            instance = new SharedPrefManager();
        }
        // Rebinding on every call, not only at creation, swaps just the preferences field of the
        // existing instance, so references callers already hold see the new binding.
        instance.preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPrefManager getInstance() {
        return instance;
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public void set(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // later get returns the new value without waiting.
        preferences.edit().putString(key, value).apply();
    }

    public void set(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void set(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
