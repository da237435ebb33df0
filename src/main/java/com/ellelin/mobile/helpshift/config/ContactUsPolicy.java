package com.ellelin.mobile.helpshift.config;

/**
 * When the support screens offer to contact support. The native side sends the ordinal, so the
 * order is fixed.
 */
public enum ContactUsPolicy {
    ALWAYS,
    NEVER,
    AFTER_VIEWING_FAQS,
    AFTER_MARKING_ANSWER_UNHELPFUL
}
