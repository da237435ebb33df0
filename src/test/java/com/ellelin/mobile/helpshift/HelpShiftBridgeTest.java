/*
 * Drives the HelpShift bridge through AndroidHelpShiftProtocol's static calls against a running
 * GameActivity under Robolectric, and checks the exact order of what reaches the Helpshift SDK and
 * the native side. Two shadows feed one shared list. ShadowHelpShiftBridge turns each native
 * callback into a keyword plus its first pointer. RecordingHelpshift logs each SDK call and passes
 * install and the screen calls on to the SDK itself. A test links, sets up and adds a delegate
 * (linkAndSetUp does this and drops what it logs), then acts, then calls settle, which drains the
 * main looper and the GL thread and returns the entries logged since the last settle.
 */
package com.ellelin.mobile.helpshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ellelin.mobile.android.AndroidGlView;
import com.ellelin.mobile.android.GameActivity;
import com.ellelin.mobile.android.GameHost;
import com.ellelin.mobile.api.FirebaseRemoteMessagingService;
import com.ellelin.mobile.bridge.ObjectMapper;
import com.helpshift.Helpshift;
import com.helpshift.HelpshiftEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The HelpShift bridge as the launcher registers it, over HelpShiftSDK and the Helpshift SDK
 * stand-in; what reaches the SDK is recorded on the way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HelpShiftBridgeTest.ShadowHelpShiftBridge.class, HelpShiftBridgeTest.RecordingHelpshift.class},
        instrumentedPackages = "com.helpshift")
public class HelpShiftBridgeTest {

    // Both shadows append here and settle reads it after the GL thread has run, so the list is
    // synchronized. setUp and settle clear it, so each assertion sees only the entries logged
    // since the previous settle.
    static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Records the native callbacks of the HelpShift bridge.
     */
    @Implements(AndroidHelpShiftProtocol.class)
    public static class ShadowHelpShiftBridge {
        /**
         * Each entry is a keyword and the first pointer only; ctxPointer is never logged, so
         * addDelegate(handle, 1, 2) shows up as "began 1".
         */
        @Implementation
        protected static void HelpShiftDelegate_sessionBegan(long pointer, long ctxPointer) {
            CALLS.add("began " + pointer);
        }

        @Implementation
        protected static void HelpShiftDelegate_sessionEnded(long pointer, long ctxPointer) {
            CALLS.add("ended " + pointer);
        }

        @Implementation
        protected static void HelpShiftDelegate_newConversationStarted(long pointer, long ctxPointer, String message) {
            CALLS.add("started " + pointer + " " + message);
        }

        @Implementation
        protected static void HelpShiftDelegate_userRepliedToConversation(long pointer, long ctxPointer, String message) {
            CALLS.add("replied " + pointer + " " + message);
        }

        @Implementation
        protected static void HelpShiftDelegate_userCompletedCustomerSatisfactionSurvey(long pointer, long ctxPointer, int rating, String feedback) {
            CALLS.add("survey " + pointer + " " + rating + " " + feedback);
        }

        @Implementation
        protected static void HelpShiftDelegate_conversationEnded(long pointer, long ctxPointer) {
            CALLS.add("conversation ended " + pointer);
        }

        @Implementation
        protected static void HelpShiftDelegate_didReceiveNotification(long pointer, long ctxPointer, int count) {
            CALLS.add("notification " + pointer + " " + count);
        }

        /**
         * The handler callbacks carry the first pointer passed to the query, so
         * checkIfConversationActive(handle, 3, 4) logs as "active 3 ...".
         */
        @Implementation
        protected static void HelpShiftConversationHandler_handleConversationUpdate(long pointer, long ctxPointer, boolean active) {
            CALLS.add("active " + pointer + " " + active);
        }

        @Implementation
        protected static void HelpShiftConversationHandler_handleConversationError(long pointer, long ctxPointer) {
            CALLS.add("conversation error " + pointer);
        }

        @Implementation
        protected static void HelpShiftNotificationHandler_handleNotificationCountUpdate(long pointer, long ctxPointer, int count) {
            CALLS.add("count " + pointer + " " + count);
        }

        @Implementation
        protected static void HelpShiftNotificationHandler_handleNotificationError(long pointer, long ctxPointer) {
            CALLS.add("count error " + pointer);
        }
    }

