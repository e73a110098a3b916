/*
 * Stores one boolean login flag in the default SharedPreferences file, which UserPrefs also uses
 * for name and email. UserPrefs.clearUser removes only those two keys, so a logout has to reset
 * this flag separately.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the login flag in the app's SharedPreferences.
 */
public class SessionManager {

    /**
     * Flags saved under an earlier key are not read if this value changes.
     */
    private static final String KEY_LOGGED_IN = "isLoggedIn";
    private final SharedPreferences prefs;

    public SessionManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isLoggedIn() {
        // Defaults to false, so a flag that was never written counts as logged out.
        return prefs.getBoolean(KEY_LOGGED_IN, false);
    }

    public void setLogin(boolean loggedIn) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an isLoggedIn on another instance sees the new value immediately.
        prefs.edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }
}
