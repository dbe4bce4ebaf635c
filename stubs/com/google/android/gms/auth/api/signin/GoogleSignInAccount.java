// Stand-in for Google sign-in and Play Games services (a sign-in service is not rebuilt, and
// play-services-games is not served): only what GameServicesPlugin calls.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String mId;
    private final String mDisplayName;
    private final String mServerAuthCode;

    GoogleSignInAccount(String id, String displayName, String serverAuthCode) {
        mId = id;
        mDisplayName = displayName;
        mServerAuthCode = serverAuthCode;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getServerAuthCode() {
        return mServerAuthCode;
    }
}
