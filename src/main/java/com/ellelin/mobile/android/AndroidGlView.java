/*
 * Hosts the game's OpenGL ES 2 surface, acting as its renderer and sensor listener and bridging
 * Android to NativeApp. Touches, the back button and orientation and accelerometer readings arrive
 * on other threads and are queued under touchSync. On each frame the GL thread sleeps to hold the
 * target rate, drains the queues into NativeApp, then runs update, draw and GC. Lifecycle calls
 * are posted to the GL thread with queueEvent: pause, unpause and stop return at once, while
 * suspend and resume block the caller until the native side finishes.
 */
package com.ellelin.mobile.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.WindowInsets;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.sound.AndroidMusicPlayer;
import com.ellelin.mobile.android.sound.AndroidSoundPlayer;
import com.ellelin.mobile.utils.JavaSampler;
import com.ellelin.mobile.utils.LogcatReader;
import com.ellelin.mobile.utils.RenderingThreadRunner;
import com.ellelin.mobile.utils.Runner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("ViewConstructor")
public class AndroidGlView extends GLSurfaceView implements GLSurfaceView.Renderer, SensorEventListener {

    private static final long DEFAULT_FPS = 60;
    private static final long NANOS_IN_MILLIS = TimeUnit.MILLISECONDS.toNanos(1);
    /**
     * Filled by the UI and sensor threads, and every access holds touchSync.
     */
    private final List<AndroidMotionEvent> pointerQueue = new ArrayList<>();
    private final List<float[]> accelerations = new ArrayList<>();
    private final List<float[]> rotations = new ArrayList<>();
    /**
     * Used only on the GL thread; processEvents moves the shared lists here so native calls run
     * without holding the lock.
     */
    private final List<AndroidMotionEvent> pointerQueueCopy = new ArrayList<>();
    private final List<float[]> accelerationsCopy = new ArrayList<>();
    private final List<float[]> rotationsCopy = new ArrayList<>();
    private final Object touchSync = new Object();
    private final AndroidSoundPlayer soundPlayer;
    private final AndroidMusicPlayer musicPlayer;
    private final SensorManager sensorManager;
    private final DisplayMetrics displayMetrics;
    /**
     * Nanoseconds budgeted per frame, set by setTargetFps.
     */
    private long frameTime;
    /**
     * Set on the first onSurfaceChanged so that NativeApp.start runs once per view.
     */
    private boolean started = false;
    /**
     * These guard flags turn a repeated suspend, resume, pause or unpause into a no-op; resume
     * acts only after suspend, and unpause only after pause.
     */
    private boolean suspended = false;
    private boolean paused = false;
    /**
     * The System.nanoTime value at which the previous frame was scheduled to start.
     */
    private long drawTimestamp;
    private final LogcatReader logcatReader = new LogcatReader();
    private final Log log = AndroidLog.forClass(getClass());
    private static final boolean PROFILING = false;
    private static final String PREF_KEY_READ_LOGS = "PREF_LOGREAD";

    public AndroidGlView(final Activity activity, final AndroidSoundPlayer soundPlayer, final AndroidMusicPlayer musicPlayer, DisplayMetrics displayMetrics) {
        this(activity, soundPlayer, musicPlayer, displayMetrics, DEFAULT_FPS);
    }

    /**
     * fps must be positive, because zero makes setTargetFps throw ArithmeticException.
     */
    public AndroidGlView(final Activity activity, final AndroidSoundPlayer soundPlayer, final AndroidMusicPlayer musicPlayer, DisplayMetrics displayMetrics, long fps) {
        super(activity);
        drawTimestamp = System.nanoTime();
        this.soundPlayer = soundPlayer;
        this.musicPlayer = musicPlayer;
        this.displayMetrics = displayMetrics;

        setTargetFps(fps);
        // Asks GLSurfaceView to keep the EGL context across onPause, so GL resources need not be
        // rebuilt on resume.
        setPreserveEGLContextOnPause(true);
        // Lets other code post work onto this view's GL thread.
        RenderingThreadRunner.init(new Runner() {
            @Override
            public void run(Runnable runnable) {
                queueEvent(runnable);
            }
        });
        // GLSurfaceView accepts setRenderer only once, before the view is attached, so this runs
        // here in the constructor.
        configureSurface(this);

        // Assigned before subscribeSensors, which uses it.
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        subscribeSensors();

        log.info("Profiling disabled");
        JavaSampler.enabled(false);
    }

