/*
 * Builds the multipart body in memory. Call closeBody only after every field, because fields added
 * later are not in the content it has already set.
 */
package com.ellelin.mobile.android.network;

import com.ellelin.mobile.network.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A multipart/form-data POST. Fields are added in order; closeBody writes the final boundary and
 * makes the parts the request's content.
 */
public class MultipartRequest extends HttpRequest {
    private static final String LINE_END = "\r\n";

    /**
     * A new random UUID for each request, used in the content type and in every part delimiter.
     */
    private final String boundary = UUID.randomUUID().toString();
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public MultipartRequest() {
        super("POST");
        setType("multipart/form-data; boundary=" + boundary);
    }

    public void addFormField(String name, String value) throws IOException {
        // With name a and value 1, this writes --boundary, then Content-Disposition: form-data;
        // name="a", then Content-Type: text/plain; charset=UTF-8, a blank line, and 1, with each
        // line ending in CRLF.
        writePartHeader("form-data; name=\"" + name + "\"", "text/plain; charset=UTF-8");
        body.write(value.getBytes(StandardCharsets.UTF_8));
        write(LINE_END);
    }

    public void addBinaryField(String name, byte[] data) throws IOException {
        writePartHeader("form-data; name=\"" + name + "\"; filename=\"" + name + "\"", "application/octet-stream");
        body.write(data);
        write(LINE_END);
    }

    public void closeBody() {
        write("--" + boundary + "--" + LINE_END);
        setContent(body.toByteArray());
    }

    private void writePartHeader(String disposition, String contentType) {
        write("--" + boundary + LINE_END);
        write("Content-Disposition: " + disposition + LINE_END);
        write("Content-Type: " + contentType + LINE_END + LINE_END);
    }

    private void write(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // The three-argument write declares no IOException, so the helpers and closeBody throw no
        // checked exception; only the body.write(byte[]) calls in the add methods do.
        body.write(bytes, 0, bytes.length);
    }
}
