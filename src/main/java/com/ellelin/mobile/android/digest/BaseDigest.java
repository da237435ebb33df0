/*
 * Adapts a b_2 object to Digest: the constructor gets it once from the subclass, and every Digest
 * call forwards to it.
 */
package com.ellelin.mobile.android.digest;

import androidx.annotation.NonNull;

import com.ellelin.mobile.digest.Digest;

import d0.b_2;

abstract class BaseDigest extends Digest {
    @NonNull protected final b_2 digest;

    BaseDigest() {
        // Runs during construction, so subclass fields are not yet initialized when the override
        // executes.
        digest = createDigestOfAlgorithm();
    }

    @Override
    protected void append(byte[] data, int offset, int length) {
        digest.e(data, offset, length);
    }

    @Override
    protected void digest(byte[] result, int offset) {
        digest.d(result, offset, getDigestLength());
    }

    @Override
    public int getDigestLength() {
        return digest.c();
    }

    @Override
    public void reset() {
        digest.reset();
    }

    @NonNull
    protected abstract b_2 createDigestOfAlgorithm();
}
