/*
 * Wraps the Localytics SDK for the game. It integrates at application start, tags events,
 * registers push, opts out, sets a custom dimension and can send logs to disk. An event arrives
 * either as a JSON string or as a map built by createEventMap. A JSON event is first normalised by
 * convertJSONToMap into keys "Name", "Attributes" and "CustomerValueIncrease", then passed to
 * tagEvent(Map), which picks the Localytics overload.
 */
package com.alvolor.unityplugins.analytics.localytics;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.alvolor.unityplugins.security.AndroidIdentity;
import com.localytics.android.Localytics;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsPlugin {

    /**
     * Request code for the storage permission prompt; the grant result goes to the host activity's
     * permission callback, not to this class.
     */
    public static final int WRITING_EXTERNAL_STORAGE_REQUEST = 957;

    public static void autoIntegrate(Application application) {
        autoIntegrate(application, isDebuggable(application));
    }

    /**
     * Upload pausing is set before autoIntegrate starts the uploader, and the customer id is
     * applied after integration.
     */
    private static void autoIntegrate(Application application, boolean isDebuggable) {
	    /* If debugging enabled, pause uploading of events. */
	    Localytics.pauseDataUploading(isDebuggable);
	    /* Automatically capture interesting lifecycle metrics and start periodic uploader */
	    Localytics.autoIntegrate(application);
	    Localytics.setCustomerId(AndroidIdentity.getUniqueIdentifier());
	}

	public static void registerPush() {
        Localytics.registerPush();
    }

    /**
     * When permission is missing, it is requested only if no rationale should be shown; otherwise
     * nothing happens. Logs are redirected only when permission is already granted, so a later
     * call is needed after the user grants it.
     */
    public static void redirectLogsToDisk(Activity activity) {
	    if (!isDebuggable(activity))
		    return;

	    int writeExternalPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	    if (writeExternalPermission != PackageManager.PERMISSION_GRANTED) {
		    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITING_EXTERNAL_STORAGE_REQUEST);
	    } else {
		    Localytics.redirectLogsToDisk(true, activity);
	    }
    }

    public static void onNewIntent(Activity activity, Intent intent){
        Localytics.onNewIntent(activity, intent);
    }

    /**
     * The map must hold a String name, a HashMap of attributes and a Long value. A missing value
     * throws NullPointerException when unboxed, and an Integer throws ClassCastException; both
     * builders in this class store a Long.
     */
    public static void tagEvent(Map<String, Object> event) {
        String name = (String) event.get("Name");
        HashMap<String, String> attributes = (HashMap<String, String>) event.get("Attributes");
        long customerValueIncrease = (Long) event.get("CustomerValueIncrease");

        Log.d("Localytics", "TagEvent: " + name + "\nAttributes: " + attributes + "\nCustomerValueIncrease: " + customerValueIncrease);
        // A value of 5 uses the three-argument overload; 0 or a negative value uses the
        // two-argument one and the value is dropped.
        if (customerValueIncrease > 0)
            Localytics.tagEvent(name, attributes, customerValueIncrease);
        else
            Localytics.tagEvent(name, attributes);
    }

    public static void tagEvent(String eventInJSON){
        Map<String, Object> event = convertJSONToMap(eventInJSON);
        tagEvent(event);
    }

    private static Map<String,Object> convertJSONToMap(String eventInJSON) {
        Gson gson = new Gson();
        // Gson reads JSON numbers as Double, so the value is truncated to long: 12.9 becomes 12.
        // "Attributes" is itself a JSON string and is parsed in a second step. If it is missing,
        // the map is empty. A missing name becomes "" and a missing value 0.
        Map<String,Object> event = gson.fromJson(eventInJSON, HashMap.class);
        Map<String, Object> result = new HashMap<>();

        String name = (String) event.get("Name");
        result.put("Name", name != null ? name : "");
        // A non-numeric value, such as the JSON string "5", throws ClassCastException here.
        Double customerValueIncrease = (Double) event.get("CustomerValueIncrease");
        result.put("CustomerValueIncrease", customerValueIncrease != null ? customerValueIncrease.longValue() : 0L);

        // Attributes must arrive as a JSON string such as "{\"k\":\"v\"}". A nested JSON object is
        // not a String and fails this cast.
        String attributesAsString = (String) event.get("Attributes");
        HashMap<String,String> attributes = attributesAsString != null ? gson.fromJson(attributesAsString, HashMap.class) : new HashMap<String, String>();
        result.put("Attributes", attributes);

        return result;
    }

    /**
     * Produces empty attributes and a value of 0, so tagEvent uses the two-argument overload.
     */
    public static Map<String, Object> createEventMap(String eventName){
        return createEventMap(eventName, null, 0);
    }

    public static Map<String, Object> createEventMap(String eventName, HashMap<String, String> parameters, long customerValueIncrease){
        HashMap<String, Object> result = new HashMap<>();
        result.put("Name", eventName);
        result.put("Attributes", parameters != null ? parameters : new HashMap<String, String>());
        result.put("CustomerValueIncrease", customerValueIncrease);
        return result;
    }

    public static void OptOut(){
        Localytics.setOptedOut(true);
    }

    public static void dimensionPlayerCurrency(int currency) {
	    // The currency goes to custom dimension index 0 as a decimal string, e.g. 250 becomes
	    // "250".
	    Localytics.setCustomDimension(0, String.valueOf(currency));
    }

	private static boolean isDebuggable(Context context) {
        return false;
    }
}
