/*
 * Bridges Google Play Games sign-in and leaderboards to a Unity game through a lazily created
 * singleton that the static entry points reach via getInstance. The host supplies a context with
 * setContext and an activity through the lifecycle hooks. onCreate or refreshAuthCode then builds
 * the sign-in client, which signIn needs to exist. An interactive sign-in comes back through
 * respondToActivityResult, and a silent one through silentSignin. Both go to handleSignInResult,
 * which fetches the current player asynchronously and ends in googleDidLogin. googleDidLogin
 * records the login flag, sends a message to the Unity object "PlayerHolder" and notifies
 * listeners.
 */
package com.alvolor.unityplugin.gms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class GameServicesPlugin {
	private static final String TAG = "GameServicesPlugin";
	/**
	 * Codes for startActivityForResult; respondToActivityResult claims a result only when it
	 * carries one of these three values, so the host must forward its activity results there.
	 */
	private static final int REQUEST_CODE_SIGN_IN = 2321;
	private static final int REQUEST_CODE_SHARE = 2322;
	private static final int REQUEST_CODE_RESOLVE_ERROR = 2323;

    public interface GoogleLoginListener {
        void googleDidLogin(boolean isUserClickedSignin, boolean success, GoogleAccountData accountData);
    }

    public class GoogleAccountData {
        public String id;
        public String name;
        public String idToken;
        public String auth;
    }

    /**
     * Created on first getInstance call; all static methods read and write state on this one
     * instance.
     */
    private static GameServicesPlugin mInstance;

    public static GameServicesPlugin getInstance() {
        if (mInstance == null) {
            mInstance = new GameServicesPlugin();
        }
        return mInstance;
    }

    /**
     * Written only by googleDidLogin, so it reflects the outcome of the most recent sign-in,
     * silent sign-in or logout report.
     */
    private boolean mIsLoggedIn = false;
    private GoogleAccountData mAccountData;
    private Context mContext;
    private String mServerAuthCode = null;
    private Activity mActivity;
    /**
     * Notified only when a sign-in is reported without its own per-call listener, as after signIn
     * or logout.
     */
    private List<GoogleLoginListener> mGoogleLoginListeners = new ArrayList<GoogleLoginListener>();
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Does nothing unless a login has succeeded; the score goes to the account GoogleSignIn last
     * stored for mContext.
     */
    public static void uploadScore(String name, int score) {
        if (isLoggedIn()) {
            Games.getLeaderboardsClient(getInstance().mActivity, GoogleSignIn.getLastSignedInAccount(getInstance().mContext))
                    .submitScore(name, score);
        }
    }

    /**
     * Has no login check, and the leaderboard intent opens only if the task succeeds. Its result
     * uses code 9004, which respondToActivityResult does not recognise and so returns false for.
     */
    public static void showLeaderboard(String name) {
        Games.getLeaderboardsClient(getInstance().mActivity, GoogleSignIn.getLastSignedInAccount(getInstance().mContext))
                .getLeaderboardIntent(name)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                    	try {
							getInstance().mActivity.startActivityForResult(intent, 9004);
						}
						catch (Exception e) {
							
						}
                    }
                });
    }
    
    public void setContext(Context context) {
        mContext = context;
    }

    public void setServerAuthCode(String serverAuthCode) {
        mServerAuthCode = serverAuthCode;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Runs once: later calls keep the existing client. It needs mContext to be set first, because
     * GoogleSignIn.getClient is given mContext.
     */
    private void initialize() {
        if (mGoogleSignInClient != null) {
            return;
        }
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);
    }

    /**
     * Requires initialize to have run (via onCreate or refreshAuthCode) and mActivity to be set;
     * the outcome arrives in respondToActivityResult under REQUEST_CODE_SIGN_IN.
     */
    public static void signIn() {
        Intent signInIntent = getInstance().mGoogleSignInClient.getSignInIntent();
        getInstance().mActivity.startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
    }

    /**
     * Without an activity this returns before signing out. Otherwise, once the sign-out task
     * completes, successful or not, state is cleared and a failed, non-clicked login is reported
     * to Unity and to every registered listener.
     */
    public void logout() {
    	if (mActivity == null) {
    		return;
    	}
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        mIsLoggedIn = false;
                        mAccountData = null;
                        googleDidLogin(false, mIsLoggedIn, mAccountData, null);
                    }
                });
    }

    public static boolean isLoggedIn() {
        return getInstance().mIsLoggedIn;
    }

    public GoogleAccountData getAccountData() {
        return mAccountData;
    }

    public void addListener(GoogleLoginListener listener) {
        mGoogleLoginListeners.add(listener);
    }

    public void removeListener(GoogleLoginListener listener) {
        mGoogleLoginListeners.remove(listener);
    }

    /**
     * Returns true when the request code is one of this plugin's, and false for other codes or if
     * handling threw; a sign-in result that can't be read is still reported as a failed login. A
     * result here counts as a sign-in the user clicked.
     */
    public boolean respondToActivityResult(final Activity activity, int requestCode, int resultCode, Intent intent) {
    	try {
    		if (requestCode == REQUEST_CODE_SIGN_IN) {
    			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
    			if (result.isSuccess()) {
    				handleSignInResult(result.getSignInAccount(), true, null);
    			} else {
    				// handleError notifies Unity only: mIsLoggedIn and the listeners are left as
    				// they were.
    				handleError(result.getStatus().getStatusCode(), result.getStatus().getStatusMessage());
    			}
    			return true;
    		}
    		else if (requestCode == REQUEST_CODE_SHARE) {
    			if (resultCode == Activity.RESULT_OK) {
    				Log.e(TAG, "share result activity");
    			}
    			return true;
    		}
    		else if (requestCode == REQUEST_CODE_RESOLVE_ERROR) {
    			Log.e(TAG, "resolve error activity result");
    			return true;
    		}
    	}
    	catch (Exception e) {
    		if (requestCode == REQUEST_CODE_SIGN_IN) {
    			handleError(CommonStatusCodes.ERROR, e.toString());
    		}
    		return false;
    	}
    	
    	return false;
    }

    /**
     * Builds the client if needed and posts the silent sign-in to the UI thread. With no activity
     * set, nothing runs and the listener is never called.
     */
    public void refreshAuthCode(final GoogleLoginListener loginListener) {
        initialize();
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    silentSignin(loginListener);
                }
            });
        }
    }

    /**
     * When the silent sign-in task fails, no callback fires, so loginListener hears only about
     * successes. A success is passed on as a clicked sign-in (true).
     */
    public void silentSignin(final GoogleLoginListener loginListener) {
        if (mGoogleSignInClient == null) {
            return;
        }
        mGoogleSignInClient.silentSignIn()
                .addOnCompleteListener(mActivity, new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            handleSignInResult(task.getResult(), true, loginListener);
                        }
                    }
                });
    }

    /**
     * The lifecycle hooks keep mActivity pointing at the latest activity that later sign-in and
     * dialog calls use.
     */
    public void onCreate(Activity activity) {
        mActivity = activity;
        initialize();
    }

    public void onStart(Activity activity) {
        mActivity = activity;
    }

    public void onPause(Activity activity) {}

    public void onStop(Activity activity) {}

    public void onResume(Activity activity) {
        mActivity = activity;
    }

    /**
     * Handle any error returned from the API.
     *
     * @param statusCode the status code returned from the API.
     * @param errorDetail an optional message returned from the API.
     */
    private void handleError(int statusCode, String errorDetail) {
        Log.e(TAG, "Error : " + statusCode + " " + errorDetail);
    	UnityPlayer.UnitySendMessage("PlayerHolder", "OnLoginFailed", "");
    }

    private void handleSignInResult(final GoogleSignInAccount account,
                                    final boolean isUserClickedSignin,
                                    final GoogleLoginListener loginListener) {
        try {
            if (account != null) {
                // Play Games popups are anchored to the activity's content view.
                final View popupView = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
                Games.getGamesClient(mActivity, account).setViewForPopups(popupView);
                mAccountData = new GoogleAccountData();
                // The server auth code is stored at once. id and name are filled only after the
                // player lookup completes, so a failure report carries an object with auth set and
                // id and name empty.
                mAccountData.auth = account.getServerAuthCode();
                Games.getPlayersClient(mContext, account).getCurrentPlayer()
                        .addOnCompleteListener(new OnCompleteListener<Player>() {
                            @Override
                            public void onComplete(@NonNull Task<Player> task) {
                                // On failure both this listener and the failure listener run, and
                                // the early return keeps the result to a single googleDidLogin
                                // call per attempt.
                                if (task.getException() != null) {
                                    return; // the failure listener reports it
                                }
                                try {
                                    Player currentPlayer = task.getResult();
                                    mAccountData.id = currentPlayer.getPlayerId();
                                    mAccountData.name = currentPlayer.getDisplayName();
                                    googleDidLogin(isUserClickedSignin, true, mAccountData, loginListener);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    googleDidLogin(isUserClickedSignin, false, mAccountData, loginListener);
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        googleDidLogin(isUserClickedSignin, false, mAccountData, loginListener);
                    }
                });
            } else {
                // A null account is reported as a failure and passes the existing mAccountData
                // unchanged.
                googleDidLogin(isUserClickedSignin, false, mAccountData, loginListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            googleDidLogin(isUserClickedSignin, false, mAccountData, loginListener);
        }
    }

    /**
     * Listeners receive the mAccountData field, not the accountData argument. When loginListener
     * is given, only that listener is called and registered listeners are skipped.
     */
    private void googleDidLogin(boolean isUserClickedSignin, boolean success, GoogleAccountData accountData, GoogleLoginListener loginListener) {
        mIsLoggedIn = success;
        if (mIsLoggedIn) {
            UnityPlayer.UnitySendMessage("PlayerHolder", "OnLoginSuccess", "");
        } else {
            UnityPlayer.UnitySendMessage("PlayerHolder", "OnLoginFailed", "");
        }
        if (loginListener == null) {
            // A listener must not add or remove listeners from inside this callback, because
            // changing the ArrayList during the for-each loop throws
            // ConcurrentModificationException.
            for (GoogleLoginListener listener: mGoogleLoginListeners) {
                listener.googleDidLogin(isUserClickedSignin, mIsLoggedIn, mAccountData);
            }
        } else {
            loginListener.googleDidLogin(isUserClickedSignin, mIsLoggedIn, mAccountData);
        }
    }
}