    /**
     * Records what HelpShiftSDK hands the Helpshift SDK, then lets the stand-in do its work.
     */
    @Implements(Helpshift.class)
    public static class RecordingHelpshift {
        @Implementation
        protected static void install(Application application, String platformId, String domain, Map<String, Object> config) {
            CALLS.add("install " + platformId + " " + domain);
            reflector(HelpshiftReflector.class).install(application, platformId, domain, config);
        }

        /**
         * Unlike install and the screens, login, setLanguage and registerPushToken are only logged
         * and never reach the SDK. The TreeMap sorts the user keys so the string is stable, e.g.
         * {userEmail=..., userId=..., userName=...}.
         */
        @Implementation
        protected static void login(Map<String, Object> user) {
            CALLS.add("login " + new TreeMap<>(user));
        }

        @Implementation
        protected static void setLanguage(String language) {
            CALLS.add("language " + language);
        }

        @Implementation
        protected static void registerPushToken(String token) {
            CALLS.add("token " + token);
        }

        @Implementation
        protected static void showFAQs(Activity activity, Map<String, Object> config) {
            CALLS.add("faqs " + describe(config));
            reflector(HelpshiftReflector.class).showFAQs(activity, config);
        }

        @Implementation
        protected static void showSingleFAQ(Activity activity, String faqId, Map<String, Object> config) {
            CALLS.add("faq " + faqId);
            reflector(HelpshiftReflector.class).showSingleFAQ(activity, faqId, config);
        }

        @Implementation
        protected static void showConversation(Activity activity, Map<String, Object> config) {
            CALLS.add("conversation " + describe(config));
            reflector(HelpshiftReflector.class).showConversation(activity, config);
        }

        /**
         * Turns a screen config into a stable string. Keys are sorted, and the tags array, whose
         * own toString shows no elements, becomes a list in its given order ([vip, new] stays
         * unsorted). The cifs map is sorted by property name, and an empty config prints as {}.
         */
        private static String describe(Map<String, Object> config) {
            Map<String, Object> sorted = new TreeMap<>(config);
            if (config.get("tags") != null) {
                sorted.put("tags", Arrays.asList((String[]) config.get("tags")));
            }
            if (config.get("cifs") != null) {
                sorted.put("cifs", new TreeMap<>((Map<?, ?>) config.get("cifs")));
            }
            return sorted.toString();
        }
    }

    // Reaches the original static Helpshift methods past RecordingHelpshift, so a logged call
    // still has the SDK's effect.
    @ForType(Helpshift.class)
    interface HelpshiftReflector {
        @Static @Direct void install(Application application, String platformId, String domain, Map<String, Object> config);

        @Static @Direct void showFAQs(Activity activity, Map<String, Object> config);

        @Static @Direct void showSingleFAQ(Activity activity, String faqId, Map<String, Object> config);

        @Static @Direct void showConversation(Activity activity, Map<String, Object> config);
    }

    private GameActivity activity;
    private AndroidGlView view;

    // The activity is created, started and resumed before each test, and its GL view is kept for
    // settle, which needs it to wait on the GL thread.
    @Before
    public void setUp() {
        CALLS.clear();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        view = GameHost.glView(activity);
    }

    /**
     * Lets the main thread hand on the SDK's events, then waits for the native callbacks.
     */
    private List<String> settle() {
        shadowOf(Looper.getMainLooper()).idle();
        GameHost.onGlThread(view, () -> { });
        // Copies before clearing, so the returned list is unaffected by later entries and the next
        // settle starts empty.
        List<String> calls = new ArrayList<>(CALLS);
        CALLS.clear();
        return calls;
    }

    // Links, installs with the platform id and domain, registers delegate pointer 1 (context 2)
    // and settles, so the install entry is dropped and the test sees only its own calls.
    private int linkAndSetUp() {
        int handle = AndroidHelpShiftProtocol.link();
        AndroidHelpShiftProtocol.setup(handle, "game_platform_1", "key", "game.helpshift.com");
        AndroidHelpShiftProtocol.addDelegate(handle, 1, 2);
        settle();
        return handle;
    }

