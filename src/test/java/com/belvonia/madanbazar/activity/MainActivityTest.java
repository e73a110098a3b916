/*
 * Robolectric test that finds the app's launcher activity through the package manager instead of
 * naming it. It clicks that activity's panel button and checks that PanelActivity is the activity
 * it starts.
 */
package com.belvonia.madanbazar.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belvonia.madanbazar.R;
import com.belvonia.madanbazar.modules.panel.activity.PanelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensPanel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This resolves the MAIN/LAUNCHER entry of the manifest. If the manifest declares none, it
        // returns null and the test fails here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() drives the activity through create, start and resume, so the click listener
        // wired in onCreate is in place.
        Activity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        main.findViewById(R.id.button_main_panel).performClick();

        // Robolectric records the started intent instead of launching it. getNextStartedActivity
        // removes that intent from the queue and returns it.
        assertEquals(PanelActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
