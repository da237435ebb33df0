/*
 * Describes a GET request for the playable list and carries the handler that turns the response
 * into a PlayableAdsList or a failure for a RequestListener. PlayableAdsController sends it
 * through NetworkApi together with getHttpResponseHandler. The handler's handle and onFailed
 * methods are the two paths by which the listener hears back.
 */
package com.ellelin.mobile.api.advertising.playable;

import com.ellelin.mobile.app.Log;
import com.ellelin.mobile.network.HttpRequest;
import com.ellelin.mobile.network.HttpResponse;
import com.ellelin.mobile.network.HttpResponseHandler;
import com.ellelin.mobile.network.errors.HttpNetworkError;
import com.ellelin.mobile.network.errors.NetworkError;
import com.ellelin.mobile.network.errors.NetworkErrorType;
import com.ellelin.mobile.utils.time.Time;

public final class PlayableAdsListRequest extends HttpRequest {
  private final ResponseHandler handler;

  public PlayableAdsListRequest(String url, RequestListener listener) {
    super("GET");
    handler = new ResponseHandler(listener);
    // Appending the current time as a query parameter makes each URL differ from the last one: the
    // base url gains ?timestamp= followed by Time.now(). The given url is expected to have no
    // query string of its own.
    setUrl(String.format("%s?timestamp=%d", url, Time.now()));
  }

  public HttpResponseHandler getHttpResponseHandler() {
    return handler;
  }

  private static final class ResponseHandler implements HttpResponseHandler  {
    /**
     * Called without a null check, so it must be non-null; PlayableAdsController always passes its
     * own wrapper.
     */
    private final RequestListener listener;

    public ResponseHandler(RequestListener listener) {
      this.listener = listener;
    }

    @Override
    public void handle(HttpResponse response) {
      try {
        listener.onSuccess(PlayableAdsList.read(new String(response.getResult())));
      } catch (Exception e) {
        e.printStackTrace();
        onFailed(new NetworkError(NetworkErrorType.UNSPECIFIED_ERROR, e.getMessage()));
      }
    }

    @Override
    public void onFailed(NetworkError error) {
      // Only HttpNetworkError carries a code; other errors log -1.
      int errorCode = error instanceof HttpNetworkError ? ((HttpNetworkError)error).errorCode : -1;
      Log.forClass(ResponseHandler.class).error("Playable list request failed. ErrorCode: " + errorCode +
          ", ErrorMessage: " + error.errorDescription);
      listener.onFailed();
    }
  }

  public interface RequestListener {
    void onSuccess(PlayableAdsList list);
    void onFailed();
  }
}
