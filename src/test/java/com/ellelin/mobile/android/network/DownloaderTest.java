/*
 * Tests Downloader against a local MockWebServer, with a Robolectric shadow in place of its four
 * native progress callbacks, so each callback becomes one string in a shared list. A string gets
 * the suffix " off GL" when its callback ran on a thread whose name does not begin with
 * "GLThread", so the exact-match assertions only pass for callbacks delivered on the GL thread.
 * Before each test, setUp clears the list, starts the server and sets up a GameActivity. awaitEnd
 * then polls until enough finish or error lines have been recorded.
 */
package com.ellelin.mobile.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellelin.mobile.android.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/**
 * Downloads for the engine (job 16): progress callbacks, and the error codes Downloader names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloaderTest.ShadowDownloader.class)
public class DownloaderTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own server, started in
     * setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();

    /** Records Downloader's native callbacks with the thread they came on. */
    @Implements(Downloader.class)
    public static class ShadowDownloader {
        /**
         * Static, so the test can read what any shadow instance recorded; the download thread
         * appends through record and the test reads through calls, and both methods lock the
         * class.
         */
        static final List<String> CALLS = new ArrayList<>();

        private static synchronized void record(String call) {
            // An empty suffix means the callback came on the GL thread, so an expected string such
            // as "finish 11 22" matches only then.
            CALLS.add(call + (Thread.currentThread().getName().startsWith("GLThread") ? "" : " off GL"));
        }

        static synchronized List<String> calls() {
            // Returns a copy, so the caller can iterate while callbacks keep appending.
            return new ArrayList<>(CALLS);
        }

        @Implementation
        protected void native_progressError(long pointer, long handle, int errorCode, String error) {
            record("error " + pointer + " " + handle + " " + errorCode);
        }

        @Implementation
        protected void native_progressFinish(long pointer, long handle) {
            record("finish " + pointer + " " + handle);
        }

        @Implementation
        protected void native_progressStart(long pointer, long handle, long total) {
            record("start " + pointer + " " + handle + " " + total);
        }

        @Implementation
        protected void native_progressUpdate(long pointer, long handle, byte[] data) {
            // Only the chunk length is kept, and the first test parses it back from after "update
            // ".
            record("update " + data.length);
        }
    }

    @Before
    public void setUp() throws IOException {
        ShadowDownloader.CALLS.clear();
        server.start();
        Robolectric.buildActivity(GameActivity.class).setup();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /**
     * Polls up to 800 times 50 ms, about 40 s, which outlasts the 30 s read timeout of the slow
     * case. The count is cumulative since setUp, so a second download in the same test needs
     * awaitEnd(2), a third awaitEnd(3).
     */
    private static List<String> awaitEnd(int count) throws InterruptedException {
        for (int i = 0; i < 800; i++) {
            List<String> calls = ShadowDownloader.calls();
            if (calls.stream().filter(c -> c.startsWith("finish") || c.startsWith("error")).count() >= count) {
                return calls;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("download did not end: " + ShadowDownloader.calls());
    }

    @Test
    public void downloadGivesStartUpdatesAndFinishOnGlThread() throws Exception {
        // A body of 10000 zero bytes, larger than one 4096-byte chunk, so several update callbacks
        // are needed.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[10000])));
        new Downloader().asyncDownload(11, 22, server.url("/pack.bin").toString());

        List<String> calls = awaitEnd(1);
        // The start line carries pointer 11, handle 22 and the total length 10000.
        assertEquals("start 11 22 10000", calls.get(0));
        assertEquals("finish 11 22", calls.get(calls.size() - 1));
        int total = 0;
        // Every line between start and finish must be an update; chunk sizes such as 4096, 4096
        // and 1808 would each pass the size check and sum to 10000.
        for (String update : calls.subList(1, calls.size() - 1)) {
            int size = Integer.parseInt(update.substring("update ".length()));
            assertTrue(size <= 4096);
            total += size;
        }
        assertEquals(10000, total);
    }

    @Test
    public void failuresGiveTheirErrorCodes() throws Exception {
        Downloader downloader = new Downloader();
        server.enqueue(new MockResponse().setResponseCode(404));
        downloader.asyncDownload(1, 1, server.url("/missing").toString());
        downloader.asyncDownload(1, 2, "");
        // The 404 must end with error code 5 and the empty URL with code 2; containsAll leaves the
        // order of the two errors unchecked.
        assertTrue(awaitEnd(2).containsAll(List.of("error 1 1 5", "error 1 2 2")));

        // The read timeout is the configuration's 30 s.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        downloader.asyncDownload(1, 3, server.url("/slow").toString());
        // NO_RESPONSE holds the connection open without answering, so the read times out and error
        // code 1 is expected; awaitEnd(3) counts the two earlier errors.
        assertTrue(awaitEnd(3).contains("error 1 3 1"));
    }
}
