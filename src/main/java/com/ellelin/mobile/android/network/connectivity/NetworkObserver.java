/*
 * Tracks the system networks that have internet capability through a ConnectivityManager callback.
 * It reports availability whenever such a network appears and unavailability only when the last
 * one is lost. start registers the callback and stop unregisters it.
 */
package com.ellelin.mobile.android.network.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

class NetworkObserver extends ConnectivityManager.NetworkCallback {

  @NonNull private final ConnectivityManager connectivityManager;
  @NonNull private final NetworkListener listener;
  @NonNull private final NetworkRequest networkRequest;
  /**
   * Holds the toString values of the currently available matching networks. Loss is reported only
   * once this set is empty.
   */
  @NonNull private final Set<String> currentNetworks;

  public NetworkObserver(@NonNull Context context, @NonNull NetworkListener listener) {
    currentNetworks = new HashSet<>();
    connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    networkRequest = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
    this.listener = listener;
  }

  public boolean hasDefaultNetworkConnection() {
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }

  @Override
  public void onAvailable(@NonNull Network network) {
    super.onAvailable(network);
    currentNetworks.add(network.toString());
    listener.onAvailabilityChanged(true);
  }

  @Override
  public void onLost(@NonNull Network network) {
    super.onLost(network);
    currentNetworks.remove(network.toString());
    //search for another connected networks
    if (currentNetworks.isEmpty()) {
      listener.onAvailabilityChanged(false);
    }
  }

  public void start() {
    //Report unavailability up front when there is no default network connection.
    if (!hasDefaultNetworkConnection()) {
      // After registration, onAvailable is called for each matching network, so only the case with
      // no network needs reporting here.
      listener.onAvailabilityChanged(false);
    }
    connectivityManager.registerNetworkCallback(networkRequest, this);
  }

  public void stop() {
    connectivityManager.unregisterNetworkCallback(this);
    // Clearing the set lets a later start begin from an empty set.
    currentNetworks.clear();
  }

  public interface NetworkListener {

    void onAvailabilityChanged(boolean hasNetworkAvailable);
  }
}