    /**
     * Input is drained before update so that the update step sees this frame's events.
     */
    private void defaultDrawFrame() {
        // simple drawFrame implementation without instrumentation
        processEvents();
        NativeApp.callUpdate();
        NativeApp.callDraw();
        NativeApp.performGc();
    }

    /**
     * Swaps the queues under the lock, then replays them outside it: each motion event becomes
     * setupMotion, one addMotion per pointer, then fireMotion. All rotations are delivered before
     * all accelerations, each group in arrival order.
     */
    private void processEvents() {
        synchronized (touchSync) {
            pointerQueueCopy.addAll(pointerQueue);
            pointerQueue.clear();
            accelerationsCopy.addAll(accelerations);
            accelerations.clear();
            rotationsCopy.addAll(rotations);
            rotations.clear();
        }
        for (AndroidMotionEvent m : pointerQueueCopy) {
            NativeApp.setupMotion(m.typeId, m.x, m.y, m.id, m.time);
            for (AndroidMotionEvent.Pointer p : m.pointers) {
                NativeApp.addMotion(p.x, p.y, p.id);
            }
            NativeApp.fireMotion();
        }
        pointerQueueCopy.clear();
        for (float[] data : rotationsCopy) {
            NativeApp.onRotate(data[0], data[1], data[2]);
        }
        for (float[] data : accelerationsCopy) {
            NativeApp.onAccelerate(data[0], data[1], data[2]);
        }
        accelerationsCopy.clear();
        rotationsCopy.clear();
    }

    /**
     * Same steps as defaultDrawFrame, with each phase wrapped in a named JavaSampler
     * measure/finish pair and the results flushed at the end.
     */
    private void sampledDrawFrame() {
        JavaSampler.measure("motion-events");
        processEvents();
        JavaSampler.finish("motion-events");
        JavaSampler.measure("update");
        NativeApp.callUpdate();
        JavaSampler.finish("update");
        JavaSampler.measure("draw");
        NativeApp.callDraw();
        JavaSampler.finish("draw");
        JavaSampler.measure("gc");
        NativeApp.performGc();
        JavaSampler.finish("gc");
        JavaSampler.flush();
    }

