/*
 * Checks local notifications under Robolectric. Each test launches the app from its manifest,
 * schedules through LocalNotificationActivity.Add, fires the shadow alarm manager's alarms by
 * hand, and inspects what the notification manager holds. Together the tests cover the alarm's
 * type and time, the posted notification's channel, texts, icon and tap target, replacing and
 * cancelling by code, and an icon name that matches no drawable.
 */
package com.alvolor.localnotificationplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.alvolor.unity.CustomUnityPlayerActivity;
import com.alvolor.unity.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private Application app;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    /**
     * Each test starts from the launched game, as on a device. It keeps the shadow alarm manager
     * so alarms can be fired by hand.
     */
    @Before
    public void launchGame() throws Exception {
        Host.launch();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        notifications = app.getSystemService(NotificationManager.class);
    }

    /**
     * The shadow alarm manager only records alarms. Sending each pending intent delivers it, and
     * idling the main looper lets the posting work finish before assertions run.
     */
    private void fireAll() throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarm.operation.send();
        }
        Host.idle();
    }

    @Test
    public void alarmPostsTheNotificationThatOpensTheGame() throws Exception {
        LocalNotificationActivity.Add(60, "Planet Jump", "Your rocket is refuelled", "icon", 7);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The delay is in seconds: 60 gives a trigger 60 000 ms from now, with one second of slack
        // for the time spent scheduling.
        assertEquals(System.currentTimeMillis() + 60_000, alarm.getTriggerAtMs(), 1000);

        fireAll();
        Notification notification = shadowOf(notifications).getNotification(7);
        // The channel's name must equal the title passed to Add, as read back from the
        // notification manager.
        assertEquals("planetjumpnotificationchannel", notification.getChannelId());
        assertEquals("Planet Jump", notifications.getNotificationChannel(notification.getChannelId()).getName());
        assertEquals("Planet Jump", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("Your rocket is refuelled", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The icon name is looked up as a drawable in the app's own package. A non-zero id shows
        // the resource exists, so the match below means something.
        int icon = app.getResources().getIdentifier("icon", "drawable", app.getPackageName());
        assertNotEquals(0, icon);
        assertEquals(icon, notification.icon);

        // Sending the content intent stands in for a tap, which must start the game activity.
        notification.contentIntent.send();
        assertEquals(CustomUnityPlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sameCodeReplacesAndCancelRemovesOnlyThatAlarm() throws Exception {
        LocalNotificationActivity.Add(60, "Planet Jump", "first", "icon", 7);
        LocalNotificationActivity.Add(60, "Planet Jump", "second", "icon", 7);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Adding twice with code 7 leaves one alarm whose intent carries the second text, so the
        // code identifies the alarm.
        assertEquals(1, scheduled.size());
        assertEquals("second", shadowOf(scheduled.get(0).operation).getSavedIntent().getStringExtra("content"));

        LocalNotificationActivity.Add(90, "Planet Jump", "other", "icon", 8);
        // Cancelling code 7 must leave code 8 scheduled; after firing, only notification 8 exists.
        LocalNotificationActivity.Cancel(7);
        fireAll();
        assertNull(shadowOf(notifications).getNotification(7));
        assertNotNull(shadowOf(notifications).getNotification(8));
    }

    @Test
    public void unknownIconStillPostsWithIconZero() throws Exception {
        LocalNotificationActivity.Add(1, "Planet Jump", "no icon", "no_such_drawable", 3);
        fireAll();
        // An icon name that matches no drawable still posts a notification, with icon id 0,
        // instead of failing.
        assertEquals(0, shadowOf(notifications).getNotification(3).icon);
    }
}
