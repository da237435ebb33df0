/*
 * Static bridge between an Android activity and the native library loaded in the class
 * initializer. Native entry points for lifecycle, drawing, input and HTTP replies are declared
 * here. Java services such as assets, private files, preferences, HTTP, sound, keyboard and
 * network state are offered as static methods. init must run with the activity before nearly every
 * other method, because most of them use the static context, players and preferences it stores.
 * Android callbacks for keyboard input, connectivity broadcasts and memory pressure are passed
 * through a RenderingThreadRunner before the native side is told. ioDelta gathers the I/O time
 * spent within each callUpdate.
 */
package com.ellelin.mobile.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.network.RequestExecutor;
import com.ellelin.mobile.android.sound.AndroidMusicPlayer;
import com.ellelin.mobile.android.sound.AndroidSoundPlayer;
import com.ellelin.mobile.api.logging.AndroidLoggingApi;
import com.ellelin.mobile.api.storage.AndroidStorageApi;
import com.ellelin.mobile.api.taptic.AndroidTapticApi;
import com.ellelin.mobile.network.HttpRequest;
import com.ellelin.mobile.network.HttpResponse;
import com.ellelin.mobile.network.HttpResponseHandler;
import com.ellelin.mobile.network.errors.HttpNetworkError;
import com.ellelin.mobile.network.errors.NetworkError;
import com.ellelin.mobile.network.errors.NetworkErrorType;
import com.ellelin.mobile.sound.Music;
import com.ellelin.mobile.sound.Sound;
import com.ellelin.mobile.utils.BaseEncryptionFlow;
import com.ellelin.mobile.utils.JavaSampler;
import com.ellelin.mobile.utils.RenderingThreadRunner;
import com.ellelin.mobile.utils.StreamUtils;
import com.ellelin.mobile.utils.Toaster;
import com.ellelin.mobile.utils.compress.AndroidDecompressor;
import com.ellelin.mobile.utils.input.InputListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.Inflater;

public class NativeApp {
    /**
     * Starts without a context; init replaces it with one built from the activity.
     */
    public static Toaster toaster = new Toaster(null);

    private static final String VIZORNATIVE = "vizornative";
    private static Activity context;
    private static AndroidSoundPlayer soundPlayer;
    private static AndroidMusicPlayer musicPlayer;
    private static AndroidPreferences preferences;
    private static AndroidSoftKeyboard softKeyboard;
    /**
     * Cached connectivity flag, set in init and on each connectivity broadcast. isNetworkAvailable
     * and sendHttpRequest read it instead of querying the system each time.
     */
    private static boolean internetConnectionActive = false;
    private static BroadcastReceiver networkStateReceiver;

    /**
     * start notifies these in registration order. Since this is a plain list, a listener added
     * twice is notified twice, and remove drops only one entry.
     */
    private static final List<NativeAppListener> NATIVE_APP_LISTENERS = new ArrayList<>();

    private static ConnectivityManager connectivityManager;

