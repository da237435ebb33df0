/*
 * Uploads one compressed log batch as a multipart request. The constructor adds a userId form
 * field and a compressedLog binary field before send calls closeBody and submits the request
 * through NativeApp.sendHttpRequest.
 */
package com.ellelin.mobile.android;

import com.ellelin.mobile.android.network.MultipartRequest;
import com.ellelin.mobile.network.HttpResponse;
import com.ellelin.mobile.network.HttpResponseHandler;
import com.ellelin.mobile.network.errors.NetworkError;

import java.io.IOException;

public class ServerCompressedLogRequest extends MultipartRequest {
    private static final String USER_ID_PARAM = "userId";
    private static final String COMPRESSED_LOG_PARAM = "compressedLog";

    public ServerCompressedLogRequest(String user, byte[] compressedLog) throws IOException {
        addFormField(USER_ID_PARAM, user);
        addBinaryField(COMPRESSED_LOG_PARAM, compressedLog);
    }

    /**
     * The outcome is ignored, since both handler methods are empty.
     */
    public void send() {
        closeBody();
        NativeApp.sendHttpRequest(this, new HttpResponseHandler() {
            @Override
            public void handle(HttpResponse response) {
            }

            @Override
            public void onFailed(NetworkError error) {
            }
        });
    }

    /**
     * Every batch goes to this one fixed endpoint.
     */
    @Override
    public String getUrl() {
        return "https://logs.example/app/log/compressed";
    }
}
