/*
 * Repeatedly checks real internet reachability by pinging an endpoint. The main-thread handler
 * schedules each check, the blocking ping runs on a single background thread, and each result
 * reschedules the next check using either the normal interval or the after-failure interval. start
 * and stop toggle the shared isStarted flag. Every step tests that flag, so a stopped observer
 * neither reports nor reschedules.
 */
package com.ellelin.mobile.android.network.connectivity;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.ellelin.mobile.api.network.NetworkStateListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;

class InternetConnectivityObserver {

  @NonNull private final ExecutorService executorService = Executors.newSingleThreadExecutor();
  @NonNull private final AtomicBoolean isStarted = new AtomicBoolean(false);
  /** True from a check's submission until its ping ends, so a restart meanwhile adds no second loop. */
  @NonNull private final AtomicBoolean isCheckQueued = new AtomicBoolean(false);
  @NonNull private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
  @NonNull private final OkHttpClient okHttpClient;
  @NonNull private final PingEndpoint pingEndpoint;
  /**
   * Runs one blocking ping, reports the result, and reschedules with pingIntervalMs after success
   * or pingIntervalAfterFailedCheckMs after failure.
   */
  @NonNull private final Runnable checkInternetTask;
  @NonNull private final Runnable scheduleTask;
  private final long pingIntervalAfterFailedCheckMs;
  private final long pingIntervalMs;

  public InternetConnectivityObserver(@NonNull OkHttpClient okHttpClient, @NonNull PingEndpoint pingEndpoint, @NonNull InternetListener listener, long pingIntervalMs, long pingIntervalAfterFailedCheckMs) {
    this.pingIntervalMs = pingIntervalMs;
    this.pingIntervalAfterFailedCheckMs = pingIntervalAfterFailedCheckMs;
    this.pingEndpoint = pingEndpoint;
    this.okHttpClient = okHttpClient;
    checkInternetTask = () -> {
      if (!isStarted.get()) {
        isCheckQueued.set(false);
        // Stands in for the check of a start that came meanwhile and found this one queued.
        mainThreadHandler.post(this.scheduleTask);
        return;
      }
      boolean hasInternet = new PingTask(pingEndpoint, okHttpClient).execute();
      isCheckQueued.set(false);
      // isStarted is checked again after the blocking ping, so a stop that happens during the ping
      // suppresses both the report and the reschedule.
      if (isStarted.get() && hasInternet) {
        listener.onInternetConnectionChanged(true);
        scheduleDelayedPing();
      } else if (isStarted.get()) {
        listener.onInternetConnectionChanged(false);
        scheduleDelayedPingAfterFailedCheck();
      }
    };

    scheduleTask = () -> {
      if (isStarted.get() && !isCheckQueued.getAndSet(true)) {
        executorService.submit(checkInternetTask);
      }
    };
  }

  // A pending post is replaced, not added to, so one loop remains after a stop and start.
  private void scheduleDelayedPing() {
    mainThreadHandler.removeCallbacks(scheduleTask);
    mainThreadHandler.postDelayed(scheduleTask, pingIntervalMs);
  }

  private void scheduleDelayedPingAfterFailedCheck() {
    mainThreadHandler.removeCallbacks(scheduleTask);
    mainThreadHandler.postDelayed(scheduleTask, pingIntervalAfterFailedCheckMs);
  }

  public void hasInternetConnection(@NonNull NetworkStateListener listener) {
    // A one-off ping on the same single-thread executor, so it waits behind any running periodic
    // check. Its result goes only to the given listener, whether or not the observer is started.
    executorService.submit(() -> listener.onConnectivityStatusChanged(new PingTask(pingEndpoint, okHttpClient).execute()));
  }

  public void start() {
    if (!isStarted.getAndSet(true)) {
      mainThreadHandler.post(scheduleTask);
    }
  }

  public void stop() {
    if (isStarted.getAndSet(false)) {
      // Removes only pending posts. A check that is already queued or running is silenced by the
      // isStarted tests; after a new start it carries on as the only loop.
      mainThreadHandler.removeCallbacks(scheduleTask);
    }
  }

  public interface InternetListener {

    void onInternetConnectionChanged(boolean hasInternet);
  }
}
