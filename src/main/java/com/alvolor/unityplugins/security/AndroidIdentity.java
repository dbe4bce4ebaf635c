package com.alvolor.unityplugins.security;

import android.content.Context;
import android.provider.Settings;

/**
 * Identifies the device by its ANDROID_ID, read through the context that setContext gives.
 */
public class AndroidIdentity {
    private static Context mContext;

    public static void setContext(Context context) {
        mContext = context;
    }

    public static String getUniqueIdentifier() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
