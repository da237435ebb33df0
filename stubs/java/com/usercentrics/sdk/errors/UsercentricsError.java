/*
 * Stand-in for the Usercentrics consent SDK's error (see Usercentrics.java).
 */
package com.usercentrics.sdk.errors;

public class UsercentricsError extends Exception {
    public UsercentricsError(String message) {
        super(message);
    }
}
