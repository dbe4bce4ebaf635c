// Stand-in for Google sign-in and Play Games services (a sign-in service is not rebuilt, and
// play-services-games is not served): only what GameServicesPlugin calls.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
