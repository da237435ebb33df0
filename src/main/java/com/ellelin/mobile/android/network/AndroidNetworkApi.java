/*
 * Implements the engine's network protocol on Android by delegating to a downloader, a request
 * executor and a connectivity provider. Before an HTTP request is executed, its content is
 * rewritten for GET requests by URL-encoding each query value. Requests are sent only when the
 * provider's cached status says the device is online; otherwise the handler fails immediately. DNS
 * resolution is not supported, and removing download listeners has no effect.
 */
package com.ellelin.mobile.android.network;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.android.network.connectivity.InternetConnectivityProvider;
import com.ellelin.mobile.api.network.AndroidNetworkApiProtocol;
import com.ellelin.mobile.api.network.DownloadProgressListener;
import com.ellelin.mobile.api.network.DownloadToFileListener;
import com.ellelin.mobile.api.network.HashEntry;
import com.ellelin.mobile.api.network.HostDNSResolverListener;
import com.ellelin.mobile.api.network.HttpMethodType;
import com.ellelin.mobile.api.network.HttpRequest;
import com.ellelin.mobile.api.network.HttpResponse;
import com.ellelin.mobile.api.network.HttpResponseHandler;
import com.ellelin.mobile.api.network.NetworkApiProtocol;
import com.ellelin.mobile.api.network.NetworkStateListener;
import com.ellelin.mobile.api.network.errors.NetworkError;
import com.ellelin.mobile.api.network.errors.NetworkErrorType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class AndroidNetworkApi implements NetworkApiProtocol {

  public static final Log LOG = AndroidLog.forClass(AndroidNetworkApi.class);
  @NonNull private final BaseActivity activity;
  @NonNull private final Downloader downloader;
  @NonNull private final RequestExecutor requestExecutor;
  @NonNull private final InternetConnectivityProvider internetConnectivityProvider;

  public AndroidNetworkApi(@NonNull BaseActivity activity, @NonNull Downloader downloader, @NonNull RequestExecutor requestExecutor, @NonNull InternetConnectivityProvider internetConnectivityProvider) {
    this.activity = activity;
    this.downloader = downloader;
    this.requestExecutor = requestExecutor;
    this.internetConnectivityProvider = internetConnectivityProvider;
  }

  /**
   * Registers a supplier with the protocol, so the protocol obtains this API through
   * AndroidModules rather than holding an instance.
   */
  public static void initialize() {
    AndroidNetworkApiProtocol.initialize(AndroidModules::getNetworkApi);
  }

  @Override
  public void addNetworkStateListener(NetworkStateListener networkStateListener) {
    internetConnectivityProvider.addNetworkStateListener(networkStateListener);
  }

  @Override
  public void download(String url, long partialOffset, long currentPosition, DownloadProgressListener downloadProgressListener) {
    downloader.downloadAsync(url, partialOffset, currentPosition, downloadProgressListener);
  }

  @Override
  public void download(String url, String downloadedFilePath, HashEntry hashEntry, long maxConnectionsPerHost, DownloadToFileListener downloadToFileListener) {
    downloader.downloadAsync(url, downloadedFilePath, hashEntry, maxConnectionsPerHost, downloadToFileListener);
  }

  @Override
  public boolean isNetworkAvailable() {
    return internetConnectivityProvider.hasInternetConnection();
  }

  @Override
  public boolean openURI(String uri) {
    // A failure to start the viewing activity, for example when no app handles the URI, is
    // returned as false instead of being thrown.
    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    try {
      activity.startActivity(browserIntent);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  @Override
  public void removeDownloadProgressListener(DownloadProgressListener downloadListener) {
    // Do nothing.
  }

  @Override
  public void removeDownloadToFileListener(DownloadToFileListener downloadToFileListener) {
    // Do nothing.
  }

  @Override
  public void removeNetworkStateListener(NetworkStateListener networkStateListener) {
    internetConnectivityProvider.removeNetworkStateListener(networkStateListener);
  }

  @Override
  public void resolveDNS(String host, HostDNSResolverListener hostDNSResolverListener) {
    // The listener always fails, synchronously and on the calling thread.
    hostDNSResolverListener.onFailed("Not supported");
  }

  @Override
  public void sendHttpRequest(HttpRequest httpRequest, final HttpResponseHandler handler) {
    LOG.debug("sendHttpRequest url: {}; method: {}; query: {}; type: {}", httpRequest.getUrl(), httpRequest.getHttpMethodType(), new String(httpRequest.getContent()), httpRequest.getType());

    // For GET, the content holds a raw query string. Each value is URL-encoded, keys are left
    // unchanged, and the content is replaced. For example, "q=a b&flag" becomes "q=a+b&flag=":
    // URLEncoder turns a space into a plus, and a missing value becomes empty.
    if (httpRequest.getHttpMethodType() == HttpMethodType.GET) {
      String query = new String(httpRequest.getContent());
      if (!query.isEmpty()) {
        // split drops trailing empty strings, so a trailing & adds no argument. An empty middle
        // segment, as in "a&&b", still produces an entry that is written as a bare "=".
        String[] args = query.split("&");
        StringBuilder builder = new StringBuilder();
        int argsCount = args.length;
        for (String arg : args) {
          // A limit of 2 keeps any further = signs inside the value, where they are encoded as
          // %3D.
          String[] argPair = arg.split("=", 2);
          // Arguments without a value are sent with an empty one
          String argValue = argPair.length > 1 ? argPair[1] : "";
          String urlArg;
          try {
            urlArg = URLEncoder.encode(argValue, "UTF-8");
          } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch sends the raw value only in
            // theory.
            urlArg = argValue;
          }
          builder.append(argPair[0])
                 .append("=")
                 .append(urlArg);

          // Counts down the remaining arguments so that & is written only between entries and
          // never after the last one.
          --argsCount;
          if (argsCount > 0) {
            builder.append("&");
          }
        }
        // Replaces the caller's request content in place, so the HttpRequest object now carries
        // the encoded query.
        httpRequest.setContent(builder.toString().getBytes());
      }
    }
    // Uses the cached connectivity status rather than a fresh probe. When the status is false, the
    // request is never executed and CONNECTION_LOST is delivered synchronously.
    if (isNetworkAvailable()) {
      // The wrapper lets callers pass a null handler; results and failures are then dropped.
      requestExecutor.execute(httpRequest, new HttpResponseHandler() {
        @Override
        public void handle(HttpResponse httpResponse) {
          if (handler != null) {
            handler.handle(httpResponse);
          }
        }

        @Override
        public void onFailed(NetworkError networkError) {
          if (handler != null) {
            handler.onFailed(networkError);
          }
        }
      });
    } else if (handler != null) {
      handler.onFailed(new NetworkError(NetworkErrorType.CONNECTION_LOST, "Connection lost"));
    }
  }

  @Override
  public void updateDownloaderConfig(boolean cacheEnabled, int buffSize, int maxRetries, Map<String, String> headers) {
    downloader.updateDownloaderConfig(cacheEnabled, buffSize, maxRetries, headers);
  }
}
