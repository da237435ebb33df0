package com.ellelin.mobile.api;

import com.ellelin.mobile.api.facebook.FacebookApiProtocol;

/**
 * A Java facade over a Facebook protocol. Subclasses choose the backend by what they pass in.
 */
public abstract class FacebookApi {
    private final FacebookApiProtocol implementation;

    protected FacebookApi(FacebookApiProtocol implementation) {
        this.implementation = implementation;
    }
}
