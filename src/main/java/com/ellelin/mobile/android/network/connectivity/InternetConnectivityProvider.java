/*
 * Combines system network events with periodic pings into one cached online flag and notifies
 * registered listeners only when that flag changes. When a network becomes available, the ping
 * loop starts, and ping results set the flag. When every network is lost, the loop stops and the
 * flag drops to false at once. Listener calls can come from the ping thread or from the
 * connectivity callback.
 */
package com.ellelin.mobile.android.network.connectivity;

import androidx.annotation.NonNull;

import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.network.AndroidNetworkApi;
import com.ellelin.mobile.api.network.NetworkStateListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;

public class InternetConnectivityProvider {

  @NonNull private final InternetConnectivityObserver internetConnectivityObserver;
  @NonNull private final AtomicBoolean isMonitoring = new AtomicBoolean(false);
  /**
   * Seeded from the default-network state at construction, then updated only by ping results and
   * network loss; hasInternetConnection returns this value.
   */
  @NonNull private final AtomicBoolean lastKnownConnectivityStatus = new AtomicBoolean(false);
  @NonNull private final NetworkObserver networkObserver;
  /**
   * Copy-on-write allows iteration from callback threads while listeners are added or removed
   * elsewhere.
   */
  @NonNull private final Set<NetworkStateListener> networkStateListeners = new CopyOnWriteArraySet<>();

  public InternetConnectivityProvider(@NonNull BaseActivity activity, @NonNull OkHttpClient okHttpClient, @NonNull PingConfiguration pingConfiguration) {
    internetConnectivityObserver = new InternetConnectivityObserver(okHttpClient, pingConfiguration.getPingEndpoint(), hasInternet -> {
      if (hasInternet) {
        AndroidNetworkApi.LOG.debug("Internet connection successfully checked.");
        // getAndSet returns the previous value, so listeners hear only transitions; repeated
        // successful pings stay silent.
        notifyListenersIfChanged(true, lastKnownConnectivityStatus.getAndSet(true));
      } else {
        AndroidNetworkApi.LOG.debug("Internet connection check failed. Lost connection.");
        notifyListenersIfChanged(false, lastKnownConnectivityStatus.getAndSet(false));
      }
    }, pingConfiguration.getPingIntervalMs(), pingConfiguration.getPingIntervalAfterFailedCheckMs());
    networkObserver = new NetworkObserver(activity, available -> {
      if (available) {
        AndroidNetworkApi.LOG.debug("Default network is available");
        internetConnectivityObserver.start();
      } else {
        AndroidNetworkApi.LOG.debug("Default network is unavailable. Lost internet connection.");
        internetConnectivityObserver.stop();
        // Losing every network marks the device offline immediately, without waiting for a failed
        // ping.
        notifyListenersIfChanged(false, lastKnownConnectivityStatus.getAndSet(false));
      }
    });
    lastKnownConnectivityStatus.set(networkObserver.hasDefaultNetworkConnection());
  }

  private void notifyListenersIfChanged(boolean isConnected, boolean wasConnected) {
    if (isConnected != wasConnected) {
      for (NetworkStateListener networkStateListener : networkStateListeners) {
        networkStateListener.onConnectivityStatusChanged(isConnected);
      }
    }
  }

  public void addNetworkStateListener(NetworkStateListener networkStateListener) {
    networkStateListeners.add(networkStateListener);
  }

  public boolean hasInternetConnection() {
    return lastKnownConnectivityStatus.get();
  }

  public void removeNetworkStateListener(NetworkStateListener networkStateListener) {
    networkStateListeners.remove(networkStateListener);
  }

  public void startMonitoring() {
    if (!isMonitoring.getAndSet(true)) {
      networkObserver.start();
    }
  }

  public void stopMonitoring() {
    if (isMonitoring.getAndSet(false)) {
      // networkObserver.stop unregisters without reporting anything, so the ping loop has to be
      // stopped explicitly here or it would keep running.
      internetConnectivityObserver.stop();
      networkObserver.stop();
    }
  }
  
  public void hasInternetConnection(@NonNull NetworkStateListener listener) {
    internetConnectivityObserver.hasInternetConnection(listener);
  }
}
