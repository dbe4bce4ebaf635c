// Stand-in for Google sign-in and Play Games services (a sign-in service is not rebuilt, and
// play-services-games is not served): only what GameServicesPlugin calls.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    /** The stand-in shows no popups, so the view is not kept. */
    public void setViewForPopups(View view) {
    }
}
