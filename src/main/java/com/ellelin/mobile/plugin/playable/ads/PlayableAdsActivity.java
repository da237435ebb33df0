package com.ellelin.mobile.plugin.playable.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the playable ad at the "url" extra in a WebView. The page ends the game through the
 * JavaScript object "playable": win(data) or lose(data). The activity then finishes with "result"
 * (0 win, 1 lose, 2 error), "warn_key" (the page's data) and "err_key" (the error message). A page
 * that fails to load ends as an error.
 */
public class PlayableAdsActivity extends Activity {

    private boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new PlayableInterface(), "playable");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Called for the main page only, so a missing image or script does not end the game.
                finishWith(2, "Playable " + failingUrl + " failed to load: " + description + " (" + errorCode + ")", null);
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * Only the first result counts. The page's calls arrive on the WebView's own thread, so the
     * result is set on the main thread.
     */
    private void finishWith(final int result, final String error, final String warning) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (finished) {
                    return;
                }
                finished = true;
                Intent data = new Intent();
                data.putExtra("result", result);
                data.putExtra("err_key", error);
                data.putExtra("warn_key", warning);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    public final class PlayableInterface {

        @JavascriptInterface
        public void win(String data) {
            finishWith(0, null, data);
        }

        @JavascriptInterface
        public void lose(String data) {
            finishWith(1, null, data);
        }
    }
}
