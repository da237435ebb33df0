package com.ellelin.mobile.api.storage;

/**
 * Implemented by AndroidStorageApi and reached from native code by handle through
 * AndroidStorageApiProtocol.
 */
public interface StorageApiProtocol {
    String getCacheDir(); //will return null if no access to the files dir

    String getExternalFilesDir(); //will return null if no access to external files dir

    String getSDCardDir(); //will return null if no access to SDCard
}
