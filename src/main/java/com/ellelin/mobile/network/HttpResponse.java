/*
 * Result of an executed HTTP request: status line, content type and body.
 */
package com.ellelin.mobile.network;

public interface HttpResponse {
    int statusCode();

    String statusMessage();

    String contentType();

    byte[] getResult();

    String getResultAsString();
}
