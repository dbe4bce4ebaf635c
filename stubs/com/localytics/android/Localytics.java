// Stand-in for the Localytics SDK (not served here): each call the plugin makes is logged with
// its values under tag "Localytics", so what the plugin hands on can be seen. Nothing is uploaded.
package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

public class Localytics {
    private static void log(String call) {
        Log.i("Localytics", call);
    }

    public static void pauseDataUploading(boolean pause) {
        log("pauseDataUploading " + pause);
    }

    public static void autoIntegrate(Application application) {
        log("autoIntegrate " + application.getPackageName());
    }

    public static void setCustomerId(String customerId) {
        log("setCustomerId " + customerId);
    }

    public static void registerPush() {
        log("registerPush");
    }

    public static void redirectLogsToDisk(boolean redirect, Context context) {
        log("redirectLogsToDisk " + redirect);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        log("onNewIntent " + intent);
    }

    public static void tagEvent(String eventName, Map<String, String> attributes, long customerValueIncrease) {
        log("tagEvent " + eventName + " " + attributes + " " + customerValueIncrease);
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        log("tagEvent " + eventName + " " + attributes);
    }

    public static void setOptedOut(boolean optedOut) {
        log("setOptedOut " + optedOut);
    }

    public static void setCustomDimension(int dimension, String value) {
        log("setCustomDimension " + dimension + " " + value);
    }
}
