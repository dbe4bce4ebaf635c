/*
 * Checks how LocalyticsPlugin turns the game's calls into Localytics calls, read back as log lines
 * under the Localytics tag. It also checks how AlertViewPlugin maps its two titled buttons to the
 * listener. Each assertion follows the call it checks, because lastCall returns the newest of
 * those lines.
 */
package com.alvolor.unityplugins.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.alvolor.unity.CustomUnityPlayerActivity;
import com.alvolor.unity.Host;
import com.alvolor.unityplugins.alertview.AlertViewPlugin;
import com.alvolor.unityplugins.alertview.AlertViewPluginData;
import com.alvolor.unityplugins.alertview.AlertViewPluginListener;
import com.alvolor.unityplugins.analytics.localytics.LocalyticsPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsAndAlertTest {
    /**
     * Throws if nothing has been logged under Localytics yet.
     */
    private static String lastCall() {
        List<String> calls = Host.logs("Localytics");
        return calls.get(calls.size() - 1);
    }

    @Test
    public void tagEventReadsNameAttributesAndValue() {
        LocalyticsPlugin.tagEvent("{\"Name\":\"LevelComplete\",\"Attributes\":\"{\\\"level\\\":\\\"3\\\"}\",\"CustomerValueIncrease\":12.9}");
        // A CustomerValueIncrease of 12.9 becomes 12, so the value is cut to a whole number, not
        // rounded. Attributes, a JSON string nested inside the JSON, is read as the map {level=3}.
        assertEquals("tagEvent LevelComplete {level=3} 12", lastCall());
        LocalyticsPlugin.tagEvent("{\"CustomerValueIncrease\":0}");
        // A missing Name gives an empty name. A value of 0 is left out of the call, and so is a
        // missing value in the next case.
        assertEquals("tagEvent  {}", lastCall());
        LocalyticsPlugin.tagEvent("{\"Name\":\"NoValue\"}");
        assertEquals("tagEvent NoValue {}", lastCall());
        LocalyticsPlugin.tagEvent(LocalyticsPlugin.createEventMap("Start"));
        assertEquals("tagEvent Start {}", lastCall());
    }

    @Test
    public void optOutCurrencyAndNewIntentReachLocalytics() {
        LocalyticsPlugin.OptOut();
        assertEquals("setOptedOut true", lastCall());
        LocalyticsPlugin.dimensionPlayerCurrency(250);
        // The currency amount goes to custom dimension 0.
        assertEquals("setCustomDimension 0 250", lastCall());
        Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup().newIntent(new Intent("tap"));
        // A new intent delivered to CustomUnityPlayerActivity is passed on to Localytics and
        // logged as the intent's text.
        assertTrue(lastCall().startsWith("onNewIntent Intent { act=tap"));
    }

    @Test
    public void alertButtonsCallTheListenerOfTheirTitle() throws Exception {
        Host.launch();
        List<String> pressed = new ArrayList<>();
        AlertViewPluginData data = new AlertViewPluginData();
        data.title = "Quit?";
        data.message = "Your run ends here.";
        data.cancelButtonTitle = "Stay";
        data.acceptButtonTitle = "Quit";
        AlertViewPluginListener listener = new AlertViewPluginListener() {
            public void OnCancel() {
                pressed.add("cancel");
            }

            public void OnAccept() {
                pressed.add("accept");
            }
        };
        AlertViewPlugin.showAlertView(data, listener);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Quit?", shadowOf(dialog).getTitle());
        assertEquals("Your run ends here.", shadowOf(dialog).getMessage());
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The positive button carries the cancel title and calls OnCancel; the negative button
        // carries the accept title, as checked below.
        assertEquals("Stay", positive.getText());
        positive.performClick();
        // Idling runs whatever the click posted before the listener's calls are checked.
        Host.idle();
        assertEquals(List.of("cancel"), pressed);

        // A second dialog is shown so the other button can be pressed; the list keeps the first
        // answer.
        AlertViewPlugin.showAlertView(data, listener);
        Button negative = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Quit", negative.getText());
        negative.performClick();
        Host.idle();
        assertEquals(List.of("cancel", "accept"), pressed);
    }
}
