/*
 * Holds one EditText that is made and added to the content view on the first show, then reused:
 * later calls only hide and show it. setVisible posts all of its work to the UI thread, and
 * getInput is reached only from there. The text watcher reports each change to the current
 * listener; the done action sends the final text and then hides the field through setVisible.
 */
package com.ellelin.mobile.android;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ellelin.mobile.utils.input.InputListener;

/**
 * A text field at the bottom of the game screen with the system keyboard. Every edit goes to the
 * listener of the latest setVisible; the keyboard's done action finishes the input and hides it.
 * View work runs on the UI thread, whichever thread calls.
 */
public class AndroidSoftKeyboard {
    private final Activity activity;
    private EditText input;
    /**
     * Kept after hiding; it is null only while a new input is being cleared.
     */
    private InputListener listener;

    public AndroidSoftKeyboard(Activity activity) {
        this.activity = activity;
    }

    public void setVisible(final boolean multiline, final boolean visible, String inputProperties,
                           final InputListener inputListener) {
        // This runs after setVisible returns, so the caller does not see the field change right
        // away.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (visible) {
                    EditText field = getInput();
                    // Set up before the listener is, so a new input starts empty and unreported.
                    listener = null;
                    // The input type is set on every show, so one field can switch between
                    // single-line and multi-line input; multiline true gives TYPE_CLASS_TEXT |
                    // TYPE_TEXT_FLAG_MULTI_LINE.
                    field.setInputType(InputType.TYPE_CLASS_TEXT
                            | (multiline ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0));
                    field.setText("");
                    listener = inputListener;
                    field.setVisibility(View.VISIBLE);
                    field.requestFocus();
                    imm.showSoftInput(field, 0);
                } else if (input != null) {
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    input.setVisibility(View.GONE);
                }
            }
        });
    }

    private EditText getInput() {
        if (input == null) {
            input = new EditText(activity);
            // Asks the keyboard for a done action, which the editor action listener below handles.
            input.setImeOptions(EditorInfo.IME_ACTION_DONE);
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (listener != null) {
                        listener.onTextChanged(s.toString());
                    }
                }
            });
            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    listener.onFinished(v.getText().toString());
                    // setVisible posts another task, so the field hides only after this callback
                    // returns.
                    setVisible(false, false, null, listener);
                    // Returning true consumes the action.
                    return true;
                }
            });
            // Added once, across the full width and at the bottom of the content view.
            activity.addContentView(input, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        return input;
    }
}
