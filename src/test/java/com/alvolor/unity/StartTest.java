/*
 * Checks start-up wiring under Robolectric: the manifest's application class and launcher
 * activity, and how the application's onCreate drives Localytics from the device id and a stored
 * switch.
 */
package com.alvolor.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void manifestStartsTheApplicationAndTheGameActivity() throws Exception {
        // Robolectric creates the application named in the manifest, so its class can be checked
        // before any launch.
        assertTrue(RuntimeEnvironment.getApplication() instanceof UnityApplication);
        Activity activity = Host.launch();
        assertEquals(CustomUnityPlayerActivity.class, activity.getClass());
        // The launched activity must be the one Unity sees as current.
        assertSame(activity, UnityPlayer.currentActivity);
    }

    @Test
    public void localyticsIntegratesWithTheDeviceIdUnlessSwitchedOff() {
        UnityApplication app = (UnityApplication) RuntimeEnvironment.getApplication();
        // ANDROID_ID is set before onCreate runs again, so the logged customer id can be matched
        // to a known value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        ShadowLog.clear();
        app.onCreate();
        assertTrue(Host.logs("Localytics").contains("setCustomerId device-42"));

        // Writing false under LocalyticsEnabled in this preferences file turns the switch off;
        // without the key, EnableFeature reads the switch as on.
        app.getSharedPreferences("AlvolorPreferences", Context.MODE_PRIVATE).edit().putBoolean("LocalyticsEnabled", false).commit();
        ShadowLog.clear();
        app.onCreate();
        // ShadowLog is cleared before each onCreate, so only that run's Localytics calls are
        // checked.
        assertFalse(Host.logs("Localytics").stream().anyMatch(call -> call.startsWith("autoIntegrate")));
    }
}
