/*
 * Keeps a process-wide table that maps int handles to StorageApiProtocol instances, so callers
 * holding only an int can reach a storage implementation. initialize sets the supplier, link
 * builds an instance from it and returns its slot, and unlink clears the slot for reuse. The
 * static getters forward to the instance at a handle.
 */
package com.ellelin.mobile.api.storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AndroidStorageApiProtocol {

    @FunctionalInterface
    public interface Supplier {

        StorageApiProtocol get();
    }

    private static Supplier implementationSupplier;
    private static List<StorageApiProtocol> implementations = Collections.synchronizedList(new ArrayList<>());

    public static void initialize(Supplier supplier) {
        implementationSupplier = supplier;
    }

    public static StorageApiProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }

        return implementations.get(handle);
    }

    /**
     * Synchronized so the free-slot search and the following add or set happen together; with
     * handles 0, 1, 2 linked and 1 unlinked, the next link returns 1. Calling it before initialize
     * fails on the null supplier.
     */
    public static synchronized int link() {
        int handle;
        if ((handle = implementations.indexOf(null)) < 0) {
            handle = implementations.size();
            implementations.add(implementationSupplier.get());
        } else {
            implementations.set(handle, implementationSupplier.get());
        }

        return handle;
    }

    public static void unlink(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }

        implementations.set(handle, null);
    }

    /**
     * No range check here, unlike getImplementation: a bad handle throws from the list, and an
     * unlinked one throws a NullPointerException.
     */
    public static String getCacheDir(int handle) {
        return implementations.get(handle).getCacheDir();
    }

    public static String getExternalFilesDir(int handle) {
        return implementations.get(handle).getExternalFilesDir();
    }

    public static String getSDCardDir(int handle) {
        return implementations.get(handle).getSDCardDir();
    }
}
