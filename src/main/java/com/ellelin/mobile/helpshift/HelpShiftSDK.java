/*
 * Game calls and SDK events meet here, possibly on different threads. Every shared field is read
 * and written under this object's monitor. Delegates and handlers are called after the lock is
 * released, on copies taken inside it, so a callback may add or remove delegates without breaking
 * the loop that calls it. Unread counts travel in two flows, told apart by notificationRequests:
 * counts that follow an agent's message go to delegates, and explicitly requested counts go to
 * waiting handlers.
 */
package com.ellelin.mobile.helpshift;

import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.helpshift.config.ContactUsPolicy;
import com.helpshift.Helpshift;
import com.helpshift.HelpshiftEvent;
import com.helpshift.HelpshiftEventsListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HelpShiftProtocol over the Helpshift SDK. setup installs the SDK for the application and makes
 * this object its events listener; the events go on to the added delegates and to the handlers
 * waiting for an unread count. User properties, tags and the contact-us policy are kept here and
 * passed in the config of every screen shown. Until setup, the two queries answer with an error.
 */
public class HelpShiftSDK implements HelpShiftProtocol, HelpshiftEventsListener {

    /**
     * Serves as the source of the application for install, as the context for every screen and as
     * the UI thread the screens are opened on.
     */
    private final BaseActivity activity;

    private final List<HelpShiftDelegate> delegates = new ArrayList<>();

    /**
     * Handlers waiting for the unread count; the next count event answers all of them.
     */
    private final List<HelpShiftNotificationHandler> countHandlers = new ArrayList<>();

    /**
     * Custom issue fields by key, each a map of "type" and "value" as the SDK reads them.
     */
    private final Map<String, Object> properties = new HashMap<>();

    /**
     * Null until setTags is called; the array is stored as given and put into every later config
     * while it is non-null.
     */
    private String[] tags;

    /**
     * While null, configs carry no enableContactUs entry.
     */
    private ContactUsPolicy contactUsPolicy;

    /**
     * Set only in setup and never cleared; both queries check it.
     */
    private boolean installed;

    /**
     * False until a conversation event arrives; it follows those events, and
     * checkIfConversationActive reports it as is.
     */
    private boolean conversationActive;

    /**
     * Unread counts asked for because an agent's message arrived; each such count goes to the
     * delegates instead of the waiting handlers.
     */
    private int notificationRequests;

