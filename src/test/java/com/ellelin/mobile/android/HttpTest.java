/*
 * Sends engine HTTP requests through NativeApp to a local MockWebServer and checks what the engine
 * receives, as ShadowNativeApp records: a response or a failure carrying the request's handler
 * number. Responses arrive on another thread, so awaitCall polls the records for them. Other tests
 * cover a RequestExecutor used with no handler, offline state and the connectivity broadcast, and
 * the multipart log upload routed to the mock server through a proxy selector. Each test gets its
 * own started server, which is shut down afterwards.
 */
package com.ellelin.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ellelin.mobile.android.network.RequestExecutor;
import com.ellelin.mobile.android.sound.AndroidMusicPlayer;
import com.ellelin.mobile.android.sound.AndroidSoundPlayer;
import com.ellelin.mobile.network.Configuration;
import com.ellelin.mobile.network.HttpRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * HTTP for the engine, network state and log batches (jobs 5, 6, 12).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeApp.class)
public class HttpTest {
    private final MockWebServer server = new MockWebServer();
    private GameActivity activity;
    private AndroidGlView view;

    @Before
    public void setUp() throws IOException {
        // Started before the activity is built, so server.url() works in every test.
        server.start();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        view = GameHost.glView(activity);
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /** The start's init sets secure(), which turns http into https; a plain server needs the other form. */
    private void initPlain() {
        // A default Configuration is used in place of the one set during start, so requests keep
        // the plain http scheme that MockWebServer serves.
        NativeApp.init(activity, new AndroidPreferences(activity), new AndroidSoundPlayer(activity),
                new AndroidMusicPlayer(activity), new Configuration.Builder().build());
        // Drops the calls made during init, so later asserts and awaitCall see only request
        // callbacks.
        ShadowNativeApp.reset();
    }

    /**
     * Polls at most 200 times at 50 ms, about 10 s, and returns the first recorded call that
     * starts with prefix. It reads snapshots from calls() because the GL thread keeps appending.
     */
    private static String awaitCall(String prefix) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (String call : ShadowNativeApp.calls()) {
                if (call.startsWith(prefix)) {
                    return call;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + prefix + " in " + ShadowNativeApp.calls());
    }

    @Test
    public void getAndPostReachEngineOnGlThread() throws Exception {
        initPlain();
        server.enqueue(new MockResponse().setBody("got").setHeader("Content-Type", "text/plain"));
        server.enqueue(new MockResponse().setBody("{}").setHeader("Content-Type", "application/json"));
        server.enqueue(new MockResponse().setBody("ok"));

        // For GET, the body is sent as the query string with its values form-encoded, so the space
        // becomes "+". The handler number 7 comes back as the last field of the record.
        NativeApp.sendHttpRequest(server.url("/get").toString(), "GET", "q=a b&n=1".getBytes(), "", 5000, 7);
        assertEquals("onResponse 200 got text/plain 7", awaitCall("onResponse"));
        assertEquals("/get?q=a+b&n=1", server.takeRequest().getPath());
        // After the reset in initPlain, the first record is this response, so its thread name
        // shows it was delivered on the GL thread.
        assertTrue(ShadowNativeApp.THREADS.get(0).startsWith("GLThread"));

        // Cleared so that awaitCall cannot match the previous response.
        ShadowNativeApp.reset();
        NativeApp.sendHttpRequest(server.url("/post").toString(), "POST", "{\"a\":1}".getBytes(), "application/json", 5000, 8);
        assertEquals("onResponse 200 {} application/json 8", awaitCall("onResponse"));
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("{\"a\":1}", post.getBody().readUtf8());
        // Checked with startsWith because a charset parameter may be appended to the type.
        assertTrue(post.getHeader("Content-Type").startsWith("application/json"));

        // Without a type the request's default one is sent.
        ShadowNativeApp.reset();
        NativeApp.sendHttpRequest(server.url("/post").toString(), "POST", "x=1".getBytes(), "", 5000, 9);
        awaitCall("onResponse 200 ok");
        assertTrue(server.takeRequest().getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
    }

    @Test
    public void getFormPairsArriveWhole() throws Exception {
        initPlain();
        server.enqueue(new MockResponse().setBody("ok"));
        // Exercises splitting: a pair splits at its first '=' only, so "a=b=c" keeps "b=c" as its
        // value and the inner '=' is escaped as %3D. A bare "flag" gets an empty value, and "://"
        // in a value is escaped.
        NativeApp.sendHttpRequest(server.url("/get").toString(), "GET",
                "a=b=c&flag&empty=&back=https://x".getBytes(), "", 5000, 6);
        awaitCall("onResponse 200 ok");
        assertEquals("/get?a=b%3Dc&flag=&empty=&back=https%3A%2F%2Fx", server.takeRequest().getPath());
    }

    @Test
    public void requestWithoutHandlerFreesItsConnection() throws Exception {
        server.enqueue(new MockResponse().setBody("dropped"));
        // Executed with a null handler, so no engine callback is expected; the response still has
        // to be handled so that the connection can be reused.
        RequestExecutor executor = new RequestExecutor();
        HttpRequest request = new HttpRequest("GET");
        request.setUrl(server.url("/dropped").toString());
        executor.execute(request, null);
        server.takeRequest(10, TimeUnit.SECONDS);

        // Reads the executor's private OkHttp client. OkHttp puts a connection back in its pool as
        // idle only once the response body is closed, so one idle connection shows the body was
        // closed.
        OkHttpClient client = ReflectionHelpers.getField(executor, "client");
        for (int i = 0; i < 100 && client.connectionPool().idleConnectionCount() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, client.connectionPool().idleConnectionCount());
    }

    @Test
    public void errorsReachEngineWithTypeAndCode() throws Exception {
        initPlain();
        // An HTTP error status arrives as failure type 3, with the status as the error code and
        // handler 3. The recorded line omits the error description.
        server.enqueue(new MockResponse().setResponseCode(404));
        NativeApp.sendHttpRequest(server.url("/missing").toString(), "GET", new byte[0], "", 5000, 3);
        assertEquals("onResponseFailed 3 404 3", awaitCall("onResponseFailed"));

        ShadowNativeApp.reset();
        // Starting and then stopping a second server yields a URL with nothing listening, so the
        // connection is refused. This arrives as type 1 with code 0.
        MockWebServer gone = new MockWebServer();
        gone.start();
        String closed = gone.url("/").toString();
        gone.shutdown();
        NativeApp.sendHttpRequest(closed, "GET", new byte[0], "", 5000, 4);
        assertEquals("onResponseFailed 1 0 4", awaitCall("onResponseFailed"));
    }

    @Test
    public void offlineFailsAtOnceAndBroadcastReachesEngine() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(NativeApp.isNetworkAvailable());
        ShadowNativeApp.reset();
        // Swaps in a disconnected Wi-Fi network state. The broadcast below is what tells the app
        // about the change.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the main looper so that the registered receiver handles the broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        // Empty work on the GL thread returns only after everything queued before it has run,
        // including the network-state event posted by the receiver.
        GameHost.onGlThread(view, () -> { });
        assertEquals(List.of("onNetworkStateChanged false"), ShadowNativeApp.calls());
        assertFalse(NativeApp.isNetworkAvailable());

        // While offline, the request fails before the call returns. That is why the failure is
        // already record 1, right after the state change at index 0, and why the server never sees
        // a request.
        NativeApp.sendHttpRequest(server.url("/").toString(), "GET", new byte[0], "", 5000, 5);
        assertEquals("onResponseFailed 1 0 5", ShadowNativeApp.calls().get(1));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void logBatchPostsUserAndCompressedLog() throws Exception {
        ProxySelector previous = ProxySelector.getDefault();
        // Sends only requests for host logs.example, through the mock server as an HTTP proxy;
        // every other host connects directly.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of("logs.example".equals(uri.getHost())
                        ? new Proxy(Proxy.Type.HTTP, server.toProxyAddress().address()) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            initPlain();
        } finally {
            // The previous default is restored as soon as init finishes. The later uploads
            // therefore rely on the log client having taken the selector during init.
            ProxySelector.setDefault(previous);
        }
        // One empty 200 response for each of the two log batches below.
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        // 0xff is included so that a byte outside ASCII must come through unchanged.
        byte[] log = {1, 2, 3, (byte) 0xff};

        NativeApp.serverLogBatch(log);
        RecordedRequest first = server.takeRequest(10, TimeUnit.SECONDS);
        // The absolute URL in the request line shows the request went through the proxy to
        // logs.example's /app/log/compressed path.
        assertEquals("POST http://logs.example/app/log/compressed HTTP/1.1", first.getRequestLine());
        // With no USER preference set, the userId part is sent as "not registered".
        assertEquals("not registered", parts(first)[0]);

        // The USER preference supplies the userId of the next batch.
        NativeApp.putSharedPrefsString("USER", "u42");
        NativeApp.serverLogBatch(log);
        String[] parts = parts(server.takeRequest(10, TimeUnit.SECONDS));
        assertEquals("u42", parts[0]);
        // The compressedLog part must hold the given bytes exactly, compared as hex.
        assertEquals(new Buffer().write(log).readByteString().hex(), parts[1]);
    }

    /** userId as text, compressedLog as hex. */
    private static String[] parts(RecordedRequest request) throws IOException {
        // Parts are read in order, so userId must come first and compressedLog second, each with
        // the expected form name.
        String boundary = MediaType.parse(request.getHeader("Content-Type")).parameter("boundary");
        try (MultipartReader reader = new MultipartReader(request.getBody(), boundary)) {
            MultipartReader.Part user = reader.nextPart();
            assertTrue(user.headers().get("Content-Disposition").contains("name=\"userId\""));
            String userId = user.body().readString(StandardCharsets.UTF_8);
            MultipartReader.Part log = reader.nextPart();
            assertTrue(log.headers().get("Content-Disposition").contains("name=\"compressedLog\""));
            return new String[] {userId, log.body().readByteString().hex()};
        }
    }
}
