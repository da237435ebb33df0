/*
 * Checks one runtime permission and reports grant or denial through a Listener, asking the user
 * only when the permission is not already held. A one-shot ActivityLifecycleListener is attached
 * before requestPermissions, so the result cannot arrive before anyone is listening.
 */
package com.ellelin.mobile.api.system;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.BaseActivity;

final class PermissionChecker {

	private static final int RC_PERMISSION = 6937;

	interface Listener {

		void onGranted(@NonNull String permission);

		void onDenied(@NonNull String permission);
	}

	@UiThread
	static void check(@NonNull BaseActivity activity, @NonNull String permission, @NonNull Listener listener) {
		if (isPermissionGranted(activity, permission)) {
			listener.onGranted(permission);
		} else {
			activity.addListener(new ActivityLifecycleListener() {

				@Override
				public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
					// Detaches on its own result. A result with another request code or
					// permission calls neither callback, keeps it attached and returns false.
					boolean isRequestProcessed = false;
					if (requestCode == RC_PERMISSION && permissions.length == 1 && permission.equals(permissions[0])) {
						isRequestProcessed = true;
						activity.removeListener(this);
					}

					// An empty grantResults, which Android delivers when the request is
					// interrupted, counts as a denial.
					if (isRequestProcessed && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						listener.onGranted(permission);
					} else if (isRequestProcessed) {
						listener.onDenied(permission);
					}
					return isRequestProcessed;
				}
			});
			activity.requestPermissions(new String[]{permission}, RC_PERMISSION);
		}
	}

	private static boolean isPermissionGranted(@NonNull BaseActivity activity, @NonNull String permission) {
		return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}
}
