/*
 * Stand-in for the Helpshift support SDK (SDK X), which is not served from a public repository
 * and works only with Helpshift's servers. It keeps what the app hands it (install, user,
 * language, push token) and the agent's messages that came by push and are not yet read, and
 * tells the events listener on the main thread. It shows no screens: a screen that is asked for
 * is a session that begins and, with no user to stay in it, ends at once; the conversation screen
 * marks the agent's messages as read. Calls before install are ignored, as the SDK does.
 */
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class Helpshift {
    private static Application application;
    private static String platformId;
    private static String domain;
    private static HelpshiftEventsListener listener;
    private static Map<String, Object> user;
    private static String language;
    private static String pushToken;
    private static int unreadCount;

    private Helpshift() {
    }

    public static synchronized void install(Application application, String platformId, String domain, Map<String, Object> config) {
        Helpshift.application = application;
        Helpshift.platformId = platformId;
        Helpshift.domain = domain;
    }

    public static synchronized void setHelpshiftEventsListener(HelpshiftEventsListener listener) {
        Helpshift.listener = listener;
    }

    public static synchronized void login(Map<String, Object> userData) {
        if (application != null) {
            user = new HashMap<>(userData);
        }
    }

    public static synchronized void setLanguage(String language) {
        if (application != null) {
            Helpshift.language = language;
        }
    }

    public static synchronized void registerPushToken(String token) {
        if (application != null) {
            pushToken = token;
        }
    }

    /**
     * A push from Helpshift is an agent's message: it stays unread until the conversation is
     * shown.
     */
    public static void handlePush(Map<String, String> data) {
        synchronized (Helpshift.class) {
            if (application == null) {
                return;
            }
            unreadCount++;
        }
        fire(HelpshiftEvent.AGENT_MESSAGE_RECEIVED, new HashMap<String, Object>(data));
    }

    public static void requestUnreadMessageCount(boolean shouldFetchFromServer) {
        Map<String, Object> event = new HashMap<>();
        synchronized (Helpshift.class) {
            if (application == null) {
                return;
            }
            event.put(HelpshiftEvent.DATA_MESSAGE_COUNT, unreadCount);
        }
        fire(HelpshiftEvent.RECEIVED_UNREAD_MESSAGE_COUNT, event);
    }

    public static void showConversation(Activity activity, Map<String, Object> config) {
        synchronized (Helpshift.class) {
            if (application == null) {
                return;
            }
            unreadCount = 0;
        }
        session();
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        if (isInstalled()) {
            session();
        }
    }

    public static void showSingleFAQ(Activity activity, String publishId, Map<String, Object> config) {
        if (isInstalled()) {
            session();
        }
    }

    private static synchronized boolean isInstalled() {
        return application != null;
    }

    private static void session() {
        fire(HelpshiftEvent.SDK_SESSION_STARTED, null);
        fire(HelpshiftEvent.SDK_SESSION_ENDED, null);
    }

    private static void fire(final String eventName, final Map<String, Object> data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HelpshiftEventsListener current;
                synchronized (Helpshift.class) {
                    current = listener;
                }
                if (current != null) {
                    current.onEventOccurred(eventName, data);
                }
            }
        });
    }
}
