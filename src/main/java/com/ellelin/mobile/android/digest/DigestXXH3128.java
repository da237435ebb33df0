/*
 * Builds the XXH3 128-bit Digest.
 */
package com.ellelin.mobile.android.digest;

import androidx.annotation.NonNull;

import d0.a_2;
import d0.b_2;

final class DigestXXH3128 extends BaseDigest {
    @Override
    @NonNull
    protected b_2 createDigestOfAlgorithm() {
        return new a_2.f4_2().a();
    }

    /**
     * Fixed at 16 bytes instead of asking the wrapped object, so BaseDigest.digest passes 16.
     */
    @Override
    public int getDigestLength() {
        return 16;
    }
}
