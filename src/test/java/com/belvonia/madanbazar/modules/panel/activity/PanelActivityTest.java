/*
 * Robolectric tests of the account panel. They check that the login flag read when the screen
 * starts decides between a greeting and a redirect to MainActivity, that each button starts its
 * screen, that logout clears the flag and user details before returning to MainActivity, and that
 * the back arrow finishes the screen. The preferences are seeded in the default SharedPreferences
 * file, the same one SessionManager and UserPrefs read.
 */
package com.belvonia.madanbazar.modules.panel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.belvonia.madanbazar.R;
import com.belvonia.madanbazar.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class PanelActivityTest {

    /**
     * Must run before the activity is set up, since the screen reads the flag and name while it is
     * being created. The name and email are written under the same "name" and "email" keys that
     * UserPrefs reads.
     */
    private void logIn(String name) {
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(true);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("name", name).putString("email", name + "@example.com").apply();
    }

    /**
     * Each call consumes one recorded intent. If none is queued, the result is null and the
     * chained call throws.
     */
    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void greetsLoggedInUserByName() {
        logIn("Sara");
        PanelActivity panel = Robolectric.setupActivity(PanelActivity.class);

        // The expected greeting is the stored name followed by a fixed suffix.
        assertEquals("Sara خوش آمدی", ((TextView) panel.findViewById(R.id.tv_panel_username)).getText().toString());
        assertFalse(panel.isFinishing());
    }

    @Test
    public void loggedOutUserIsSentToMain() {
        // With no logIn, the flag defaults to false, so the screen redirects during setup.
        PanelActivity panel = Robolectric.setupActivity(PanelActivity.class);

        assertEquals(MainActivity.class.getName(), nextStarted(panel));
        // The screen finishes itself after the redirect, so going back does not land on it.
        assertTrue(panel.isFinishing());
    }

    @Test
    public void buttonsOpenTheirScreens() {
        logIn("Sara");
        PanelActivity panel = Robolectric.setupActivity(PanelActivity.class);
        // The two arrays are paired by index: buttons[i] should start screens[i]. They must keep
        // the same length and order.
        int[] buttons = {R.id.button_panel_my_ads, R.id.button_panel_insert_ads, R.id.button_panel_favorite,
                R.id.button_panel_edit_profile, R.id.button_panel_change_password};
        Class<?>[] screens = {AdsListActivity.class, AddAdsActivity.class, FavoriteActivity.class,
                EditProfileActivity.class, ChangePasswordActivity.class};

        for (int i = 0; i < buttons.length; i++) {
            // Each click records exactly one intent, which nextStarted consumes, so every
            // iteration checks only the newest one.
            panel.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(panel));
        }
    }

    @Test
    public void logoutClearsSessionAndReturnsToMain() {
        logIn("Sara");
        PanelActivity panel = Robolectric.setupActivity(PanelActivity.class);

        panel.findViewById(R.id.button_panel_logout).performClick();

        // SessionManager is read fresh from the preferences, which shows that logout set the flag
        // to false and did not just change state held by the screen.
        assertFalse(new SessionManager(panel).isLoggedIn());
        assertNull(PreferenceManager.getDefaultSharedPreferences(panel).getString("name", null));
        assertNull(PreferenceManager.getDefaultSharedPreferences(panel).getString("email", null));
        assertEquals("با موفقیت از حساب کاربری خود خارج شدید.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), nextStarted(panel));
        assertTrue(panel.isFinishing());

        // Opening the screen again checks that the logout persisted: with the flag now false, the
        // screen redirects at once.
        PanelActivity reopened = Robolectric.setupActivity(PanelActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted(reopened));
        assertTrue(reopened.isFinishing());
    }

    @Test
    public void backArrowFinishes() {
        logIn("Sara");
        PanelActivity panel = Robolectric.setupActivity(PanelActivity.class);

        panel.findViewById(R.id.iv_panel_back).performClick();

        assertTrue(panel.isFinishing());
    }
}
