/*
 * Runs once per process before any activity starts. It opens the named preference store, hands the
 * application context to the identity and game-services plugins, and starts Localytics integration
 * only when that feature flag is on.
 */
package com.alvolor.unity;

import android.support.multidex.MultiDexApplication;

import com.alvolor.unityplugin.gms.GameServicesPlugin;
import com.alvolor.unityplugins.analytics.localytics.LocalyticsPlugin;
import com.alvolor.unityplugins.enablefeature.EnableFeature;
import com.alvolor.unityplugins.security.AndroidIdentity;
import com.alvolor.unityplugins.utils.UserDefaults;

public class UnityApplication extends MultiDexApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        UserDefaults.init(this, "AlvolorPreferences");

        AndroidIdentity.setContext(this);

        GameServicesPlugin.getInstance().setContext(this);

        if(EnableFeature.isLocalyticsEnabled())
        {
            LocalyticsPlugin.autoIntegrate(this);
        }
    }
}
