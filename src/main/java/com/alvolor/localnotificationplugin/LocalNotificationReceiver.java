/*
 * Turns a fired alarm broadcast into a visible notification. onReceive reads the title, text, icon
 * name and request code from the extras, resolves the icon to a drawable id, and builds a tap
 * action that opens CustomUnityPlayerActivity. buildNotification then posts it, using a
 * channel-based builder on Android 8 and later and the support-library builder before that. The
 * shared channel is registered just before each post.
 */
package com.alvolor.localnotificationplugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alvolor.unity.CustomUnityPlayerActivity;

public class LocalNotificationReceiver extends BroadcastReceiver
{
	/**
	 * Shown to users in system settings as the channel name; NOTIFICATION_CHANNEL_ID is the id
	 * every notification here is posted under on Android 8 and later.
	 */
	public final static CharSequence CHANNEL_NAME = "Planet Jump";
	public final static String NOTIFICATION_CHANNEL_ID = "planetjumpnotificationchannel";

	public LocalNotificationReceiver()
    {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {

    	String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		String iconSmall = intent.getStringExtra("iconSmall");
		// Defaults to 0 when absent, and is reused as the notification id, so a later notification
		// with the same code replaces the one on screen.
		int requestCode = intent.getIntExtra("requestCode", 0);

		// Looks up a drawable by name in this app's package; an unknown name yields 0.
		int iconSmallReference = context.getResources().getIdentifier(iconSmall, "drawable", context.getPackageName());

		Log.d("Notification", "title: " + title + " | content: " + content + " | icon: " + iconSmall + " & resID: " + iconSmallReference + " | requestCode: " + requestCode);

		Intent notificationIntent = new Intent(context, CustomUnityPlayerActivity.class);
		// With SINGLE_TOP, a tap reuses the activity when it is already on top and hands the
		// intent to its onNewIntent.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        buildNotification(context, title, content, pendingIntent, requestCode, iconSmallReference);

    }

	public static void buildNotification(Context context, String title, String content, PendingIntent pendingIntent, int requestCode, int iconSmallReference) {

		// The P and O branches build the same notification; both need NOTIFICATION_CHANNEL_ID
		// registered before notify, which setNotificationChannel does just ahead of it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){

			Notification newNotification = new Notification.Builder(context,NOTIFICATION_CHANNEL_ID)
					.setSmallIcon(iconSmallReference)
					.setContentTitle(title)
					.setContentText(content)
					.setStyle(new Notification.BigTextStyle().bigText(content))
					.setAutoCancel(true)
					.setContentIntent(pendingIntent)
					.build();

			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			setNotificationChannel(notificationManager);

			notificationManager.notify(requestCode, newNotification);
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

			Notification newNotification = new Notification.Builder(context,NOTIFICATION_CHANNEL_ID)
					.setSmallIcon(iconSmallReference)
					.setContentTitle(title)
					.setContentText(content)
					.setStyle(new Notification.BigTextStyle().bigText(content))
					.setAutoCancel(true)
					.setContentIntent(pendingIntent)
					.build();

			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			setNotificationChannel(notificationManager);


			notificationManager.notify(requestCode, newNotification);
		}
		else{
			// Before Android 8 there are no channels, so the compat builder is used and the
			// default sound is requested explicitly; the channel call below does nothing on these
			// versions.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setSmallIcon(iconSmallReference)
					.setContentTitle(title)
					.setContentText(content)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(content))
					.setContentIntent(pendingIntent)
					.setDefaults(Notification.DEFAULT_SOUND)
					.setAutoCancel(true);

			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			setNotificationChannel(notificationManager);

			notificationManager.notify(requestCode, builder.build());
		}


	}

	/**
	 * Registers the channel only on Android 8 and later; repeating it with the same id and values
	 * leaves the existing channel unchanged, so calling it before every notify adds nothing new.
	 */
	private static void setNotificationChannel(NotificationManager notificationManager) {
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create and register the channel with the system.
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

			notificationManager.createNotificationChannel(channel);
		}
	}
}
