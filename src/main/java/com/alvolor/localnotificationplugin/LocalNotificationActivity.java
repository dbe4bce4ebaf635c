/*
 * Schedules and cancels delayed local notifications for Unity: Add arms a wake-up alarm whose
 * broadcast carries the notification text to LocalNotificationReceiver, and Cancel removes the
 * alarm for a request code. Both reach the system through UnityPlayer.currentActivity, so a
 * running Unity activity is required.
 */
package com.alvolor.localnotificationplugin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Calendar;

public class LocalNotificationActivity extends UnityPlayerActivity
{

    public LocalNotificationActivity()
    {
        super();
    }

    /**
     * Posts its work to the UI thread, so it returns before the alarm is actually set.
     */
    public static void Add(final int TimeFromNowInSeconds, final String title, final String content, final String iconSmall, final int requestCode)
    {
        UnityPlayer.currentActivity.runOnUiThread(
        new Runnable() {
            @Override
            public void run()
            {
                AlarmManager alarms = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
                Intent notifyIntent = new Intent(UnityPlayer.currentActivity, LocalNotificationReceiver.class);
                notifyIntent.putExtra("title", title);
                notifyIntent.putExtra("content", content);
                notifyIntent.putExtra("iconSmall", iconSmall);
                notifyIntent.putExtra("requestCode", requestCode);
                // The request code keys the pending broadcast; FLAG_CANCEL_CURRENT drops an
                // earlier one with the same code and target, so the newest extras are the ones
                // delivered.
                PendingIntent intent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, requestCode, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                Calendar calendar = Calendar.getInstance();
                // The delay is measured from now on the wall clock: 90 seconds at 10:00:00 gives
                // 10:01:30, and RTC_WAKEUP wakes the device for it.
                calendar.add(Calendar.SECOND, TimeFromNowInSeconds);

                alarms.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intent);
            }
        })
        ;
    }

    public static void Cancel(final int requestCode)
    {
        AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        Intent notifyIntent = new Intent(UnityPlayer.currentActivity, LocalNotificationReceiver.class);
        // Extras are left off because pending-intent matching compares the target and request
        // code, not extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, requestCode, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }
}
