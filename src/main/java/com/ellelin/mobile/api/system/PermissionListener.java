/*
 * Each answer names the permission; a denial also carries an error text.
 */
package com.ellelin.mobile.api.system;

/**
 * Outcome of askForPermission.
 */
public interface PermissionListener {

    void onPermissionGranted(Permission permission);

    void onPermissionDenied(Permission permission, String error);
}
