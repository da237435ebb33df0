/*
 * Builds the MD5 Digest, obtaining its b_2 through a static member of a_2.
 */
package com.ellelin.mobile.android.digest;

import androidx.annotation.NonNull;

import d0.a_2;
import d0.b_2;

final class DigestMD5 extends BaseDigest {
    @Override
    @NonNull
    protected b_2 createDigestOfAlgorithm() {
        return a_2.c2.c.a();
    }
}
