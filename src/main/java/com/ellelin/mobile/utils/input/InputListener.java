/*
 * Receives input text as it changes and once input is finished.
 */
package com.ellelin.mobile.utils.input;

public interface InputListener {
    void onFinished(String text);

    void onTextChanged(String text);
}
