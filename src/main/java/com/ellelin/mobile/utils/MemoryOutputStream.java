/*
 * Collects typed values, in write order, into a growable byte buffer through a DataOutputStream
 * wrapped around it, and getByteArray hands them out.
 */
package com.ellelin.mobile.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * In-memory DataOutput for the bridges: big-endian, boolean as one byte, the layout that
 * DataInputStream reads back.
 */
public class MemoryOutputStream {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    public void writeBoolean(boolean value) {
        try {
            out.writeBoolean(value);
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked so that callers need no throws clause;
            // each write method does the same.
            throw new RuntimeException(e);
        }
    }

    public void writeInt(int value) {
        try {
            out.writeInt(value);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeLong(long value) {
        try {
            out.writeLong(value);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeDouble(double value) {
        try {
            out.writeDouble(value);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the raw bytes with no length prefix, so the reader must already know how many to
     * read.
     */
    public void write(byte[] value) {
        try {
            out.write(value);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a copy of everything written so far; later writes do not change an array already
     * returned.
     */
    public byte[] getByteArray() {
        return bytes.toByteArray();
    }
}
