/*
 * Maps a HashType to a newly built Digest of the matching subclass, so each call returns a
 * separate object with its own state.
 */
package com.ellelin.mobile.android.digest;

import androidx.annotation.NonNull;

import com.ellelin.mobile.api.network.HashType;
import com.ellelin.mobile.digest.Digest;

public final class DigestFactory {
    @NonNull
    public static Digest createDigest(@NonNull HashType algo) throws IllegalArgumentException {
        switch (algo) {
            case XXH64:
                return new DigestXXH64();
            case XXH3_64:
                return new DigestXXH364();
            case XXH3_128:
                return new DigestXXH3128();
            case MD5:
                return new DigestMD5();
            // Any other HashType constant fails here; this method never returns null.
            default:
                throw new IllegalArgumentException("Unsupported hashing algorithm: " + algo);
        }
    }
}