    protected void configureSurface(Renderer renderer) {
        // The client version must be set before setRenderer; setEGLConfigChooser(false) asks for a
        // config without a depth buffer.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(false);
        setRenderer(renderer);
        setZOrderOnTop(true);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    private void setTargetFps(long fps) {
        // For example, 60 fps gives 1,000,000,000 / 60 = 16,666,666 ns.
        frameTime = TimeUnit.SECONDS.toNanos(1) / fps;
    }

    /**
     * Queued as a synthetic BUTTON_BACK event with zero coordinates, so it reaches native code on
     * the GL thread in order with touches.
     */
    public void onBackButtonPressed() {
        synchronized (touchSync) {
            pointerQueue.add(AndroidMotionEvent.create(AndroidMotionEvent.BUTTON_BACK));
        }
    }

    @SuppressLint("WrongCall")
    @Override
    public void onDrawFrame(GL10 gl) {
        // throttle frame rate if it is not blocked by driver
        long now = System.nanoTime();
        // Remaining budget: with frameTime 16,666,666 ns and 10,000,000 ns since the last
        // scheduled start, this gives 6,666,666, so the sleep is 6 ms plus 666,666 ns. A frame
        // that ran long gives zero or less and no sleep.
        long time = frameTime - (now - drawTimestamp);
        if (time > 0) {
            try {
                Thread.sleep(time / NANOS_IN_MILLIS, (int) (time % NANOS_IN_MILLIS));
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Advancing by the planned interval keeps frames on a fixed grid even when sleep
        // overshoots; after a late frame the grid restarts at now, so no burst of catch-up frames
        // follows.
        drawTimestamp = time > 0 ? now + time : now;
        defaultDrawFrame();
        checkReadLogs();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (touchSync) {
            if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                // The values array is copied so that queued data cannot change after this callback
                // returns.
                rotations.add(event.values.clone());
            } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelerations.add(event.values.clone());
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Called on the GL thread for the first size and for every later change, but the native
        // start happens only the first time.
        updateSafeArea();
        NativeApp.canvasSizeChanged(width, height);
        if (!started) {
            NativeApp.start();
            started = true;

            final Activity activity = (Activity) getContext();
            // The window belongs to the UI thread, so the background change is posted there
            // instead of being made on the GL thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                @SuppressWarnings("deprecation")
                public void run() {
                    // Remove the window background behind the GL surface
                    activity.getWindow().setBackgroundDrawable(null);
                }
            });
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int width = getWidth();
        int height = getHeight();
        // Runs on the GL thread each time a surface is created, passing the view size and the
        // display density.
        NativeApp.canvasCreated(width, height, displayMetrics.densityDpi, displayMetrics.density);
        updateSafeArea();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The MotionEvent is converted here because only the copied fields are kept beyond this
        // call.
        AndroidMotionEvent me = AndroidMotionEvent.create(event);
        if (me != null) {
            synchronized (touchSync) {
                pointerQueue.add(me);
            }
        }
        return me != null;
    }

    public void pause() {
        // Sensors stop at once on the calling thread; native and audio pausing run later on the GL
        // thread, and this method does not wait for them.
        if (!paused) {
            paused = true;
            unsubscribeSensors();
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    NativeApp.pause();
                    soundPlayer.onPause();
                    musicPlayer.onPause();
                    sendDeviceLogs();
                }
            });
        }
    }

    public void resume() {
        if (suspended) {
            // GLSurfaceView.onResume restarts the GL thread first, so the queued runnable below
            // can run.
            onResume();
            suspended = false;
            Runnable r = new Runnable() {
                @Override
                public synchronized void run() {
                    soundPlayer.onResume();
                    musicPlayer.onResume();
                    NativeApp.resume();
                    notifyAll();
                }
            };

            // The caller holds r's monitor from queueing until wait releases it, and run is
            // synchronized on r, so notifyAll cannot fire before the caller is waiting. The audio
            // players resume before NativeApp.resume, which is the reverse of suspend.
            synchronized (r) {
                queueEvent(r);

                try {
                    r.wait();
                } catch (InterruptedException e) {
                    // An interrupted wait reaches the caller as an unchecked exception.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Queued without waiting, so the native stop runs on the GL thread after any events queued
     * earlier.
     */
    public void stop() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                NativeApp.stop();
            }
        });
    }

    public void suspend() {
        if (!suspended) {
            // Same handshake as resume: the caller blocks until native and audio suspension finish
            // on the GL thread.
            suspended = true;
            Runnable r = new Runnable() {
                @Override
                public synchronized void run() {
                    NativeApp.suspend();
                    soundPlayer.onSuspend();
                    musicPlayer.onSuspend();
                    notifyAll();
                }
            };

            synchronized (r) {
                queueEvent(r);

                try {
                    r.wait();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            // GLSurfaceView.onPause runs only after the wait, so the suspend work executes while
            // the GL thread is still running.
            onPause();
        }
    }

    public void unpause() {
        // Mirrors pause: sensors resume at once, then audio and native unpause are queued to the
        // GL thread.
        if (paused) {
            paused = false;
            subscribeSensors();
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    soundPlayer.onUnpause();
                    musicPlayer.onUnpause();
                    NativeApp.unpause();
                }
            });
        }
    }

    @SuppressWarnings("deprecation")
    private void subscribeSensors() {
        // Both sensors report at the normal delay rate, and their readings go to onSensorChanged.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @SuppressWarnings("deprecation")
    private void unsubscribeSensors() {
        sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION));
        sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
    }

    private void updateSafeArea() {
        // Display cutouts exist only from API 28, so earlier versions send nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowInsets windowInsets = getRootWindowInsets();
            final DisplayCutout displayCutout = windowInsets.getDisplayCutout();

            // With no insets or no cutout nothing is sent, and native code keeps whatever safe
            // area it already had.
            if (windowInsets.hasInsets() && displayCutout != null) {
                NativeApp.onSafeAreaUpdate(
                        displayCutout.getSafeInsetTop(),
                        displayCutout.getSafeInsetBottom(),
                        displayCutout.getSafeInsetLeft(),
                        displayCutout.getSafeInsetRight()
                );
            }
        }
    }

    private void checkReadLogs() {
    }

    private void sendDeviceLogs() {
    }
}
