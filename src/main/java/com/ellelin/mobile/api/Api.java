package com.ellelin.mobile.api;

/**
 * A Java facade over one of the engine's services.
 */
public interface Api {
    /**
     * True when this facade is the given kind of Api.
     */
    <T extends Api> boolean haveSupport(Class<T> api);
}
