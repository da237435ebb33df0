package com.ellelin.mobile.api.io.fs;

/**
 * Filesystem defaultPaths priority enum
 * */
public enum PathPriority {
    /**
     * PREPEND = 0
     * prepend new path
     * */
    PREPEND,

    /**
     * APPEND = 1
     * append new path
     * */
    APPEND
}
