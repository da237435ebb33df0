/*
 * Builds the XXH3 64-bit Digest and keeps BaseDigest's reported length unchanged.
 */
package com.ellelin.mobile.android.digest;

import androidx.annotation.NonNull;

import d0.a_2;
import d0.b_2;

final class DigestXXH364 extends BaseDigest {
    @Override
    @NonNull
    protected b_2 createDigestOfAlgorithm() {
        return new a_2.g4_2().a();
    }
}
