/*
 * Implements the shared system-tools interface on Android, using the one activity passed to the
 * constructor as the context for every call. Permission checks go through the package manager and
 * a permission checker, settings screens are opened by intents that are resolved first, and
 * clipboard writes and dialogs are posted to the UI thread. Numeric permission ids from the
 * interface are turned into platform permission strings through a private enum. Log upload, rating
 * prompts and lock-file reading get fixed answers: an error callback, false and an empty array.
 */
package com.ellelin.mobile.api.system;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.api.system.dialog.DialogResult;
import com.ellelin.mobile.api.system.dialog.DialogResultListener;

public final class AndroidSystemToolsSdk implements SystemToolsProtocol {

    private final BaseActivity activity;

    /**
     * Maps the interface's numeric permission ids to platform permission strings, so
     * askForPermission and hasPermission can pass a string to the platform.
     */
    private enum InternalPermission {

        UNKNOWN_PERMISSION(-1, ""),
        WRITE_APP_SPECIFIC_EXTERNAL_STORAGE(0, "");

        private final int id;
        private final String androidAlias;

        InternalPermission(int id, String androidAlias) {
            this.id = id;
            this.androidAlias = androidAlias;
        }

        /**
         * Scans values() one by one: id 0 gives WRITE_APP_SPECIFIC_EXTERNAL_STORAGE, and any other
         * id, such as -1 or 5, gives UNKNOWN_PERMISSION, so the result is never null.
         */
        public static InternalPermission cast(int id) {
            for (InternalPermission ip : values()) {
                if (ip.id == id) {
                    return ip;
                }
            }
            return UNKNOWN_PERMISSION;
        }

        public String getAlias() {
            return androidAlias;
        }

        public int getId() {
            return id;
        }
    }

    public AndroidSystemToolsSdk(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Reads this package's own application flags and reports whether FLAG_EXTERNAL_STORAGE is set.
     * If the lookup throws NameNotFoundException, the exception is swallowed and the result stays
     * false, which getInstallLocation reports as internal storage.
     */
    private boolean isInstalledOnSdCard() {
        PackageManager packageManager = activity.getPackageManager();
        boolean installedOnSdCard = false;

        try {
            final PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);

            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
                installedOnSdCard = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return installedOnSdCard;
    }

    @Override
    public void askForPermission(final Permission permission, final PermissionListener listener) {
        // This permission is answered at once on the caller's thread, before any hop to the UI
        // thread, so the listener can fire before askForPermission returns.
        if (permission == Permission.WRITE_APP_SPECIFIC_EXTERNAL_STORAGE) {
            // Permission is redundant in this case
            listener.onPermissionGranted(permission);
            return;
        }

        final String alias = InternalPermission.cast(permission.getId()).getAlias();
        // The check runs on the UI thread and its result arrives later through the listener. A
        // denial is always reported with the fixed reason "blocked".
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionChecker.check(
                        activity,
                        alias,
                        new PermissionChecker.Listener() {
                            @Override
                            public void onDenied(String deniedPermission) {
                                listener.onPermissionDenied(permission, "blocked");
                            }

                            @Override
                            public void onGranted(String grantedPermission) {
                                listener.onPermissionGranted(permission);
                            }
                        }
                );
            }
        });
    }

    @Override
    public void generateAndSendDeviceLogs(String host, LogListener logListener) {
        // Reports an error through the listener on every call and never uses host, so no logs are
        // collected or sent.
        logListener.onError("Feature is not available");
    }

    @Override
    public InstallLocation getInstallLocation() {
        if (isInstalledOnSdCard()) {
            return InstallLocation.SDCARD_STORAGE;
        } else {
            return InstallLocation.INTERNAL_STORAGE;
        }
    }

    @Override
    public long getSystemUptime() {
        // Counts milliseconds since boot, including time in deep sleep, so the value keeps growing
        // while the device sleeps.
        return SystemClock.elapsedRealtime();
    }

    @Override
    public boolean hasPermission(Permission permission) {
        if (permission == Permission.WRITE_APP_SPECIFIC_EXTERNAL_STORAGE) {
            // Permission is redundant in this case
            return true;
        }
        final String alias = InternalPermission.cast(permission.getId()).getAlias();
        // Unlike askForPermission, this check runs at once on the caller's thread and never shows
        // a prompt.
        return ContextCompat.checkSelfPermission(activity, alias) ==
                PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean openNotificationsSettings() {
        Intent intent;
        // Android 8.0 added the per-app notification settings action, so older versions open the
        // app's details page instead, addressed by a package: URI.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setData(uri);
        } else {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        }

        // Resolving first keeps startActivity from throwing ActivityNotFoundException on a device
        // with no matching screen. The return value tells the caller whether a screen was
        // launched.
        boolean hasActivity = activity.getPackageManager().resolveActivity(intent, 0) != null;
        if (hasActivity) {
            activity.startActivity(intent);
        }
        return hasActivity;
    }

    @Override
    public boolean openSystemSettings() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        boolean hasActivity = activity.getPackageManager().resolveActivity(intent, 0) != null;
        if (hasActivity) {
            activity.startActivity(intent);
        }
        return hasActivity;
    }

    @Override
    public void putToClipboard(final String text) {
        // The write is posted to the UI thread, so the text may not be on the clipboard yet when
        // this method returns. The clip label is fixed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ( (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).
                        setPrimaryClip(ClipData.newPlainText("Copied Text", text));

            }
        });
    }

    @Override
    public void showDialog(final String title, final String message, String positiveButton, String negativeButton, String neutralButton, boolean cancelable, final DialogResultListener listener) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(activity);

        // The builder is set up on the calling thread and shown later on the UI thread. No cancel
        // listener is set, so closing a cancelable dialog with back or an outside tap reports
        // nothing to the listener.
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);

        // A button is added only when its label is non-null and non-empty, so passing null or ""
        // for all three labels gives a dialog with no buttons. Each click handler checks the
        // listener for null.
        if (positiveButton != null && !positiveButton.isEmpty()) {
            builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null)
                        listener.onDialogFinished(DialogResult.POSITIVE);
                }
            });
        }

        if (negativeButton != null && !negativeButton.isEmpty()) {
            builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null)
                        listener.onDialogFinished(DialogResult.NEGATIVE);
                }
            });
        }

        if (neutralButton != null && !neutralButton.isEmpty()) {
            builder.setNeutralButton(neutralButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null)
                        listener.onDialogFinished(DialogResult.NEUTRAL);
                }
            });
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });
    }

    @Override
    public boolean askRateApplication() {
        return false;
    }

    @Override
    public String[] getPodfileLockContent(String podfile_path) {
        // Returns an empty array whatever path is given.
        return new String[0];
    }
}
