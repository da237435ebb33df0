/*
 * Turns an uncaught exception into a JSON crash report, saves it to a private file and kills the
 * process. On a later start, checkCrashReport finds that file and posts it from a background
 * thread as a form-encoded request. The file is deleted only when the server answers with success,
 * so a failed upload is retried on the next start. Constructing the handler installs it as the
 * default handler for the whole process and keeps the previous one.
 */
package com.ellelin.mobile.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.device.DeviceInfoProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final Log LOG = AndroidLog.forClass(CrashHandler.class);
    private static final String CRASHDUMP_FILENAME = "crashdump";

    private final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;
    private final NativeAndroidApplication application;

    private String url = "https://reports.example/api/error";

    /**
     * The handler that was installed before this one is captured first, so that uncaughtException
     * can put it back.
     */
    CrashHandler(NativeAndroidApplication app) {
        application = app;
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Builds on the map that getInfo returns and adds four keys; a null message is stored as
     * JSONObject.NULL so the key is still present. If a JSON error occurs, nothing is saved.
     */
    private void createCrashReport(String header, String text, String stackTrace) {
        try {
            DeviceInfoProvider deviceInfoProvider = application.getDeviceInfoProvider();
            JSONObject jsonObject = new JSONObject(deviceInfoProvider.getInfo());
            jsonObject.put("reason", header);
            jsonObject.put("message", text == null ? JSONObject.NULL : text);
            jsonObject.put("uid", getUserId());
            jsonObject.put("throwable", stackTrace);
            saveCrashReport(jsonObject);
        }
        catch (JSONException e) {
        }
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Example: new IllegalStateException("bad") gives "java.lang.IllegalStateException: bad", and
     * with a null message only "java.lang.IllegalStateException".
     */
    private static String getMessage(Throwable e) {
        String message = e.getMessage();
        if (message != null) {
            return e.getClass().getName() + ": " + message;
        }
        else {
            return e.getClass().getName();
        }
    }

    private String getUserId() {
        SharedPreferences sharedPreferences =
                application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);
        // The value comes from the preferences file named after the package, and "not registered"
        // is returned when no USER entry exists.
        return sharedPreferences.getString("USER", "not registered");
    }

    /**
     * The buffer is sized from the file length at the time of the call; any failure returns null,
     * which sendCrashReport treats as nothing to send.
     */
    private byte[] loadCrashReport(File file) {
        try (InputStream inputStream = new FileInputStream(file)) {
            byte[] buffer = new byte[(int) file.length()];
            inputStream.read(buffer);
            return buffer;
        }
        catch (Exception e) {
            return null;
        }
    }

    private void saveCrashReport(JSONObject jsonObject) {
        // MODE_PRIVATE replaces any existing dump rather than appending, so only the most recent
        // crash is kept.
        try (OutputStream outputStream = application.openFileOutput(CRASHDUMP_FILENAME, Context.MODE_PRIVATE)) {
            outputStream.write(jsonObject.toString().getBytes());
        }
        catch (IOException e) {
        }
    }

    /**
     * Both the user id and the full JSON text are URL-encoded into a "user=...&error=..." body.
     * The call runs synchronously, which is why checkCrashReport starts it on its own thread. Any
     * exception leaves the file in place for the next attempt.
     */
    private void sendCrashReport(byte[] report) {
        if (report != null) {
            try {
                String data = String.format("user=%s&error=%s", encode(getUserId()), encode(new String(report)));
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(getCrashReportingUrl());
                requestBuilder.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), data));
                OkHttpClient client = new OkHttpClient();
                try (Response response = client.newCall(requestBuilder.build()).execute()) {
                    if (response.isSuccessful()) {
                        application.deleteFile(CRASHDUMP_FILENAME);
                    }
                }
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * The check for the file runs on the calling thread, and only the load and upload run on a new
     * thread. The "error_log" file is removed on every call, whether or not a dump exists.
     */
    void checkCrashReport() {
        File file = application.getFileStreamPath(CRASHDUMP_FILENAME);
        if (file.exists()) {
            new Thread(() -> sendCrashReport(loadCrashReport(file))).start();
        }
        application.deleteFile("error_log");
    }

    public String getCrashReportingUrl() {
        return url;
    }

    /**
     * For errors that arrive already split into parts, this logs them, saves the report and ends
     * the process without restoring the previous handler.
     */
    void onUncaughtException(String header, String text, String stackTrace) {
        LOG.error("{}: {}", new Object[]{header, text});
        createCrashReport(header, text, stackTrace);
        Process.killProcess(Process.myPid());
    }

    public void setCrashReportingUrl(String url) {
        this.url = url;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The previous handler is restored first, so an exception thrown while the report is built
        // is not routed back into this method.
        Thread.setDefaultUncaughtExceptionHandler(defaultUncaughtExceptionHandler);

        String header = "Uncaught " + throwable.getClass().getName();
        LOG.error(header, throwable);
        String text = getMessage(throwable);
        String stackTrace = android.util.Log.getStackTraceString(throwable);
        // Example: RuntimeException("a") caused by IOException("b") gives
        // "java.lang.RuntimeException: a caused by java.io.IOException: b", while the header names
        // only the outer class.
        while (throwable.getCause() != null) {
            throwable = throwable.getCause();
            text += " caused by " + getMessage(throwable);
        }
        createCrashReport(header, text, stackTrace);
        // The previous handler is never invoked, so the process ends here once the report is on
        // disk.
        Process.killProcess(Process.myPid());
    }
}
