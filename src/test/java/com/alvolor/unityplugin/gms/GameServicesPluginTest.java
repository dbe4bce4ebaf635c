/*
 * Checks how GameServicesPlugin reports sign-in, auth-code refresh, logout and scores, using
 * sign-in classes that keep the last chosen account in a static field. Each test launches the app
 * logged out with the registered listener attached. Sign-in is completed by answering the screen
 * the plugin started for result and then idling the looper, so the plugin's reports reach Unity
 * and the listeners. Assertions read Unity messages through Host.unity(), log lines through
 * Host.logs() and listener calls from told.
 */
package com.alvolor.unityplugin.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alvolor.unity.Host;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameServicesPluginTest {
    private Activity activity;
    private final GameServicesPlugin plugin = GameServicesPlugin.getInstance();
    private final List<String> told = new ArrayList<>();
    /**
     * Records each call as "success id", with null for the id when no account data comes, so a
     * logout reads "false null".
     */
    private final GameServicesPlugin.GoogleLoginListener registered =
            (clicked, success, data) -> told.add(success + " " + (data == null ? null : data.id));

    @Before
    public void launchLoggedOut() throws Exception {
        activity = Host.launch();
        // Logging out first drops any account left by an earlier sign-in. The listener is added
        // only after idling, so this logout's report never reaches told. Clearing the log leaves
        // Host.unity() with only the test's own messages.
        plugin.logout();
        Host.idle();
        plugin.addListener(registered);
        ShadowLog.clear();
    }

    @After
    public void removeListener() {
        plugin.removeListener(registered);
    }

    /** The sign-in screen answers: with an account when playerId is given, else backed out. */
    private void answerSignIn(String playerId) {
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // The plugin must have started the sign-in action, and the answer goes back under that
        // screen's request code.
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, screen.intent.getAction());
        Intent answer = new Intent();
        if (playerId != null) {
            answer.putExtra(GoogleSignInApi.EXTRA_PLAYER_ID, playerId)
                    .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Ada")
                    .putExtra(GoogleSignInApi.EXTRA_SERVER_AUTH_CODE, "auth-" + playerId);
        }
        // RESULT_OK is sent even for a back-out: GoogleSignInApi treats a result without a player
        // id as cancelled, with status 12501.
        shadowOf(activity).callOnActivityResult(screen.requestCode, Activity.RESULT_OK, answer);
        Host.idle();
    }

    private void signIn() {
        GameServicesPlugin.signIn();
        answerSignIn("p1");
        // Clears the logs and told, so each test sees only what follows the sign-in.
        ShadowLog.clear();
        told.clear();
    }

    @Test
    public void signInReportsEachOutcome() {
        GameServicesPlugin.signIn();
        answerSignIn(null);
        assertEquals(List.of("PlayerHolder.OnLoginFailed()"), Host.unity());
        assertFalse(GameServicesPlugin.isLoggedIn());

        GameServicesPlugin.signIn();
        answerSignIn("p1");
        // Index 1 is checked because the failed attempt's message, at index 0, was not cleared.
        assertEquals("PlayerHolder.OnLoginSuccess()", Host.unity().get(1));
        assertTrue(GameServicesPlugin.isLoggedIn());
        GameServicesPlugin.GoogleAccountData data = plugin.getAccountData();
        assertEquals(List.of("p1", "Ada", "auth-p1"), List.of(data.id, data.name, data.auth));
        // Only the successful attempt reached the registered listener; the backed-out one added
        // nothing.
        assertEquals(List.of("true p1"), told);
    }

    @Test
    public void refreshAuthCodeTellsOnlyItsListenerAndNeedsASignIn() {
        List<String> own = new ArrayList<>();
        // With no account signed in, this listener is never called and nothing reaches Unity; own
        // later holds only the second listener's entry.
        plugin.refreshAuthCode((clicked, success, data) -> own.add("before"));
        Host.idle();
        assertTrue(Host.unity().isEmpty());

        signIn();
        plugin.refreshAuthCode((clicked, success, data) -> own.add(success + " " + data.id));
        Host.idle();
        assertEquals(List.of("PlayerHolder.OnLoginSuccess()"), Host.unity());
        assertEquals(List.of("true p1"), own);
        // The refresh reports to Unity and to its own listener only, not to the registered one.
        assertTrue(told.isEmpty());
    }

    @Test
    public void logoutReportsLoggedOut() {
        signIn();
        plugin.logout();
        Host.idle();
        assertEquals(List.of("PlayerHolder.OnLoginFailed()"), Host.unity());
        assertFalse(GameServicesPlugin.isLoggedIn());
        assertEquals(List.of("false null"), told);
    }

    @Test
    public void scoresNeedALoginAndTheLeaderboardOpens() {
        // Before sign-in the score is dropped, so nothing is logged under PlayGames.
        GameServicesPlugin.uploadScore("lb_distance", 1200);
        assertTrue(Host.logs("PlayGames").isEmpty());

        signIn();
        GameServicesPlugin.uploadScore("lb_distance", 1200);
        assertEquals(List.of("submitScore lb_distance 1200"), Host.logs("PlayGames"));

        GameServicesPlugin.showLeaderboard("lb_distance");
        Host.idle();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // The leaderboard screen is started for result under request code 9004, and its intent
        // names the leaderboard.
        assertEquals(9004, screen.requestCode);
        assertEquals("lb_distance", screen.intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
    }
}
