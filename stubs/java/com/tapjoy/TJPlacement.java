/*
 * Stand-in for the Tapjoy SDK (see Tapjoy): one offerwall placement. A request while connected and
 * online makes its content ready; showing ready content opens it in a dialog over the activity
 * given to Tapjoy.setActivity, and closing the dialog dismisses it. Events reach the listener on
 * the main thread.
 */
package com.tapjoy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private volatile boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void requestContent() {
        Tapjoy.post(new Runnable() {
            @Override
            public void run() {
                TJError error = Tapjoy.requestError();
                if (error != null) {
                    listener.onRequestFailure(TJPlacement.this, error);
                    return;
                }
                // Every successful request gets content here, while the real SDK can report
                // success with no content available and then never calls onContentReady.
                listener.onRequestSuccess(TJPlacement.this);
                contentReady = true;
                listener.onContentReady(TJPlacement.this);
            }
        });
    }

    public void showContent() {
        Tapjoy.post(new Runnable() {
            @Override
            public void run() {
                if (!contentReady) {
                    return;
                }
                contentReady = false;
                final Dialog dialog = new Dialog(Tapjoy.activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                LinearLayout layout = new LinearLayout(Tapjoy.activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                TextView label = new TextView(Tapjoy.activity);
                label.setText("Offerwall " + name);
                layout.addView(label);
                Button close = new Button(Tapjoy.activity);
                close.setText("Close");
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                layout.addView(close);
                dialog.setContentView(layout);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        listener.onContentDismiss(TJPlacement.this);
                    }
                });
                dialog.show();
                listener.onContentShow(TJPlacement.this);
            }
        });
    }
}
