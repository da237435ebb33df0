/*
 * Declares the platform-neutral system services the app calls: permissions, settings screens,
 * clipboard, dialogs, uptime, install location, log upload, rating prompts and lock-file reading.
 */
package com.ellelin.mobile.api.system;

import com.ellelin.mobile.api.system.dialog.DialogResultListener;

public interface SystemToolsProtocol {

    void askForPermission(Permission permission, PermissionListener listener);

    void generateAndSendDeviceLogs(String host, LogListener listener);

    InstallLocation getInstallLocation();

    long getSystemUptime();

    boolean hasPermission(Permission permission);

    boolean openNotificationsSettings();

    boolean openSystemSettings();

    void putToClipboard(String text);

    /**
     * In the Android implementation, a null or empty label leaves that button out, and a null
     * listener is allowed.
     */
    void showDialog(String title, String message, String positiveButton, String negativeButton, String neutralButton, boolean cancelable, DialogResultListener listener);

    boolean askRateApplication();

    String[] getPodfileLockContent(String podfile_path);

}
