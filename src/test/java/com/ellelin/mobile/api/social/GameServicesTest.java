/*
 * Drives the game services bridge under Robolectric, with a shadow replacing the native callbacks
 * of AndroidGameServicesProtocol so that each callback appends one formatted line to a shared
 * list. A test calls the static protocol methods with a linked handle and answers the sign-in
 * screen through ShadowActivity. It then calls settle so the queued work finishes, and compares
 * what calls() drains. Each recorded line echoes its listener's pointer and ctx pair, such as 1 2
 * or 7 8, which is how a test tells which listener fired. The last two tests use the
 * SocialGamingNetworkApi facade and its dummy directly.
 */
package com.ellelin.mobile.api.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ellelin.mobile.android.AndroidPreferences;
import com.ellelin.mobile.android.GameActivity;
import com.ellelin.mobile.android.GameHost;
import com.ellelin.mobile.bridge.ObjectMapper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameServicesTest.ShadowGameServices.class)
public class GameServicesTest {

    /** Records what the game services bridge hands to the engine. */
    @Implements(AndroidGameServicesProtocol.class)
    public static class ShadowGameServices {
        /**
         * The list is static and shared by every test, which is why setUp clears it; a
         * copy-on-write list lets callbacks append from another thread while the test thread
         * reads.
         */
        static final List<String> CALLS = new CopyOnWriteArrayList<>();

        static String map(byte[] info) {
            // Copying the decoded map into a TreeMap prints its keys in alphabetical order, e.g.
            // display_name, family_name, given_name, id, which is the order the expected strings
            // below are written in.
            return String.valueOf(new TreeMap<>(ObjectMapper.convert_ByteArray_To_StringToStringMap(info)));
        }

        @Implementation
        protected static void SignInListener_onSuccess(long pointer, long ctx, byte[] info) {
            CALLS.add("signIn " + pointer + " " + ctx + " " + map(info));
        }

        @Implementation
        protected static void SignInListener_onFail(long pointer, long ctx, String error) {
            CALLS.add("signInFail " + pointer + " " + ctx + " " + error);
        }

        @Implementation
        protected static void StatusListener_onChanged(long pointer, long ctx, boolean signedIn, String id, byte[] info) {
            CALLS.add("status " + pointer + " " + ctx + " " + signedIn + " " + id + " " + map(info));
        }

        @Implementation
        protected static void RefreshUserInfoListener_onSuccess(long pointer, long ctx, byte[] info) {
            CALLS.add("userInfo " + pointer + " " + ctx + " " + map(info));
        }

        @Implementation
        protected static void RefreshUserInfoListener_onFailure(long pointer, long ctx, String error) {
            CALLS.add("userInfoFail " + pointer + " " + ctx + " " + error);
        }

        @Implementation
        protected static void LeaderboardProgressCallback_onProgressReceiveSuccess(long pointer, long ctx, int score) {
            CALLS.add("score " + pointer + " " + ctx + " " + score);
        }

        @Implementation
        protected static void LeaderboardProgressCallback_onProgressReceiveError(long pointer, long ctx, String error) {
            CALLS.add("scoreFail " + pointer + " " + ctx + " " + error);
        }
    }

