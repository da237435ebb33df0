package com.ellelin.mobile.network;

import java.nio.charset.StandardCharsets;

/**
 * A request for RequestExecutor. GET sends the content as the query string, POST as the body with
 * getType() as its content type.
 */
public class HttpRequest {
    private final String method;
    private String url;
    private int timeOut;
    private String type = "application/x-www-form-urlencoded";
    private byte[] content;

    public HttpRequest(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public void setContent(String content) {
        this.content = content.getBytes(StandardCharsets.UTF_8);
    }
}
