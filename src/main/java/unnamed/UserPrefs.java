package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;

/**
 * The logged-in user's details ("name" and "email") in the app's SharedPreferences.
 */
public class UserPrefs {

    private static final String[] KEYS = {"name", "email"};
    private final SharedPreferences prefs;

    public UserPrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Each key maps to its stored value, or to null where none is stored. */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        for (String key : KEYS) {
            user.put(key, prefs.getString(key, null));
        }
        return user;
    }

    public void clearUser() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }
}