    private GameActivity activity;
    private int handle;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Signing out first means each test starts with no signed-in account, even if an earlier
        // test left one.
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        handle = AndroidGameServicesProtocol.link();
        // The list is cleared after link so nothing reported while linking or signing out leaks
        // into a test's assertions.
        ShadowGameServices.CALLS.clear();
    }

    /** Lets main-thread posts and the GL-thread hops they start run out. */
    private void settle() {
        // Each of the four rounds idles the main looper and then passes an empty task through
        // GameHost.onGlThread, so a chain of up to four hops back and forth between the two
        // threads completes before a test asserts.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            GameHost.onGlThread(GameHost.glView(activity), () -> { });
        }
    }

    private List<String> calls() {
        // The list is copied and then cleared, so each call returns only what arrived since the
        // previous call; a test can call it just to throw earlier callbacks away.
        List<String> calls = new ArrayList<>(ShadowGameServices.CALLS);
        ShadowGameServices.CALLS.clear();
        return calls;
    }

    /** The sign-in screen's answer: the account the user chose, or none. */
    private void answerSignIn(String accountId) {
        // The sign-in screen must be the next activity started for result and carry request code
        // 900001.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(900001, request.requestCode);
        // A null account answers with RESULT_CANCELED and no data, which the bridge reports as a
        // cancelled sign-in; otherwise RESULT_OK carries the id, token and name extras that the
        // info maps below are built from.
        Intent data = accountId == null ? null : new Intent().putExtra("id", accountId)
                .putExtra("idToken", "token-" + accountId).putExtra("displayName", "Ann Lee")
                .putExtra("givenName", "Ann").putExtra("familyName", "Lee");
        shadowOf(activity).receiveResult(request.intent, accountId == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        settle();
    }

    private void signIn(String accountId) {
        // Pointer 1 and ctx 2 mark the sign-in listener in the recorded lines, and settle lets the
        // screen request happen before it is answered.
        AndroidGameServicesProtocol.signIn(handle, 1, 2);
        settle();
        answerSignIn(accountId);
    }

    @Test
    public void interactiveSignInThenSilentSignInReachTheEngine() {
        AndroidGameServicesProtocol.addStatusListener(handle, 7, 8);
        assertFalse(AndroidGameServicesProtocol.isSignedIn(handle));

        signIn("g1");

        // The expected text is the sorted TreeMap form: the player fields repeat the account's id
        // and display name, and fields the answer never set print as null.
        String info = "{display_name=Ann Lee, family_name=Lee, given_name=Ann, id=g1, idToken=token-g1, photo_url=null,"
                + " player_display_name=Ann Lee, player_id=g1, player_name=Ann Lee, player_title=null, server_auth=null}";
        // The sign-in listener hears first, then the status listener 7 8, and both get the same
        // info.
        assertEquals(List.of("signIn 1 2 " + info, "status 7 8 true g1 " + info), calls());
        assertTrue(AndroidGameServicesProtocol.isSignedIn(handle));
        assertEquals("Ann", AndroidGameServicesProtocol.getProfileFirstName(handle));
        assertEquals("Lee", AndroidGameServicesProtocol.getProfileLastName(handle));
        assertEquals("Ann Lee", AndroidGameServicesProtocol.getProfileNickname(handle));
        assertEquals("g1", AndroidGameServicesProtocol.getProfileId(handle, false));

        // Once signed in, a later sign-in is silent: no screen, same answer.
        AndroidGameServicesProtocol.signIn(handle, 3, 4);
        settle();
        // No screen is started, so the second sign-in completes with the stored account and
        // reports to both listeners again with the new pair 3 4.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(List.of("signIn 3 4 " + info, "status 7 8 true g1 " + info), calls());
    }

    @Test
    public void cancelledSignInFailsAndTellsStatusListeners() {
        AndroidGameServicesProtocol.addStatusListener(handle, 7, 8);

        signIn(null);

        // A cancel reports "16: Sign-in cancelled" to the sign-in listener and a status of false
        // with a null id and an empty info map.
        assertEquals(List.of("signInFail 1 2 16: Sign-in cancelled", "status 7 8 false null {}"), calls());
        assertFalse(AndroidGameServicesProtocol.isSignedIn(handle));
        assertNull(AndroidGameServicesProtocol.getProfileId(handle, false));
    }

    @Test
    public void signOutTellsTheStatusListenersStillAdded() {
        AndroidGameServicesProtocol.addStatusListener(handle, 7, 8);
        AndroidGameServicesProtocol.addStatusListener(handle, 5, 6);
        signIn("g3");
        // Removing a registered pair returns true; the same removal after sign-out returns false
        // because the pair is gone. The calls() that follows discards the sign-in callbacks.
        assertTrue(AndroidGameServicesProtocol.removeStatusListener(handle, 5, 6));
        calls();

        AndroidGameServicesProtocol.signOut(handle);
        settle();

        List<String> calls = calls();
        assertEquals(1, calls.size());
        // Only 7 8 hears the sign-out, and the status keeps the last account id g3 and its info,
        // unlike the cancelled case with its null id and empty map.
        assertTrue(calls.get(0), calls.get(0).startsWith("status 7 8 false g3 {display_name=Ann Lee,"));
        assertFalse(AndroidGameServicesProtocol.isSignedIn(handle));
        assertFalse(AndroidGameServicesProtocol.removeStatusListener(handle, 5, 6));
        // Signed out, a sign-in needs the screen again.
        AndroidGameServicesProtocol.signIn(handle, 1, 2);
        settle();
        assertEquals(900001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void userInfoNeedsASignedInAccount() {
        // Before any sign-in, getUserInfo fails with "User is not signed in" and no screen is
        // needed for that answer.
        AndroidGameServicesProtocol.getUserInfo(handle, false, 1, 2);
        settle();
        assertEquals(List.of("userInfoFail 1 2 User is not signed in"), calls());

        signIn("g4");
        calls();
        AndroidGameServicesProtocol.getUserInfo(handle, false, 1, 2);
        settle();

        List<String> calls = calls();
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("userInfo 1 2 {display_name=Ann Lee,"));
        assertTrue(calls.get(0), calls.get(0).contains(" id=g4,"));
    }

    @Test
    public void achievementsAreShownCountedAndUnlockedForTheSignedInPlayer() {
        // An increment and a screen request made before sign-in have no visible effect: no screen
        // starts, and the increment of 4 is missing from the later total of 5.
        AndroidGameServicesProtocol.incrementAchievements(handle, "steps", 4, 0);
        AndroidGameServicesProtocol.displayAchievements(handle);
        settle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        signIn("g5");
        AndroidGameServicesProtocol.displayAchievements(handle);
        settle();
        // Once a player is signed in, the achievements screen starts with request code 6.
        assertEquals(6, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // Progress still reads 0 right after these calls and only shows 3 + 2 + 0 = 5 once
        // forceLoadAchievements has run and settled; the increment of 0 leaves the sum unchanged.
        AndroidGameServicesProtocol.incrementAchievements(handle, "steps", 3, 0);
        AndroidGameServicesProtocol.incrementAchievements(handle, "steps", 2, 0);
        AndroidGameServicesProtocol.incrementAchievements(handle, "steps", 0, 0);
        AndroidGameServicesProtocol.unlockAchievements(handle, "first_win");
        assertEquals(0, AndroidGameServicesProtocol.getAchievementsProgress(handle, "steps", 0));
        AndroidGameServicesProtocol.forceLoadAchievements(handle);
        settle();

        assertEquals(5, AndroidGameServicesProtocol.getAchievementsProgress(handle, "steps", 0));
        // Unlocking does not count as progress, since first_win still reads 0.
        assertEquals(0, AndroidGameServicesProtocol.getAchievementsProgress(handle, "first_win", 0));
        List<String> unlocked = new ArrayList<>();
        // The achievements are loaded straight from the Games client for the last signed-in
        // account, and the ids must come back in the order steps, first_win.
        for (Achievement achievement : Games.getAchievementsClient(activity,
                GoogleSignIn.getLastSignedInAccount(activity)).load(false).getResult().get()) {
            unlocked.add(achievement.getAchievementId());
        }
        assertEquals(List.of("steps", "first_win"), unlocked);
    }

    @Test
    public void leaderboardsAreShownAndKeepTheSubmittedScore() {
        AndroidGameServicesProtocol.getLeaderboardsProgress(handle, "weekly", 1, 2);
        settle();
        // The two errors tell the cases apart: "account is null" before sign-in, and "data is
        // null" when signed in with no score submitted yet.
        assertEquals(List.of("scoreFail 1 2 Leaderboard getProgress error: account is null"), calls());

        signIn("g6");
        calls();
        AndroidGameServicesProtocol.getLeaderboardsProgress(handle, "weekly", 1, 2);
        settle();
        assertEquals(List.of("scoreFail 1 2 Leaderboard getProgress error: data is null"), calls());

        AndroidGameServicesProtocol.submitLeaderboardsScore(handle, "weekly", 120);
        // After 120 and then -5 are submitted, progress reports 120, so the second submission does
        // not replace the first.
        AndroidGameServicesProtocol.submitLeaderboardsScore(handle, "weekly", -5);
        AndroidGameServicesProtocol.getLeaderboardsProgress(handle, "weekly", 3, 4);
        AndroidGameServicesProtocol.displayLeaderboards(handle, "weekly");
        settle();

        assertEquals(List.of("score 3 4 120"), calls());
        ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        // The leaderboard screen starts with request code 5.
        assertEquals(5, shown.requestCode);
    }

    @Test
    public void screensAskedForAfterSignOutOpenNothing() {
        signIn("g8");
        AndroidGameServicesProtocol.signOut(handle);
        settle();

        AndroidGameServicesProtocol.displayAchievements(handle);
        AndroidGameServicesProtocol.displayLeaderboards(handle, "weekly");
        settle();

        // Once signed out, neither screen starts, just as before any sign-in.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void facadeRemembersWhetherTheLastSignInWorked() {
        AndroidPreferences preferences = new AndroidPreferences(activity);
        // The facade is built as an anonymous subclass around a GooglePlayGameServicesApi for the
        // activity, and it shares the preferences with every call below.
        SocialGamingNetworkApi api = new SocialGamingNetworkApi(new GooglePlayGameServicesApi(activity)) { };
        List<String> results = new ArrayList<>();
        SignInListener listener = new SignInListener() {
            @Override
            public void onFail(String error) {
                results.add("fail " + error);
            }

            @Override
            public void onInteractionRequired() {
                results.add("interaction");
            }

            @Override
            public void onSuccess(Map<String, String> userInfo) {
                results.add("success " + userInfo.get("id"));
            }
        };

        // The first autoSignIn opens the screen, and cancelling it gives the first failure. The
        // next autoSignIn fails at once with "Auto sign in error" and no screen. After an explicit
        // signIn succeeds, autoSignIn succeeds again, so the outcome of the last sign-in decides
        // what autoSignIn does.
        api.autoSignIn(preferences, listener);
        settle();
        answerSignIn(null);
        api.autoSignIn(preferences, listener);

        api.signIn(preferences, listener);
        settle();
        answerSignIn("g7");
        api.autoSignIn(preferences, listener);
        settle();

        assertEquals(List.of("fail 16: Sign-in cancelled", "fail Auto sign in error", "success g7", "success g7"), results);
        // The facade keeps the info of the last successful sign-in.
        assertEquals("g7", api.getUserInfo().get("id"));
    }

    @Test
    public void dummyFacadeSignsInAndOutWithoutAService() {
        AndroidPreferences preferences = new AndroidPreferences(activity);
        DummySocialGamingNetworkApi api = new DummySocialGamingNetworkApi();
        List<String> results = new ArrayList<>();
        // The status listener is given signedIn, the id and the info map, and records them in the
        // same list as the sign-in results.
        api.addStatusListener((signedIn, id, info) -> results.add("status " + signedIn + " " + id + " " + info));
        SignInListener listener = new SignInListener() {
            @Override
            public void onFail(String error) {
                results.add("fail " + error);
            }

            @Override
            public void onInteractionRequired() {
                results.add("interaction");
            }

            @Override
            public void onSuccess(Map<String, String> userInfo) {
                results.add("success " + userInfo);
            }
        };

        // On the dummy, autoSignIn succeeds with dummy_profile_id and tells the status listener.
        // signOut reports false but keeps the id with an empty map. The autoSignIn after it fails,
        // and leaderboard progress fails with "Leaderboard not supported".
        api.autoSignIn(preferences, listener);
        assertTrue(api.isSignedIn());
        api.signOut(preferences);
        api.autoSignIn(preferences, listener);
        api.getLeaderboardsProgress("weekly", new LeaderboardProgressCallback() {
            @Override
            public void onProgressReceiveError(String errorText) {
                results.add("scoreFail " + errorText);
            }

            @Override
            public void onProgressReceiveSuccess(int progress) {
                results.add("score " + progress);
            }
        });

        assertEquals(List.of("success {id=dummy_profile_id}", "status true dummy_profile_id {id=dummy_profile_id}",
                "status false dummy_profile_id {}", "fail Auto sign in error", "scoreFail Leaderboard not supported"), results);
        assertFalse(api.isSignedIn());
        assertEquals(Map.of(), api.getUserInfo());
    }
}
