package com.ellelin.mobile.api.system.dialog;

/**
 * Told which button closed the dialog.
 */
public interface DialogResultListener {

    void onDialogFinished(DialogResult result);
}
