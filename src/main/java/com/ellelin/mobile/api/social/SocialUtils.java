package com.ellelin.mobile.api.social;

/**
 * Declares an empty final class with no fields or methods.
 */
public final class SocialUtils {
}