    // SDK entries are logged as the calls run, so all of them come before the delegate entries.
    // Delegate 5 is removed before any screen, so only pointer 1 gets one began/ended pair for
    // each of the three screens. A screen with nothing configured gets {}.
    @Test
    public void setupInstallsAndEachScreenIsASessionForTheDelegates() {
        int handle = AndroidHelpShiftProtocol.link();
        AndroidHelpShiftProtocol.setup(handle, "game_platform_1", "key", "game.helpshift.com");
        AndroidHelpShiftProtocol.addDelegate(handle, 1, 2);
        AndroidHelpShiftProtocol.addDelegate(handle, 5, 6);
        AndroidHelpShiftProtocol.removeDelegate(handle, 5, 6);

        AndroidHelpShiftProtocol.showFAQ(handle);
        AndroidHelpShiftProtocol.showSingleFAQ(handle, "42");
        AndroidHelpShiftProtocol.showSupportConversation(handle);

        assertEquals(Arrays.asList("install game_platform_1 game.helpshift.com", "faqs {}", "faq 42", "conversation {}",
                "began 1", "ended 1", "began 1", "ended 1", "began 1", "ended 1"), settle());
    }

    // Properties become cifs typed by their setter (boolean, number, singleline, date, with the
    // date string kept as given), identity becomes a login, and the language is set before its
    // screen. After clearProperties the FAQ screen keeps the tags but has no cifs and no
    // enableContactUs. Only the first five entries are checked, since session callbacks follow.
    @Test
    public void identityPropertiesTagsPolicyAndLanguageReachTheScreens() {
        int handle = linkAndSetUp();
        AndroidHelpShiftProtocol.setUserIdentifier(handle, "u7", "Ann", "ann@example.com");
        AndroidHelpShiftProtocol.addUserBooleanProperty(handle, "pro", true);
        AndroidHelpShiftProtocol.addUserIntProperty(handle, "level", 7);
        AndroidHelpShiftProtocol.addUserStringProperty(handle, "clan", "owls");
        AndroidHelpShiftProtocol.addUserDateProperty(handle, "joined", "1700000000000");
        AndroidHelpShiftProtocol.setTags(handle, ObjectMapper.convert_StringArray_To_ByteArray(new String[] {"vip", "new"}));
        AndroidHelpShiftProtocol.setEnableContactUs(handle, new byte[] {0, 0, 0, 0, 2});
        AndroidHelpShiftProtocol.setLanguage(handle, "de");
        AndroidHelpShiftProtocol.showSupportConversation(handle);

        AndroidHelpShiftProtocol.clearProperties(handle);
        AndroidHelpShiftProtocol.setEnableContactUs(handle, new byte[] {1});
        AndroidHelpShiftProtocol.showFAQ(handle, "fr");

        List<String> calls = settle();
        assertEquals(Arrays.asList(
                "login {userEmail=ann@example.com, userId=u7, userName=Ann}",
                "language de",
                "conversation {cifs={clan={type=singleline, value=owls}, joined={type=date, value=1700000000000},"
                        + " level={type=number, value=7}, pro={type=boolean, value=true}},"
                        + " enableContactUs=AFTER_VIEWING_FAQS, tags=[vip, new]}",
                "language fr",
                "faqs {tags=[vip, new]}"), calls.subList(0, 5));
    }

    // Before setup, each query is answered with its error callback, logged under the query's first
    // pointer (1 and 3).
    @Test
    public void queriesAnswerWithErrorsBeforeSetup() {
        int handle = AndroidHelpShiftProtocol.link();
        AndroidHelpShiftProtocol.checkIfConversationActive(handle, 1, 2);
        AndroidHelpShiftProtocol.requestUnreadMessagesCount(handle, 3, 4);

        assertEquals(Arrays.asList("conversation error 1", "count error 3"), settle());
    }