    /**
     * One worker with an unbounded queue, so saveData writes run one at a time in submission
     * order. The core thread does not time out by default, so the keep-alive value has no effect
     * on it.
     */
    @Deprecated
    private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
            new LinkedBlockingDeque<Runnable>());

    private static final Log LOG = AndroidLog.forClass(NativeApp.class);

    private static RequestExecutor requestExecutor;
    private static RenderingThreadRunner renderingThreadRunner;
    /**
     * Milliseconds a draw or update may take before callDraw or callUpdate raises a long_operation
     * toast. It defaults to 0, so until it is set, any call lasting 1 ms or more is reported.
     */
    public static long longOperationThreshold;

    /**
     * Registered on the application context at the end of init. onLowMemory reads context, so
     * these callbacks depend on init having set it.
     */
    private static ComponentCallbacks2 componentCallbacks = new ComponentCallbacks2() {
        @Override
        public void onConfigurationChanged(Configuration configuration) {
        }

        @Override
        public void onLowMemory() {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            LOG.debug("low memory", "Triggered. Avail {}, threshold {}.", memoryInfo.availMem,
                    memoryInfo.threshold);
            // The native low-memory handler is posted through a new RenderingThreadRunner rather
            // than called directly from this Android callback.
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    NativeApp.onLowMemory();
                }
            });
        }

        @Override
        public void onTrimMemory(int level) {
            // Every trim level, however mild, is handled as low memory, so each call logs memory
            // info and posts the native handler.
            onLowMemory();
        }
    };

    public static void addNativeAppListener(NativeAppListener listener) {
        NATIVE_APP_LISTENERS.add(listener);
    }

    /**
     * Returns true only when the asset opens. A missing asset shows up as an IOException, whose
     * trace is printed before false is returned; the stream is closed whenever it was opened.
     */
    public static boolean assetExists(String name) {
        InputStream st = null;
        try {
            st = context.getAssets().open(name);
            return st != null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Times the native draw with System.nanoTime. toMillis truncates, so with a 16 ms threshold a
     * 16.9 ms frame counts as 16 and is not reported, while a 17 ms frame is.
     */
    public static void callDraw() {
        long start = System.nanoTime();
        onDraw();
        long finish = System.nanoTime();
        long millis = TimeUnit.NANOSECONDS.toMillis(finish - start);
        if (millis > longOperationThreshold) {
            toaster.toast(Toaster.ToastLevel.long_operation,
                    "Long (> " + longOperationThreshold + " ms) DRAW takes " + millis + " ms");
        }
    }

    /**
     * Nanoseconds of I/O timing added by loadAsset, loadData and saveData. callUpdate resets it,
     * so during an update it holds only that update's I/O time.
     */
    public static long ioDelta = 0;

    public static void callUpdate() {
        // Reset before onUpdate so that I/O done during this update is counted from zero.
        ioDelta = 0;
        long start = System.nanoTime();
        onUpdate();
        long finish = System.nanoTime();
        long millis = TimeUnit.NANOSECONDS.toMillis(finish - start);
        if (millis > longOperationThreshold) {
            toaster.toast(Toaster.ToastLevel.long_operation,
                    "Long (> " + longOperationThreshold + " ms) UPDATE takes " + (millis) + " ms");
        }
    }

    public static void canvasCreated(int width, int height, int densityDpi, float density) {
        onCanvasCreated(width, height, densityDpi, density);
    }

    public static void canvasSizeChanged(int width, int height) {
        onCanvasSizeChanged(width, height);
    }

    /**
     * Unlike callDraw and callUpdate, draw and update call the native methods without timing them.
     */
    public static void draw() {
        onDraw();
    }

    public static native void addMotion(final int id, final int x, final int y);

    /**
     * The receiver is unregistered and cleared before finishing, so a second exit skips it.
     * Unregistering an unknown receiver would make Android throw IllegalArgumentException.
     */
    public static void exit() {
        if (networkStateReceiver != null) {
            context.unregisterReceiver(networkStateReceiver);
            networkStateReceiver = null;
        }
        context.finish();
    }

    public static boolean fileExists(String name) {
        return AbstractAndroidContext.fileExists(context, name);
    }

    public static native void fireMotion();

    /**
     * Any Throwable yields null, including the NullPointerException raised when context is still
     * unset before init.
     */
    public static String getApkPath() {
        try {
            return context.getPackageCodePath();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Falls back to the literal "version unknown" when the package lookup throws. versionName
     * itself can still be null if the package declares none.
     */
    public static String getAppVersion() {
        PackageInfo packageInfo;
        String versionName;
        try {
            packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            versionName = "version unknown";
        }
        return versionName;
    }

    public static String getDefaultLanguage() {
        return java.util.Locale.getDefault().getLanguage();
    }

    /**
     * Reads the "device.id" entry of the same provider map that getInfo flattens. Returns null
     * when the key is absent or the lookup throws.
     */
    public static String getDeviceId() {
        return getInfoByKey("device.id");
    }

    private static native String getLibraryAbi();

    /**
     * Flattens the device info map into alternating key and value slots in the map's iteration
     * order. For example, {a=1, b=2} becomes ["a","1","b","2"], so the array length is twice the
     * entry count.
     */
    public static String[] getInfo() {
        Map<String, String> info = NativeAndroidApplication.getInstance().getDeviceInfoProvider().getInfo();
        String[] result = new String[info.size() * 2];
        int i = 0;
        for (Map.Entry<String, String> entry : info.entrySet()) {
            result[i++] = entry.getKey();
            result[i++] = entry.getValue();
        }
        return result;
    }

    public static String getInfoByKey(final String key) {
        try {
            return NativeAndroidApplication.getInstance().getDeviceInfoProvider().getInfo().get(key);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getLocale() {
        return java.util.Locale.getDefault().toString();
    }

    public static AndroidPreferences getPreferences() {
        return preferences;
    }

    /**
     * Unlike getSharedPrefsString, this reads preferences without a null check, so init must have
     * supplied them.
     */
    public static boolean getSharedPrefsBoolean(String key, boolean defaultValue) {
        return preferences.getBooleanPreference(key, defaultValue);
    }

    /**
     * Before init, or when null preferences were passed, the default is returned unchanged.
     */
    public static String getSharedPrefsString(String key, String defaultValue) {
        if (preferences == null) {
            return defaultValue;
        }
        return preferences.getStringPreference(key, defaultValue);
    }

    /**
     * Returns the short standard-time name in US English, such as "PST", whatever the daylight
     * saving state.
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US);
    }

    /**
     * Raw offset from UTC in milliseconds, ignoring daylight saving; for UTC-8 it is -28800000.
     */
    public static int getTimeZoneRawOffset() {
        return TimeZone.getDefault().getRawOffset();
    }

    /**
     * Convenience form: it builds a network configuration with secure() and delegates to the
     * five-argument init.
     */
    public static void init(Activity currentContext, AndroidPreferences currentPreferences, AndroidSoundPlayer currentSoundPlayer, AndroidMusicPlayer currentMusicPlayer) {
        com.ellelin.mobile.network.Configuration.Builder builder = new com.ellelin.mobile.network.Configuration.Builder();
        builder.secure();
        init(currentContext, currentPreferences, currentSoundPlayer, currentMusicPlayer, builder.build());
    }

    /**
     * Returns the cached flag rather than asking ConnectivityManager, so it stays false until init
     * runs.
     */
    public static boolean isNetworkAvailable() {
        return internetConnectionActive;
    }

    /**
     * Both input events are re-posted through renderingThreadRunner, so the native listeners are
     * called from that runner rather than from the keyboard callback.
     */
    public static void keyboard(boolean multiline, boolean visible, String inputProperties) {
        softKeyboard.setVisible(multiline, visible, inputProperties, new InputListener() {
            @Override
            public void onFinished(final String text) {
                renderingThreadRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        onInputListenerFinished(text);
                    }
                });
            }

            @Override
            public void onTextChanged(final String text) {
                renderingThreadRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        onInputListenerTextChanged(text);
                    }
                });
            }
        });
    }

    private static final String LIBRARY_ABI;

    static {
        // The library must be loaded before getLibraryAbi, whose native body lives in it. This
        // block runs during class initialization, so every static method sees the library loaded
        // and LIBRARY_ABI set.
        System.loadLibrary(VIZORNATIVE);
        LIBRARY_ABI = getLibraryAbi();
    }

    public static String libraryAbi() {
        return LIBRARY_ABI;
    }

    /**
     * Opens the asset and, when encrypted is true, wraps it with
     * BaseEncryptionFlow.encryptedCompressedInput and an Inflater-backed AndroidDecompressor, then
     * reads it to the end. Unlike loadData, any failure, such as a missing asset, is rethrown as a
     * RuntimeException. The elapsed time goes into ioDelta and an io_read toast.
     */
    public static byte[] loadAsset(String assetName, boolean encrypted) {
        try {
            JavaSampler.measure("io");

            long start = System.nanoTime();

            InputStream stream = context.getAssets().open(assetName);
            if (stream != null && encrypted) {
                stream = BaseEncryptionFlow.encryptedCompressedInput(stream, new AndroidDecompressor(new Inflater()));
            }
            byte[] result = loadFully(stream);

            JavaSampler.finish("io");

            long finish = System.nanoTime();
            ioDelta += finish - start;
            toaster.toast(Toaster.ToastLevel.io_read, "Read " + assetName + " takes " +
                    TimeUnit.NANOSECONDS.toMillis(finish - start) + "ms");
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads a file from the app's private files area. Any failure, including a missing file, is
     * logged and yields an empty array rather than an exception.
     */
    public static byte[] loadData(String name) {
        try {
            long start = System.nanoTime();
            JavaSampler.measure("io");
            FileInputStream fileInputStream = context.openFileInput(name);
            byte[] result = (fileInputStream == null ? null : loadFully(fileInputStream));
            JavaSampler.finish("io");
            long finish = System.nanoTime();
            ioDelta += finish - start;
            toaster.toast(Toaster.ToastLevel.io_read, "Read " + name + "takes " +
                    TimeUnit.NANOSECONDS.toMillis(finish - start));
            return result;
        } catch (final Exception e) {
            LOG.error("IOError load data: " + name, e);
        }
        return new byte[0];
    }

    /**
     * The stream is closed even when reading throws, so callers hand ownership of it to this
     * method.
     */
    private static byte[] loadFully(InputStream inputStream) throws IOException {
        try {
            return StreamUtils.streamToByteArray(inputStream);
        } finally {
            StreamUtils.close(inputStream);
        }
    }

    /**
     * Both loaders delegate to the players passed to init and need init to have run.
     */
    public static Music loadMusic(String path) {
        return musicPlayer.loadMusic(path);
    }

    public static Sound loadSound(String path) {
        return soundPlayer.loadSound(path);
    }

    /**
     * Opens the address with an ACTION_VIEW intent. It returns false when starting the activity
     * throws, for instance an ActivityNotFoundException when no app handles the scheme.
     */
    public static boolean openURI(String address) {
        LOG.debug("NativeApp openUri: " + address);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        try {
            context.startActivity(i);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * The native methods are implemented in the library loaded by the static block. Java wrappers
     * such as pause, resume, start and callDraw forward to them.
     */
    public static native void onAccelerate(final float x, final float y, final float z);

    private static native void onCanvasCreated(int width, int height, int densityDpi, float density);

    private static native void onCanvasSizeChanged(int width, int height);

    private static native void onDraw();

    public static native void onInit();

    public static native void onInputListenerFinished(final String text);

    public static native void onInputListenerTextChanged(final String text);

    public static native void onLowMemory();

    private static native void onNetworkStateChanged(boolean active);

    private static native void onPause();

    /**
     * handler is the integer given to sendHttpRequest, passed back unchanged with each response or
     * failure.
     */
    public static native void onResponse(final int statusCode, final byte[] result,
                                         final String statusMessage, final String type, final int handler);

    public static native void onResponseFailed(final int type, final String errorDescription, int errorCode, final int handler);

    private static native void onResume();

    public static native void onRotate(final float azimuth, final float pitch, final float roll);

    public static native void onSafeAreaUpdate(int left, int right, int top, int bottom);

    private static native void onStart();

    private static native void onStop();

    private static native void onSuspend();

    private static native void onUnpause();

    private static native void onUpdate();

    public static void pause() {
        onPause();
    }

    private static native void callPerformGc();

    /**
     * Times the native collection and toasts only when it lasted at least 1 ms after truncation.
     */
    public static void performGc() {
        long start = System.nanoTime();
        callPerformGc();
        long finish = System.nanoTime();
        long millis = TimeUnit.NANOSECONDS.toMillis(finish - start);
        if (millis > 0)
            toaster.toast(Toaster.ToastLevel.gc, "GC takes " + millis + " ms");
    }

    public static void putSharedPrefsBoolean(String key, boolean value) {
        preferences.putBooleanPreference(key, value);
    }

    /**
     * A null value, or preferences not yet set, makes this a silent no-op.
     */
    public static void putSharedPrefsString(String key, String value) {
        if (value != null && preferences != null)
            preferences.putStringPreference(key, value);
    }

    public static void removeFile(String name) {
        AbstractAndroidContext.deleteFile(context, name);
    }

    public static void removeNativeAppListener(NativeAppListener listener) {
        NATIVE_APP_LISTENERS.remove(listener);
    }

    public static void removePrefs(String key) {
        preferences.removePreference(key);
    }

    public static void resume() {
        onResume();
    }

    /**
     * Copies data before queuing, so the caller may reuse its buffer once this returns; the write
     * runs later on POOL. The time added to ioDelta and shown in the io_write toast covers only
     * the copy and queuing, not the write.
     */
    public static void saveData(final String fileName, final byte[] data) {
        long start = System.nanoTime();

        JavaSampler.measure("io");

        int len = data.length;
        final byte[] copy = new byte[len];
        System.arraycopy(data, 0, copy, 0, len);

        POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    writeFully(fileName, copy);
                } catch (Exception e) {
                    LOG.error("IOError save data: " + fileName, e);
                }
            }
        });

        JavaSampler.finish("io");

        long finish = System.nanoTime();
        toaster.toast(Toaster.ToastLevel.io_write, "Write to" + fileName + " takes " +
                TimeUnit.NANOSECONDS.toMillis(finish - start) + "ms");
        ioDelta += finish - start;
    }

    /**
     * Builds an HttpRequest from raw arguments. POST sends query as the body with an optional
     * content type, GET re-encodes query as form pairs, and any other method sends no content. The
     * reply reaches onResponse or onResponseFailed with the same handler value.
     */
    public static void sendHttpRequest(String url, String method, byte[] query, String type, long timeout, final int handler) {
        LOG.debug("sendHttpRequest url: " + url + " method: " + method + " query: " + query + " type: " + type + " timeout: " + timeout);
        HttpRequest request = new HttpRequest(method);
        request.setUrl(url);
        request.setTimeOut((int) timeout);

        if (method.equalsIgnoreCase("POST")) {
            if (type != null && type.length() > 0) {
                request.setType(type);
            }
            request.setContent(query);
        } else if (method.equalsIgnoreCase("GET")) {
            // The bytes are decoded with the platform default charset.
            String params = new String(query);
            if (!params.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                // Only values are URL-encoded, keys are not. Example: "q=a b&n=1" becomes
                // "q=a+b&n=1". A pair splits at its first '=', so "a=b=c" keeps the value "b=c".
                // A pair with no '=' is sent with an empty value.
                String[] pairs = params.split("&");
                // count tracks the pairs still to write, so '&' is placed only between pairs. With
                // three pairs it is appended after the first and second.
                int count = pairs.length;
                for (String pair : pairs) {
                    String[] keyValues = pair.split("=", 2);
                    String raw = keyValues.length > 1 ? keyValues[1] : "";
                    String value;
                    try {
                        value = URLEncoder.encode(raw, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        value = raw;
                    }
                    sb.append(keyValues[0]).append("=").append(value);
                    count -= 1;
                    if (count > 0) {
                        sb.append("&");
                    }
                }
                request.setContent(sb.toString());
            }
        }

        sendHttpRequest(request, new HttpResponseHandler() {
            @Override
            public void handle(HttpResponse response) {
                NativeApp.onResponse(response.statusCode(), response.getResult(),
                        response.statusMessage(), response.contentType(), handler);
            }

            @Override
            public void onFailed(NetworkError error) {
                // The error type crosses over as its enum ordinal. errorCode is taken only from an
                // HttpNetworkError; other errors send 0.
                NativeApp.onResponseFailed(error.type.ordinal(), error.errorDescription,
                        error instanceof HttpNetworkError ? ((HttpNetworkError)error).errorCode : 0,
                        handler);
            }
        });

    }

    public static native void setupMotion(final int id, final int delay, final int deviceDelta, final int flags,
                                          long flatId);

    /**
     * The user id comes from the "USER" preference, or "not registered" when it is unset or
     * preferences are missing. If the request cannot be built, the batch is logged and dropped.
     */
    public static void serverLogBatch(final byte[] compressedLog) {
        ServerCompressedLogRequest request;
        try {
            String user = NativeApp.getSharedPrefsString("USER", "not registered");
            request = new ServerCompressedLogRequest(user, compressedLog);
        } catch (IOException e) {
            LOG.error("Unable to construct ServerCompressedLogRequest", e);
            return;
        }
        request.send();
    }

    /**
     * Passes fatal error details to the application's crash handler.
     */
    public static void serverLogFatalError(String name, String reason, String callstack) {
        NativeAndroidApplication.getInstance().getCrashHandler().onUncaughtException(name, reason, callstack);
    }

    /**
     * Listeners are notified after the native onStart. Iterating over a copy lets a listener add
     * or remove listeners during its callback without a ConcurrentModificationException.
     */
    public static void start() {
        onStart();
        for (NativeAppListener listener : new ArrayList<>(NATIVE_APP_LISTENERS)) {
            listener.onNativeAppStarted();
        }
    }

    public static void stop() {
        onStop();
    }

    public static void suspend() {
        onSuspend();
    }

    public static void unpause() {
        onUnpause();
    }

    public static void update() {
        onUpdate();
    }

    /**
     * Writes the whole array in one call and closes the stream through try-with-resources, even
     * when writing fails.
     */
    private static void writeFully(String name, byte[] data) throws IOException {
        // MODE_PRIVATE replaces any existing file.
        try (OutputStream outputStream = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            outputStream.write(data);
        }
    }

    /**
     * onInit is the very first call, made before context and the other fields are set. Components
     * are then built from the activity, and connectivity is read once so isNetworkAvailable is
     * right immediately; a receiver keeps it current afterwards. requestExecutor is created near
     * the end, so sendHttpRequest depends on init having finished.
     */
    public static void init(Activity currentContext, AndroidPreferences currentPreferences, final AndroidSoundPlayer currentSoundPlayer, final AndroidMusicPlayer currentMusicPlayer, final com.ellelin.mobile.network.Configuration configuration) {
        onInit();
        context = currentContext;
        soundPlayer = currentSoundPlayer;
        musicPlayer = currentMusicPlayer;
        preferences = currentPreferences;
        softKeyboard = new AndroidSoftKeyboard(context);
        renderingThreadRunner = new RenderingThreadRunner();
        AndroidLoggingApi.initialize(false);
        AndroidStorageApi.initialize(context);
        AndroidTapticApi.initialize(context);

        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        internetConnectionActive = networkInfo != null && networkInfo.isConnected();

        networkStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The flag is updated first on the broadcast's thread. The native side is then
                // notified through renderingThreadRunner with whatever isNetworkAvailable returns
                // when the posted task runs.
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                internetConnectionActive = networkInfo != null && networkInfo.isConnected();
                renderingThreadRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        onNetworkStateChanged(isNetworkAvailable());
                    }
                });
            }

            private void debugIntent(Intent intent) {
                LOG.info("action: {}", intent.getAction());
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    LOG.info("no extras");
                } else {
                    for (String key : extras.keySet()) {
                        LOG.info("key [{}]: {}", key, extras.get(key));
                    }
                }
            }
        };

        // Context.RECEIVER_EXPORTED exists only from API 33; older versions register without a
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                    Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        requestExecutor = new RequestExecutor(configuration);
        toaster = new Toaster(context);

        // Registered on the application context rather than the activity.
        context.getApplicationContext().registerComponentCallbacks(componentCallbacks);
    }

    /**
     * Fails at once with CONNECTION_LOST when the cached flag says offline, without touching
     * requestExecutor. Otherwise the executor's result is passed on, and a null handler simply
     * discards it.
     */
    public static void sendHttpRequest(HttpRequest request, final HttpResponseHandler handler) {
        if (isNetworkAvailable()) {
            requestExecutor.execute(request,  new HttpResponseHandler() {
                @Override
                public void handle(HttpResponse response) {
                    if (handler != null) {
                        handler.handle(response);
                    }
                }

                @Override
                public void onFailed(NetworkError error) {
                    if (handler != null) {
                        handler.onFailed(error);
                    }
                }
            });
        } else if (handler != null) {
            handler.onFailed(new NetworkError(NetworkErrorType.CONNECTION_LOST, "Connection lost"));
        }
    }
}
