/*
 * Streams a URL's body over OkHttp and reports progress to native code through four native
 * callbacks, each keyed by the caller's pointer and handle values. asyncDownload runs download on
 * an AsyncExecutor. download reports a start with the content length, one update per chunk read
 * and then a finish, or else a single error with a numeric code. Each callback is posted through a
 * RenderingThreadRunner rather than called on the download thread.
 */
package com.ellelin.mobile.android.network;

import com.ellelin.mobile.network.Configuration;
import com.ellelin.mobile.utils.RenderingThreadRunner;
import com.ellelin.mobile.utils.async.AsyncExecutor;
import com.ellelin.mobile.utils.async.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class Downloader {
  /**
   * Upper bound in bytes (4096) on each read from the response body, and so on the size of each
   * progress update.
   */
  private static final long BUFFER_SIZE = 1024 * 4;

  private final AsyncExecutor asyncExecutor = new AsyncExecutor();
  private final RenderingThreadRunner glThread = new RenderingThreadRunner();
  private final OkHttpClient okHttp;

  /**
   * Default client: retries on connection failure and uses the builder's secure setting, with
   * timeouts left at the Configuration builder's defaults.
   */
  public Downloader() {
    this(new Configuration.Builder()
        .retryOnConnectionFailure()
        .secure()
        .build());
  }

  public Downloader(Configuration configuration) {
    // Only the retry flag and the connect and read timeouts, in milliseconds, are taken from the
    // configuration.
    okHttp = new OkHttpClient().newBuilder()
        .retryOnConnectionFailure(configuration.retryOnConnectionFailure)
        .connectTimeout(configuration.connectionTimeOut, TimeUnit.MILLISECONDS)
        .readTimeout(configuration.readTimeOut, TimeUnit.MILLISECONDS)
        .build();
  }

  /**
   * The close and flush helpers accept null and swallow IOException, so the finally block in
   * download can run every cleanup step even after a failure.
   */
  private void closeSilently(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException ignore) {
      }
    }
  }

  private void flushSilently(Flushable flushable) {
    if (flushable != null) {
      try {
        flushable.flush();
      } catch (IOException ignore) {
      }
    }
  }

  /**
   * Codes passed by download: 1 for a socket timeout, 2 for a null or empty URL, 3 for any other
   * I/O failure, and 5 for an unsuccessful status or missing body. The error text is the exception
   * message, the URL or the response text.
   */
  private void onError(final int errorCode, final String error, final long pointer,
      final long handle) {
    glThread.run(new Runnable() {
      @Override
      public void run() {
        native_progressError(pointer, handle, errorCode, error);
      }
    });
  }

  private void onProgressFinish(final long pointer, final long handle) {
    glThread.run(new Runnable() {
      @Override
      public void run() {
        native_progressFinish(pointer, handle);
      }
    });
  }

  private void onProgressStart(final long contentLength, final long pointer, final long handle) {
    glThread.run(new Runnable() {
      @Override
      public void run() {
        native_progressStart(pointer, handle, contentLength);
      }
    });
  }

  /**
   * Okio's readByteArray allocates a new array for each read, so a chunk is not overwritten before
   * its posted callback runs.
   */
  private void onProgressUpdate(final byte[] data, final long pointer, final long handle) {
    glThread.run(new Runnable() {
      @Override
      public void run() {
        native_progressUpdate(pointer, handle, data);
      }
    });
  }

  /**
   * Returns at once; the outcome arrives only through the native callbacks.
   */
  public void asyncDownload(final long pointer, final long handle, final String uri) {
    asyncExecutor.submit(new AsyncTask<Void>() {
      @Override
      public Void call() {
        download(pointer, handle, uri);
        return null;
      }
    });
  }

  public void download(long pointer, long handle, String urlString) {
    // The URL itself, null or empty, is passed as the error text.
    if (urlString == null || urlString.isEmpty()) {
      onError(2, urlString, pointer, handle);
      return;
    }
    Request request = new Request.Builder()
        .url(urlString)
        .build();
    Response response = null;
    Source responseSource;
    BufferedSink sink = null;
    try {
      response = okHttp.newCall(request).execute();
      // A non-2xx status is handled like a missing body and reported as error 5 with
      // response.toString().
      ResponseBody responseBody = response.isSuccessful() ? response.body() : null;
      if (responseBody != null) {
        responseSource = responseBody.source();
        // The sink only supplies a Buffer. Each chunk is read into it and at once taken out by
        // readByteArray, so the bytes go to the callbacks instead of building up in the
        // ByteArrayOutputStream.
        sink = Okio.buffer(Okio.sink(new ByteArrayOutputStream()));
        // -1 when the length is unknown, and onProgressStart then reports that -1 as the total.
        long total = responseBody.contentLength();
        Buffer sinkBuffer = sink.buffer();
        onProgressStart(total, pointer, handle);
        long bytesRead = 0;
        // bytesRead holds the byte count of this one read, at most BUFFER_SIZE; -1 means the end
        // of the body.
        while ((bytesRead = responseSource.read(sinkBuffer, BUFFER_SIZE)) != -1) {
          // A 10000-byte body comes out in chunks of at most 4096 bytes, e.g. 4096, 4096 and 1808,
          // each sent as its own progress update.
          byte[] data = sinkBuffer.readByteArray(bytesRead);
          onProgressUpdate(data, pointer, handle);
        }
        onProgressFinish(pointer, handle);
      } else {
        onError(5, response.toString(), pointer, handle);
      }
    } catch (SocketTimeoutException e) {
      // SocketTimeoutException is a subclass of IOException, so its catch must come first for a
      // timeout to be reported as code 1 rather than 3.
      e.printStackTrace();
      onError(1, e.getMessage(), pointer, handle);
    } catch (IOException e) {
      e.printStackTrace();
      onError(3, e.getMessage(), pointer, handle);
    } finally {
      // The sink is flushed and closed before the response on both success and failure. Nulls are
      // skipped when the call failed before they were assigned.
      flushSilently(sink);
      closeSilently(sink);
      closeSilently(response);
    }
  }

  /**
   * Implemented in native code; pointer and handle are passed through unchanged from asyncDownload
   * or download.
   */
  private native void native_progressError(long pointer, long handle, int errorCode, String error);
  private native void native_progressFinish(long pointer, long handle);
  private native void native_progressStart(long pointer, long handle, long total);
  private native void native_progressUpdate(long pointer, long handle, byte[] data);
}