    public HelpShiftSDK(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * The SDK knows the app by its id (the platform id) and domain; it takes no API key.
     */
    @Override
    public void setup(String appId, String apiKey, String domain) {
        Helpshift.install(activity.getApplication(), appId, domain, new HashMap<String, Object>());
        // installed turns true only after both calls return, so if install throws, the queries
        // keep answering with errors.
        Helpshift.setHelpshiftEventsListener(this);
        synchronized (this) {
            installed = true;
        }
    }

    @Override
    public synchronized void addDelegate(HelpShiftDelegate delegate) {
        delegates.add(delegate);
    }

    @Override
    public synchronized void removeDelegate(HelpShiftDelegate delegate) {
        delegates.remove(delegate);
    }

    @Override
    public void addUserBooleanProperty(String key, boolean value) {
        // Booleans and ints are stored as text, e.g. "true" or "7".
        addProperty(key, "boolean", String.valueOf(value));
    }

    @Override
    public void addUserDateProperty(String key, String value) {
        addProperty(key, "date", value);
    }

    @Override
    public void addUserIntProperty(String key, int value) {
        addProperty(key, "number", String.valueOf(value));
    }

    @Override
    public void addUserStringProperty(String key, String value) {
        addProperty(key, "singleline", value);
    }

    /**
     * A later call with the same key replaces the earlier field whatever its type. Example:
     * addUserIntProperty("level", 7) stores level as {type=number, value=7}.
     */
    private synchronized void addProperty(String key, String type, String value) {
        Map<String, String> field = new HashMap<>();
        field.put("type", type);
        field.put("value", value);
        properties.put(key, field);
    }

    @Override
    public synchronized void clearProperties() {
        // Affects only screens shown after this call, because each config holds its own copy of
        // the fields.
        properties.clear();
    }

    @Override
    public synchronized void setEnableContactUs(ContactUsPolicy policy) {
        contactUsPolicy = policy;
    }

    @Override
    public synchronized void setTags(String[] tags) {
        this.tags = tags;
    }

    @Override
    public void setLanguage(String language) {
        Helpshift.setLanguage(language);
    }

    @Override
    public void setUserIdentifier(String identifier, String name, String email) {
        // A null name or email goes into the map as is, since HashMap accepts null values.
        Map<String, Object> user = new HashMap<>();
        user.put("userId", identifier);
        user.put("userName", name);
        user.put("userEmail", email);
        Helpshift.login(user);
    }

    @Override
    public void checkIfConversationActive(HelpShiftConversationHandler handler) {
        boolean ready;
        boolean active;
        // Both flags are read under one lock so that they belong to the same moment; the handler
        // runs after the lock is released, on the caller's thread.
        synchronized (this) {
            ready = installed;
            active = conversationActive;
        }
        if (ready) {
            handler.handleConversationUpdate(active);
        } else {
            handler.handleConversationError();
        }
    }

    @Override
    public void requestUnreadMessagesCount(HelpShiftNotificationHandler handler) {
        boolean ready;
        synchronized (this) {
            ready = installed;
            if (ready) {
                // The handler is queued before the SDK request is sent, so a count event that
                // arrives at once still finds it.
                countHandlers.add(handler);
            }
        }
        if (ready) {
            // Every call sends its own request, but the first count event not claimed by a
            // notification answers every handler waiting at that time.
            Helpshift.requestUnreadMessageCount(false);
        } else {
            handler.handleNotificationError();
        }
    }

    @Override
    public void showFAQ() {
        // Built on the calling thread, so the screen gets the tags, fields and policy as they
        // stand at this call, not as they stand when the UI thread runs.
        final Map<String, Object> config = config();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Helpshift.showFAQs(activity, config);
            }
        });
    }

    @Override
    public void showFAQ(String language) {
        setLanguage(language);
        showFAQ();
    }

    @Override
    public void showSingleFAQ(final String faqId) {
        final Map<String, Object> config = config();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Helpshift.showSingleFAQ(activity, faqId, config);
            }
        });
    }

    @Override
    public void showSupportConversation() {
        final Map<String, Object> config = config();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Helpshift.showConversation(activity, config);
            }
        });
    }

    /**
     * Only values that were set are added, so an untouched object yields an empty map. The fields
     * map is copied so that later changes miss a screen already queued, while the tags array and
     * each inner field map are shared. enableContactUs carries the constant's name, e.g.
     * "AFTER_VIEWING_FAQS".
     */
    private synchronized Map<String, Object> config() {
        Map<String, Object> config = new HashMap<>();
        if (tags != null) {
            config.put("tags", tags);
        }
        if (!properties.isEmpty()) {
            config.put("cifs", new HashMap<>(properties));
        }
        if (contactUsPolicy != null) {
            config.put("enableContactUs", contactUsPolicy.name());
        }
        return config;
    }

    /**
     * Hands an SDK event on. A message from an agent is told to the delegates with the unread
     * count that the SDK gives for it; any other unread count answers the waiting handlers.
     */
    @Override
    public void onEventOccurred(String eventName, Map<String, Object> data) {
        List<HelpShiftDelegate> targets;
        // Only a count event that is not claimed by a notification fills this list.
        List<HelpShiftNotificationHandler> waiting = new ArrayList<>();
        boolean notification = false;
        synchronized (this) {
            // A copy, so the callbacks below can run without the lock.
            targets = new ArrayList<>(delegates);
            if (HelpshiftEvent.AGENT_MESSAGE_RECEIVED.equals(eventName)) {
                // This is a counter rather than a flag, so two agent messages that arrive before
                // any count send the next two count events to the delegates.
                notificationRequests++;
            } else if (HelpshiftEvent.RECEIVED_UNREAD_MESSAGE_COUNT.equals(eventName)) {
                // Example: with notificationRequests at 1, the next count event lowers it to 0 and
                // goes to the delegates only, and the waiting handlers stay queued for the count
                // event after it.
                notification = notificationRequests > 0;
                if (notification) {
                    notificationRequests--;
                } else {
                    waiting.addAll(countHandlers);
                    countHandlers.clear();
                }
            } else if (HelpshiftEvent.CONVERSATION_STATUS.equals(eventName)) {
                // The SDK reports the open state directly; this value overrides whatever the start
                // and resolve events set.
                conversationActive = (Boolean) data.get(HelpshiftEvent.DATA_IS_ISSUE_OPEN);
            } else if (HelpshiftEvent.CONVERSATION_START.equals(eventName)) {
                conversationActive = true;
            } else if (HelpshiftEvent.CONVERSATION_RESOLVED.equals(eventName)
                    || HelpshiftEvent.CONVERSATION_REJECTED.equals(eventName)) {
                conversationActive = false;
            }
        }

        // Runs outside the lock, using only the copies and flags taken above.
        switch (eventName) {
            case HelpshiftEvent.SDK_SESSION_STARTED:
                for (HelpShiftDelegate delegate : targets) {
                    delegate.sessionBegan();
                }
                break;
            case HelpshiftEvent.SDK_SESSION_ENDED:
                for (HelpShiftDelegate delegate : targets) {
                    delegate.sessionEnded();
                }
                break;
            case HelpshiftEvent.CONVERSATION_START:
                for (HelpShiftDelegate delegate : targets) {
                    delegate.newConversationStarted((String) data.get(HelpshiftEvent.DATA_MESSAGE));
                }
                break;
            case HelpshiftEvent.MESSAGE_ADD:
                for (HelpShiftDelegate delegate : targets) {
                    delegate.userRepliedToConversation((String) data.get(HelpshiftEvent.DATA_MESSAGE_BODY));
                }
                break;
            case HelpshiftEvent.CSAT_SUBMIT:
                for (HelpShiftDelegate delegate : targets) {
                    delegate.userCompletedCustomerSatisfactionSurvey((Integer) data.get(HelpshiftEvent.DATA_CSAT_RATING),
                            (String) data.get(HelpshiftEvent.DATA_ADDITIONAL_FEEDBACK));
                }
                break;
            case HelpshiftEvent.CONVERSATION_RESOLVED:
            case HelpshiftEvent.CONVERSATION_REJECTED:
                for (HelpShiftDelegate delegate : targets) {
                    delegate.conversationEnded();
                }
                break;
            case HelpshiftEvent.AGENT_MESSAGE_RECEIVED:
                // The counter was already raised above, so the count event this request brings
                // goes to the delegates.
                Helpshift.requestUnreadMessageCount(false);
                break;
            case HelpshiftEvent.RECEIVED_UNREAD_MESSAGE_COUNT:
                int count = (Integer) data.get(HelpshiftEvent.DATA_MESSAGE_COUNT);
                // A count reaches either the delegates or the waiting handlers, never both,
                // because waiting stays empty whenever notification is true.
                if (notification) {
                    for (HelpShiftDelegate delegate : targets) {
                        delegate.didReceiveNotification(count);
                    }
                }
                for (HelpShiftNotificationHandler handler : waiting) {
                    handler.handleNotificationCountUpdate(count);
                }
                break;
            // Every other event, CONVERSATION_STATUS among them, only updates the state above.
            default:
        }
    }
}
