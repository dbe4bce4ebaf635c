/*
 * Extends the Unity player activity to forward lifecycle, new-intent, activity-result and
 * permission callbacks into the game's plugins. Every override except onDestroy calls super first,
 * so Unity's own handling runs before the plugins. Localytics hooks run only when the
 * EnableFeature flag is on.
 */
package com.alvolor.unity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.alvolor.unityplugin.gms.GameServicesPlugin;
import com.alvolor.unityplugins.analytics.localytics.LocalyticsPlugin;
import com.alvolor.unityplugins.enablefeature.EnableFeature;
import com.alvolor.unityplugins.iap.IapPlugin;
import com.unity3d.player.UnityPlayerActivity;

public class CustomUnityPlayerActivity extends UnityPlayerActivity
{
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Receives intents delivered to an instance that is already running, such as a
        // notification tap under FLAG_ACTIVITY_SINGLE_TOP.
        if(EnableFeature.isLocalyticsEnabled())
        {
            LocalyticsPlugin.onNewIntent(this, intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both the IAP and game-services plugins, whatever the request code.
        IapPlugin.onActivityResult(requestCode, resultCode, data);
        GameServicesPlugin.getInstance().respondToActivityResult(this,requestCode,resultCode,data);
    }

    @Override
    protected void onCreate(Bundle bundle )
    {
        super.onCreate(bundle);
        if(EnableFeature.isLocalyticsEnabled())
        {
            LocalyticsPlugin.redirectLogsToDisk(this);
        }
        // The activity is handed to the game-services plugin before that plugin's onCreate runs
        // with it.
        GameServicesPlugin.getInstance().setActivity(this);
        GameServicesPlugin.getInstance().onCreate(this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, and an empty array, as on an interrupted
        // request, is skipped. Log redirection to disk is retried once storage writing is granted.
        if(grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            if (requestCode == LocalyticsPlugin.WRITING_EXTERNAL_STORAGE_REQUEST) {
                LocalyticsPlugin.redirectLogsToDisk(this);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        IapPlugin.checkConsumeProduct();

        GameServicesPlugin.getInstance().onResume(this);
    }

    @Override
    protected void onStop()
    {

        super.onStop();

    }

    @Override
    protected void onDestroy()
    {
        // IAP cleanup runs before super, while the activity has not yet been torn down.
        IapPlugin.onActivityDestroy();
        super.onDestroy();
    }

}
