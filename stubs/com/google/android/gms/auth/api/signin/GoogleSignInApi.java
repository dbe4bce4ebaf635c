// Stand-in for Google sign-in and Play Games services (a sign-in service is not rebuilt, and
// play-services-games is not served): only what GameServicesPlugin calls.
// The sign-in screen answers with the chosen account in its result's extras, under the names
// below; no account there means the user backed out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String EXTRA_PLAYER_ID = "playerId";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";
    public static final int SIGN_IN_CANCELLED = 12501;

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_PLAYER_ID);
        if (id == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "Sign-in cancelled: no account chosen"));
        }
        GoogleSignIn.lastAccount = new GoogleSignInAccount(id, data.getStringExtra(EXTRA_DISPLAY_NAME),
                data.getStringExtra(EXTRA_SERVER_AUTH_CODE));
        return new GoogleSignInResult(GoogleSignIn.lastAccount, Status.RESULT_SUCCESS);
    }
}
