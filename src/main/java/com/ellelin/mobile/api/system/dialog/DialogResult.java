package com.ellelin.mobile.api.system.dialog;

/**
 * The button that closed a dialog. The bridge sends the ordinal.
 */
public enum DialogResult {
    POSITIVE,
    NEGATIVE,
    NEUTRAL
}
