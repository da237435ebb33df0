/*
 * Connects native code to HelpShiftProtocol implementations through integer handles. Native code
 * calls link to get a handle, which creates an implementation from the Supplier set by initialize.
 * Native code then passes that handle as the first argument of the static forwarding methods,
 * which look the implementation up in the shared implementations list and call it. Callbacks go
 * the other way: each pointer and ctxPointer pair is wrapped in a Native* handler or delegate,
 * whose methods hand the matching static native method to a RenderingThreadRunner. unlink empties
 * a slot so that link can reuse it, and initialize must run before the first link.
 */
package com.ellelin.mobile.helpshift;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.helpshift.config.ContactUsPolicy;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AndroidHelpShiftProtocol extends ObjectMapper {

    /**
     * The slot index is the handle. unlink sets a slot to null instead of removing it, so the
     * indexes of other live handles never shift, and a later link fills the lowest null slot
     * first.
     */
    private static List<HelpShiftProtocol> implementations = Collections.synchronizedList(new ArrayList<>());

    /**
     * Factory that link calls once per new handle; it stays null until initialize is called, so
     * link needs initialize first.
     */
    private static Supplier implementationSupplier;

    /**
     * Wraps the native callback pair in a NativeHelpShiftDelegate. id must be a handle returned by
     * link and not yet passed to unlink, because this lookup does no range or null check.
     */
    public static void addDelegate(int id, long pointer, long ctxPointer) {
        HelpShiftDelegate param = new NativeHelpShiftDelegate(pointer, ctxPointer);
        implementations.get(id).addDelegate(param);
    }

    public static void addUserBooleanProperty(int id, String _key, boolean _value) {
        implementations.get(id).addUserBooleanProperty(_key, _value);
    }

    public static void addUserDateProperty(int id, String _key, String _value) {
        implementations.get(id).addUserDateProperty(_key, _value);
    }

    public static void addUserIntProperty(int id, String _key, int _value) {
        implementations.get(id).addUserIntProperty(_key, _value);
    }

    public static void addUserStringProperty(int id, String _key, String _value) {
        implementations.get(id).addUserStringProperty(_key, _value);
    }

    /**
     * The implementation reports back through the handler's two methods, which call native code
     * with this same pointer pair.
     */
    public static void checkIfConversationActive(int id, long pointer, long ctxPointer) {
        HelpShiftConversationHandler param = new NativeHelpShiftConversationHandler(pointer, ctxPointer);
        implementations.get(id).checkIfConversationActive(param);
    }

    public static void clearProperties(int id) {
        implementations.get(id).clearProperties();
    }

    /**
     * Decodes the buffer with readContactUsPolicy and closes the stream afterwards. A buffer too
     * short for the layout raises an EOFException, which is rethrown unchecked so callers need not
     * declare IOException.
     */
    private static ContactUsPolicy convert_ByteArray_To_ContactUsPolicy(byte[] buffer) {
        try {
            try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(buffer))) {
                return readContactUsPolicy(stream);
            }
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike the forwarding methods, this checks the range first; a handle that is in range but
     * has been unlinked still returns null.
     */
    public static HelpShiftProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        return implementations.get(handle);
    }

    public static void initialize(Supplier supplier) {
        implementationSupplier = supplier;
    }

    /**
     * Synchronized so that two concurrent links cannot both take the same free slot between
     * indexOf and set or add. Example: with slots [A, null, C], indexOf(null) is 1 and the new
     * implementation goes into slot 1; with [A, B] there is no null, so it is appended and handle
     * 2 is returned.
     */
    @SuppressWarnings("unused")
    public static synchronized int link() {
        int handle = implementations.indexOf(null);
        if (handle < 0) {
            handle = implementations.size();
            implementations.add(implementationSupplier.get());
        } else {
            implementations.set(handle, implementationSupplier.get());
        }
        return handle;
    }

    /**
     * The layout is a boolean null flag followed, only when the flag is false, by a big-endian int
     * ordinal. Example: bytes 00 00 00 00 02 read as false, then 2, giving
     * ContactUsPolicy.values()[2]; a first byte of 01 returns null without reading further. An
     * ordinal outside values() throws ArrayIndexOutOfBoundsException, and reordering the enum
     * constants changes what each ordinal means.
     */
    private static ContactUsPolicy readContactUsPolicy(DataInputStream stream) throws IOException {
        if (stream.readBoolean()) {
            return null;
        }
        return ContactUsPolicy.values()[stream.readInt()];
    }

    /**
     * Builds a fresh wrapper from the pair. It equals the one addDelegate built for the same pair,
     * because equality is on pointer and ctxPointer rather than identity.
     */
    public static void removeDelegate(int id, long pointer, long ctxPointer) {
        HelpShiftDelegate param = new NativeHelpShiftDelegate(pointer, ctxPointer);
        implementations.get(id).removeDelegate(param);
    }

    public static void requestUnreadMessagesCount(int id, long pointer, long ctxPointer) {
        HelpShiftNotificationHandler param = new NativeHelpShiftNotificationHandler(pointer, ctxPointer);
        implementations.get(id).requestUnreadMessagesCount(param);
    }

    /**
     * policyBuffer uses the flag-plus-ordinal layout of readContactUsPolicy, so the implementation
     * receives null when the flag byte is nonzero.
     */
    public static void setEnableContactUs(int id, byte[] policyBuffer) {
        ContactUsPolicy _policy = convert_ByteArray_To_ContactUsPolicy(policyBuffer);
        implementations.get(id).setEnableContactUs(_policy);
    }

    public static void setLanguage(int id, String _language) {
        implementations.get(id).setLanguage(_language);
    }

    /**
     * Decoded by convert_ByteArray_To_StringArray, which this class inherits through ObjectMapper.
     */
    public static void setTags(int id, byte[] tagsBuffer) {
        String[] tags = convert_ByteArray_To_StringArray(tagsBuffer);
        implementations.get(id).setTags(tags);
    }

    public static void setUserIdentifier(int id, String _identifier, String _name, String _email) {
        implementations.get(id).setUserIdentifier(_identifier, _name, _email);
    }

    public static void setup(int id, String _appId, String _apiKey, String _domain) {
        implementations.get(id).setup(_appId, _apiKey, _domain);
    }

    public static void showFAQ(int id) {
        implementations.get(id).showFAQ();
    }

    public static void showFAQ(int id, String _language) {
        implementations.get(id).showFAQ(_language);
    }

    public static void showSingleFAQ(int id, String _faqId) {
        implementations.get(id).showSingleFAQ(_faqId);
    }

    public static void showSupportConversation(int id) {
        implementations.get(id).showSupportConversation();
    }

    /**
     * Range-checked like getImplementation. The slot is nulled rather than removed so other
     * handles keep their index; calling this twice on one id only nulls the slot again.
     */
    public static void unlink(int id) {
        if (id < 0 || id >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + id);
        }
        implementations.set(id, null);
    }

    /**
     * Native entry points that the wrapper classes below call. pointer and ctxPointer are passed
     * back exactly as native code supplied them in the matching forwarding call.
     */
    public static native void HelpShiftDelegate_conversationEnded(long pointer, long ctxPointer);

    public static native void HelpShiftDelegate_didReceiveNotification(long pointer, long ctxPointer, int messageCount);

    public static native void HelpShiftDelegate_newConversationStarted(long pointer, long ctxPointer, String newConversationMessage);

    public static native void HelpShiftDelegate_sessionBegan(long pointer, long ctxPointer);

    public static native void HelpShiftDelegate_sessionEnded(long pointer, long ctxPointer);

    public static native void HelpShiftDelegate_userCompletedCustomerSatisfactionSurvey(long pointer, long ctxPointer, int rating, String feedback);

    public static native void HelpShiftDelegate_userRepliedToConversation(long pointer, long ctxPointer, String newMessage);

    public static native void HelpShiftConversationHandler_handleConversationError(long pointer, long ctxPointer);

    public static native void HelpShiftConversationHandler_handleConversationUpdate(long pointer, long ctxPointer, boolean userHasActiveConversations);

    public static native void HelpShiftNotificationHandler_handleNotificationCountUpdate(long pointer, long ctxPointer, int messageCount);

    public static native void HelpShiftNotificationHandler_handleNotificationError(long pointer, long ctxPointer);

    /**
     * Carries the native pair for one conversation query. equals and hashCode depend only on the
     * pair, so two wrappers built from the same pair are interchangeable in hash-based
     * collections.
     */
    private static class NativeHelpShiftConversationHandler implements HelpShiftConversationHandler {

        private final long pointer;
        private final long ctxPointer;

        NativeHelpShiftConversationHandler(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object object) {
            if (!(object instanceof NativeHelpShiftConversationHandler)) {
                return false;
            }
            NativeHelpShiftConversationHandler other = (NativeHelpShiftConversationHandler) object;
            return this.pointer == other.pointer &&
                    this.ctxPointer == other.ctxPointer;
        }

        @Override
        public void handleConversationError() {
            // The native call is wrapped in a Runnable and handed to a new RenderingThreadRunner,
            // which decides where and when it runs; the Runnable captures pointer and ctxPointer
            // from the final fields.
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftConversationHandler_handleConversationError(pointer, ctxPointer);
                }
            });
        }

        @Override
        public void handleConversationUpdate(final boolean userHasActiveConversations) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftConversationHandler_handleConversationUpdate(pointer, ctxPointer, userHasActiveConversations);
                }
            });
        }

        @Override
        public int hashCode() {
            // XOR of both hashes keeps hashCode consistent with equals. Long.hashCode folds each
            // value as (int)(v ^ (v >>> 32)), so pointer 0x100000001 contributes 0.
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

    }

    /**
     * Adapts a native listener pair to HelpShiftDelegate. Every callback is forwarded the same way
     * through a RenderingThreadRunner, with its arguments captured as final parameters for the
     * Runnable.
     */
    private static class NativeHelpShiftDelegate implements HelpShiftDelegate {

        private final long pointer;
        private final long ctxPointer;

        NativeHelpShiftDelegate(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public void conversationEnded() {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftDelegate_conversationEnded(pointer, ctxPointer);
                }
            });
        }

        @Override
        public void didReceiveNotification(final int messageCount) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftDelegate_didReceiveNotification(pointer, ctxPointer, messageCount);
                }
            });
        }

        /**
         * Equality on the pair lets removeDelegate's new wrapper match the one addDelegate made
         * for the same native listener.
         */
        @Override
        public boolean equals(Object object) {
            if (!(object instanceof NativeHelpShiftDelegate)) {
                return false;
            }
            NativeHelpShiftDelegate other = (NativeHelpShiftDelegate) object;
            return this.pointer == other.pointer &&
                    this.ctxPointer == other.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void newConversationStarted(final String newConversationMessage) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftDelegate_newConversationStarted(pointer, ctxPointer, newConversationMessage);
                }
            });
        }

        @Override
        public void sessionBegan() {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftDelegate_sessionBegan(pointer, ctxPointer);
                }
            });
        }

        @Override
        public void sessionEnded() {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftDelegate_sessionEnded(pointer, ctxPointer);
                }
            });
        }

        /**
         * optionalFeedback is passed to native code as is, including null.
         */
        @Override
        public void userCompletedCustomerSatisfactionSurvey(final int rating, final String optionalFeedback) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftDelegate_userCompletedCustomerSatisfactionSurvey(pointer, ctxPointer, rating, optionalFeedback);
                }
            });
        }

        @Override
        public void userRepliedToConversation(final String newMessage) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftDelegate_userRepliedToConversation(pointer, ctxPointer, newMessage);
                }
            });
        }

    }

    /**
     * Same pattern as NativeHelpShiftConversationHandler, used for the replies to
     * requestUnreadMessagesCount.
     */
    private static class NativeHelpShiftNotificationHandler implements HelpShiftNotificationHandler {

        private final long pointer;
        private final long ctxPointer;

        NativeHelpShiftNotificationHandler(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object object) {
            if (!(object instanceof NativeHelpShiftNotificationHandler)) {
                return false;
            }
            NativeHelpShiftNotificationHandler other = (NativeHelpShiftNotificationHandler) object;
            return this.pointer == other.pointer &&
                    this.ctxPointer == other.ctxPointer;
        }

        @Override
        public void handleNotificationCountUpdate(final int count) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftNotificationHandler_handleNotificationCountUpdate(pointer, ctxPointer, count);
                }
            });
        }

        @Override
        public void handleNotificationError() {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    HelpShiftNotificationHandler_handleNotificationError(pointer, ctxPointer);
                }
            });
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

    }

    /**
     * Factory given to initialize. link calls get once each time it fills a slot, so each handle
     * receives whatever instance get returns.
     */
    public interface Supplier {
        HelpShiftProtocol get();
    }

}