    // Drives the SDK's listener directly. CONVERSATION_START marks the conversation active,
    // CONVERSATION_RESOLVED (with null data) marks it inactive, and CONVERSATION_STATUS with
    // DATA_IS_ISSUE_OPEN true marks it active again, as the three active entries show. The
    // delegate entries read the message, body, rating and feedback from the data maps.
    @Test
    public void conversationEventsReachTheDelegatesAndTheConversationState() {
        int handle = linkAndSetUp();
        HelpShiftSDK sdk = (HelpShiftSDK) AndroidHelpShiftProtocol.getImplementation(handle);

        sdk.onEventOccurred(HelpshiftEvent.CONVERSATION_START, event(HelpshiftEvent.DATA_MESSAGE, "help"));
        AndroidHelpShiftProtocol.checkIfConversationActive(handle, 3, 4);
        sdk.onEventOccurred(HelpshiftEvent.MESSAGE_ADD, event(HelpshiftEvent.DATA_MESSAGE_BODY, "more"));
        Map<String, Object> survey = event(HelpshiftEvent.DATA_CSAT_RATING, 5);
        survey.put(HelpshiftEvent.DATA_ADDITIONAL_FEEDBACK, "great");
        sdk.onEventOccurred(HelpshiftEvent.CSAT_SUBMIT, survey);
        sdk.onEventOccurred(HelpshiftEvent.CONVERSATION_RESOLVED, null);
        AndroidHelpShiftProtocol.checkIfConversationActive(handle, 3, 4);
        sdk.onEventOccurred(HelpshiftEvent.CONVERSATION_STATUS, event(HelpshiftEvent.DATA_IS_ISSUE_OPEN, true));
        AndroidHelpShiftProtocol.checkIfConversationActive(handle, 3, 4);

        assertEquals(Arrays.asList("started 1 help", "active 3 true", "replied 1 more", "survey 1 5 great",
                "conversation ended 1", "active 3 false", "active 3 true"), settle());
    }

    // Feeds the push service two intents as the system would deliver them. The new token is passed
    // on to registerPushToken, and a message with origin helpshift reaches the delegate as an
    // unread count of 1 without posting a system notification. That count answers the next unread
    // query, and showing the conversation brings it to 0; contains is used because that screen
    // also logs session entries.
    @Test
    public void pushTokenAndMessagesForwardedByNameReachTheSdk() throws Exception {
        int handle = linkAndSetUp();
        AndroidHelpShiftProtocol.showSupportConversation(handle);
        settle();

        // The system hands the push service a new token, then a push from HelpShift.
        Robolectric.buildService(FirebaseRemoteMessagingService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "push-token")).create().startCommand(0, 1);
        Robolectric.buildService(FirebaseRemoteMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("origin", "helpshift").putExtra("google.message_id", "m1").putExtra("title", "t").putExtra("text", "x"))
                .create().startCommand(0, 1);
        assertEquals(Arrays.asList("token push-token", "notification 1 1"), settle());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        AndroidHelpShiftProtocol.requestUnreadMessagesCount(handle, 3, 4);
        assertEquals(Collections.singletonList("count 3 1"), settle());
        AndroidHelpShiftProtocol.showSupportConversation(handle);
        AndroidHelpShiftProtocol.requestUnreadMessagesCount(handle, 3, 4);
        assertTrue(settle().contains("count 3 0"));
    }

    // DummyHelpShiftApi must answer both queries synchronously with their error callbacks, since
    // the answers list is checked without any settle. haveSupport is true for HelpShiftApi and
    // false for DummyHelpShiftApi itself.
    @Test
    public void facadeSupportsOnlyItsOwnTypeAndItsDummyAnswersQueriesWithErrors() {
        DummyHelpShiftApi api = new DummyHelpShiftApi();
        List<String> answers = new ArrayList<>();
        api.checkIfConversationActive(new HelpShiftConversationHandler() {
            public void handleConversationError() { answers.add("conversation error"); }
            public void handleConversationUpdate(boolean active) { answers.add("active"); }
        });
        api.requestUnreadMessagesCount(new HelpShiftNotificationHandler() {
            public void handleNotificationCountUpdate(int count) { answers.add("count"); }
            public void handleNotificationError() { answers.add("count error"); }
        });

        assertEquals(Arrays.asList("conversation error", "count error"), answers);
        assertTrue(api.haveSupport(HelpShiftApi.class));
        assertFalse(api.haveSupport(DummyHelpShiftApi.class));
    }

    // Returns a mutable HashMap so a test can add keys, as the survey event adds its feedback.
    private static Map<String, Object> event(String key, Object value) {
        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        return data;
    }
}
