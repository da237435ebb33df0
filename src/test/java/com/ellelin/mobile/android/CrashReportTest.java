/*
 * Robolectric tests of crash reporting. An uncaught exception or an engine fatal error writes a
 * JSON dump to the app's crashdump file. A fresh application start on the same files posts that
 * dump, form-encoded after the user id, to a local MockWebServer. The dump must survive a failed
 * post and be gone after a successful one.
 */
package com.ellelin.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Crash reports (job 11): the dump written on a crash is posted by the next start and kept until
 * the server takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    /**
     * Plays the crash-report endpoint; each test queues a response before the start whose post
     * should get it.
     */
    private final MockWebServer server = new MockWebServer();
    private NativeAndroidApplication app;
    private File dump;

    @Before
    public void setUp() throws IOException {
        server.start();
        app = (NativeAndroidApplication) RuntimeEnvironment.getApplication();
        // Fixes the device id and stored user before any start; u7 is the uid the report and the
        // post body must carry.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("USER", "u7").commit();
        // The dump's path in the app's private files directory, read directly by both tests.
        dump = app.getFileStreamPath("crashdump");
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /** A new process: a new application on the same files, reporting to the local server. */
    private void nextStart() {
        NativeAndroidApplication next = new NativeAndroidApplication();
        // Reflection reaches Application's attach, which sets the base context as the system
        // would, so the new application sees the first one's files.
        ReflectionHelpers.callInstanceMethod(next, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        // Set before onCreate, since the post the tests wait for follows that start.
        next.getCrashHandler().setCrashReportingUrl(server.url("/api/error").toString());
        next.onCreate();
    }

    private String postedError() throws InterruptedException {
        // Waits up to 10 seconds; if nothing was posted the request is null and the next line
        // throws, failing the test.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        String body = request.getBody().readUtf8();
        assertTrue(body.startsWith("user=u7&error="));
        // URL-decodes the error field back to the dump text, e.g. "a+b%21" gives "a b!", so it can
        // be compared byte for byte.
        return URLDecoder.decode(body.substring("user=u7&error=".length()), StandardCharsets.UTF_8);
    }

    @Test
    public void uncaughtExceptionDumpIsPostedAndDeletedOnSuccessOnly() throws Exception {
        // Invokes the default uncaught-exception handler directly, as the runtime does on a crash;
        // the dump must exist once it returns.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("boom", new IOException("disk")));
        String text = new String(Files.readAllBytes(dump.toPath()));
        JSONObject report = new JSONObject(text);
        assertEquals("Uncaught java.lang.IllegalStateException", report.getString("reason"));
        // The message joins each throwable's class and message with "caused by", outermost first.
        assertEquals("java.lang.IllegalStateException: boom caused by java.io.IOException: disk",
                report.getString("message"));
        assertEquals("u7", report.getString("uid"));

        // A 500 reply makes the post fail, so the dump must still exist afterwards.
        server.enqueue(new MockResponse().setResponseCode(500));
        nextStart();
        assertEquals(text, postedError());
        // Gives a delete that would follow the failed post time to happen before checking the file
        // is still there.
        Thread.sleep(500);
        assertTrue(dump.exists());

        server.enqueue(new MockResponse());
        nextStart();
        assertEquals(text, postedError());
        // Polls up to 100 times 50 ms, about 5 seconds, since the delete may come only after the
        // reply is read.
        for (int i = 0; i < 100 && dump.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(dump.exists());
    }

    @Test
    public void engineFatalErrorWritesDump() throws Exception {
        // The engine's reason, message and location land unchanged in the reason, message and
        // throwable fields, with no new start needed to write the dump.
        NativeApp.serverLogFatalError("Assert", "index out of range", "main.cpp:12");
        JSONObject report = new JSONObject(new String(Files.readAllBytes(dump.toPath())));
        assertEquals("Assert", report.getString("reason"));
        assertEquals("index out of range", report.getString("message"));
        assertEquals("main.cpp:12", report.getString("throwable"));
    }
}
