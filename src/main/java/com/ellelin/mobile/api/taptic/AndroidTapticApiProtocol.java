/*
 * Lets native code drive haptics through int handles: link builds an instance from the supplier
 * set by initialize and returns its list index, the pattern methods forward to the instance at a
 * handle, and unlink empties the slot. initialize must come before the first link.
 */
package com.ellelin.mobile.api.taptic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handle registry for native callers, which hold int indexes into implementations instead of
 * object references.
 */
public final class AndroidTapticApiProtocol {

    @FunctionalInterface
    public interface Supplier {

        TapticApiProtocol get();
    }

    private static Supplier implementationSupplier;
    /**
     * A null entry is a slot freed by unlink; the handles of live entries never move.
     */
    private static List<TapticApiProtocol> implementations = Collections.synchronizedList(new ArrayList<>());

    public static void initialize(Supplier supplier) {
        implementationSupplier = supplier;
    }

    public static TapticApiProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }

        return implementations.get(handle);
    }

    /**
     * With slots [A, null, B], link fills slot 1 and returns 1; with [A, B], it appends and
     * returns 2.
     */
    public static synchronized int link() {
        int handle;
        // The lowest slot freed by unlink is reused before the list grows.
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
     * These skip the range check, so a bad handle throws IndexOutOfBoundsException and a freed one
     * NullPointerException.
     */
    public static void error(int handle) {
        implementations.get(handle).error();
    }

    public static void heavy(int handle) {
        implementations.get(handle).heavy();
    }

    public static void light(int handle) {
        implementations.get(handle).light();
    }

    public static void medium(int handle) {
        implementations.get(handle).medium();
    }

    public static void selection(int handle) {
        implementations.get(handle).selection();
    }

    public static void success(int handle) {
        implementations.get(handle).success();
    }

    public static void warning(int handle) {
        implementations.get(handle).warning();
    }
}
