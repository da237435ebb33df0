/*
 * Runs requests described by HttpRequest over OkHttp and delivers the outcome to an
 * HttpResponseHandler through the RenderingThreadRunner. execute builds the URL on the caller's
 * thread, rewriting its scheme to match the configuration, then sends the request on an
 * AsyncExecutor. A 2xx response is read fully into an HttpClientResponse and passed to handle, and
 * any other status becomes an HttpNetworkError. Exceptions are mapped to a NetworkError through
 * the configuration's table. A null handler gets no callbacks.
 */
package com.ellelin.mobile.android.network;

import com.ellelin.mobile.network.Configuration;
import com.ellelin.mobile.network.HttpRequest;
import com.ellelin.mobile.network.HttpResponse;
import com.ellelin.mobile.network.HttpResponseHandler;
import com.ellelin.mobile.network.errors.HttpNetworkError;
import com.ellelin.mobile.network.errors.NetworkError;
import com.ellelin.mobile.network.errors.NetworkErrorType;
import com.ellelin.mobile.utils.RenderingThreadRunner;
import com.ellelin.mobile.utils.async.AsyncExecutor;
import com.ellelin.mobile.utils.async.AsyncTask;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class RequestExecutor {
  private final AsyncExecutor asyncExecutor;
  private final RenderingThreadRunner renderingThreadRunner;
  private final OkHttpClient client;
  /**
   * Kept after construction for the secure flag and the exception-to-error-type table.
   */
  private final Configuration configuration;

  public RequestExecutor() {
    this(new Configuration.Builder().build());
  }

  public RequestExecutor(Configuration configuration) {
    this.configuration = configuration;
    client = new OkHttpClient().newBuilder()
        .retryOnConnectionFailure(configuration.retryOnConnectionFailure)
        .connectTimeout(configuration.connectionTimeOut, TimeUnit.MILLISECONDS)
        .readTimeout(configuration.readTimeOut, TimeUnit.MILLISECONDS)
        .build();
    asyncExecutor = new AsyncExecutor();
    renderingThreadRunner = new RenderingThreadRunner();
  }

  @Deprecated
  private String fixProtocol(String url) {
    // This IllegalArgumentException reaches execute's outer catch and ends in an onFailed call.
    if (url == null || url.isEmpty()) {
      throw new IllegalArgumentException("Can't fix protocol at null or empty URL");
    }
    // Only the scheme at the start is changed; the same text later in the URL stays as it is.
    if (configuration.secure) {
      return url.startsWith("https")
          ? url
          : url.replaceFirst("^http", "https");
    } else {
      return url.startsWith("https")
          ? url.replaceFirst("^https", "http")
          : url;
    }
  }

  private void handleRequestException(final Exception exception,
      final HttpResponseHandler httpResponseHandler) {
    if (httpResponseHandler != null) {
      // The lookup uses the exact runtime class, so a subclass of a listed exception gets
      // UNSPECIFIED_ERROR unless it is listed itself.
      NetworkErrorType errorType = configuration.supportedExceptions.get(exception.getClass());
      final NetworkError networkError;
      if (errorType != null) {
        networkError = new NetworkError(errorType, exception.getMessage());
      } else {
        networkError = new NetworkError(NetworkErrorType.UNSPECIFIED_ERROR, exception.getMessage());
      }
      renderingThreadRunner.run(new Runnable() {
        @Override
        public void run() {
          httpResponseHandler.onFailed(networkError);
        }
      });
    }
  }

  /**
   * Errors while building the request, such as an empty URL, are caught by the outer catch on the
   * calling thread. Network and read errors are caught inside the task. Both routes end in
   * handleRequestException.
   */
  public void execute(final HttpRequest httpRequest, final HttpResponseHandler httpResponseHandler) {
    try {
      String method = httpRequest.getMethod();
      final Request.Builder builder = new Request.Builder();
      if (method.equalsIgnoreCase("GET")) {
        byte[] content = httpRequest.getContent();
        String contentStr = content != null && content.length > 0
            ? "?" + new String(content)
            : "";
        builder.url(fixProtocol(httpRequest.getUrl() + contentStr));
      } else {
        builder.url(fixProtocol(httpRequest.getUrl()));
      }
      final boolean isPostMethod = method.equalsIgnoreCase("POST");
      asyncExecutor.submit(new AsyncTask<Void>() {
        @Override
        public Void call() {
          try {
            byte[] body = httpRequest.getContent();
            // Only POST with non-null content attaches a body, with its media type parsed from
            // httpRequest.getType().
            if (isPostMethod && body != null) {
              builder.post(RequestBody.create(MediaType.parse(httpRequest.getType()), body));
            }
            // Blocks this worker thread until a response arrives or an exception is thrown.
            Response response = client.newCall(builder.build()).execute();
            if (httpResponseHandler != null) {
              // The constructor reads and closes the whole body here on the worker thread, so the
              // handler later gets data already in memory.
              final HttpClientResponse httpClientResponse = new HttpClientResponse(response);
              final int code = httpClientResponse.statusCode();
              if (code >= 200 && code < 300) {
                renderingThreadRunner.run(new Runnable() {
                  @Override
                  public void run() {
                    httpResponseHandler.handle(httpClientResponse);
                  }
                });
              } else {
                renderingThreadRunner.run(new Runnable() {
                  @Override
                  public void run() {
                    httpResponseHandler.onFailed(new HttpNetworkError(code));
                  }
                });
              }
            } else {
              // Without a handler the body is never read, so the response is closed here to
              // release it.
              response.close();
            }
          } catch (Exception exception) {
            handleRequestException(exception, httpResponseHandler);
          }
        return null;
        }
      });
    } catch (Exception exception) {
      handleRequestException(exception, httpResponseHandler);
    }
  }

  /**
   * Snapshot of one response: status code, message, content type, and the body both as bytes and
   * as a string.
   */
  private static class HttpClientResponse implements HttpResponse {
    private final int statusCode;
    private final String statusMessage;
    private final String contentType;
    private String content;
    private byte[] bytes;

    /**
     * Throws IOException if the body cannot be read; the finally block closes the body either way.
     */
    HttpClientResponse(Response r) throws IOException {
      ResponseBody responseBody = r.body();
      statusCode = r.code();
      statusMessage = r.message();
      MediaType contentType = responseBody.contentType();
      // Null when the response carries no Content-Type.
      this.contentType = contentType != null ? contentType.toString() : null;
      try {
        bytes = responseBody.bytes();
        // Decoded with the platform default charset, not with a charset declared by the response.
        content = new String(bytes);
      } finally {
        responseBody.close();
      }
    }

    @Override
    public String contentType() {
      return contentType;
    }

    @Override
    public byte[] getResult() {
      // Returns the stored array itself, so changes made by a caller show up in later calls.
      return bytes;
    }

    @Override
    public String getResultAsString() {
      return content;
    }

    @Override
    public int statusCode() {
      return statusCode;
    }

    @Override
    public String statusMessage() {
      return statusMessage;
    }
  }
}
