/*
 * Builds the XXH64 Digest, creating its b_2 from a_2.h4_2 constructed with 0L.
 */
package com.ellelin.mobile.android.digest;

import androidx.annotation.NonNull;

import d0.a_2;
import d0.b_2;

final class DigestXXH64 extends BaseDigest {
    @Override
    @NonNull
    protected b_2 createDigestOfAlgorithm() {
        return new a_2.h4_2(0L).a();
    }
}
