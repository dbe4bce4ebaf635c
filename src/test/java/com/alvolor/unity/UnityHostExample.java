/*
 * Drives one play session from launch to analytics: a notification fires, the player signs in and
 * posts a score, billing is set up and a buy started, an alert is answered and an event tagged.
 * Each step that hands work to the main looper is followed by Host.idle() or Host.await(), so its
 * result lands before the next plugin call.
 */
package com.alvolor.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import com.alvolor.localnotificationplugin.LocalNotificationActivity;
import com.alvolor.unityplugin.gms.GameServicesPlugin;
import com.alvolor.unityplugins.alertview.AlertViewPlugin;
import com.alvolor.unityplugins.alertview.AlertViewPluginData;
import com.alvolor.unityplugins.alertview.AlertViewPluginListener;
import com.alvolor.unityplugins.analytics.localytics.LocalyticsPlugin;
import com.alvolor.unityplugins.iap.IapPlugin;
import com.android.vending.billing.PlayStoreBillingService;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android (Robolectric) launches the app from its manifest, with the billing service
 * stand-in installed as the Play Store's, and the game's scripts call each plugin once. The log,
 * with every message that reaches Unity, goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void playOnce() throws Exception {
        // Prints what was logged before streaming starts; from the next line on, new log lines go
        // straight to standard output.
        ShadowLog.getLogs().forEach(item -> System.out.println(item.tag + ": " + item.msg));
        ShadowLog.stream = System.out;
        // Registered before launch, so PlayStoreBillingService is in place for this component
        // before any plugin binds. That service supports billing but answers every buy request
        // with code 1 (user canceled).
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "PlayStoreBillingService"), new PlayStoreBillingService());
        Activity activity = Host.launch();

        LocalNotificationActivity.Add(30, "Planet Jump", "Your rocket is refuelled", "icon", 1);
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        // Fires the alarm that Add scheduled right away by sending its PendingIntent, instead of
        // waiting for its time.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        Host.idle();

        GameServicesPlugin.signIn();
        // Answers the sign-in screen as if account player-1 (Ada) were chosen. GoogleSignInApi
        // reads the player id extra and keeps that account as the last one signed in.
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode,
                Activity.RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_PLAYER_ID, "player-1")
                        .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Ada"));
        Host.idle();
        GameServicesPlugin.uploadScore("distance", 1200);

        IapPlugin.initBilling("app-public-key", "gems_100", "no_ads");
        // The buy is started only after the setup's inventory query has logged its end.
        Host.await(() -> Host.logs("IapPlugin").contains("Query inventory finished."));
        IapPlugin.buyProduct("gems_100");

        AlertViewPluginData data = new AlertViewPluginData();
        data.title = "Rate Planet Jump?";
        data.message = "Tell us how you like it.";
        data.cancelButtonTitle = "Later";
        data.acceptButtonTitle = "Rate";
        AlertViewPlugin.showAlertView(data, new AlertViewPluginListener() {
            public void OnCancel() {
                System.out.println("Game: alert answered Later");
            }

            public void OnAccept() {
                System.out.println("Game: alert answered Rate");
            }
        });
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();

        // Attributes is itself a JSON string, hence the double escaping. A CustomerValueIncrease
        // of 0 leaves the value out of the Localytics call.
        LocalyticsPlugin.tagEvent("{\"Name\":\"LevelComplete\",\"Attributes\":\"{\\\"level\\\":\\\"1\\\"}\",\"CustomerValueIncrease\":0}");
    }
}
