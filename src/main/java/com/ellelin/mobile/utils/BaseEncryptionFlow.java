package com.ellelin.mobile.utils;

import com.ellelin.mobile.utils.compress.AndroidDecompressor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reading of encrypted, compressed assets. The cipher, its key and the header layout belong to the
 * game's build and are not part of this project, so every encrypted read fails.
 */
public final class BaseEncryptionFlow {

    public static InputStream encryptedCompressedInput(InputStream stream, AndroidDecompressor decompressor)
            throws IOException {
        StreamUtils.close(stream);
        throw new IOException("Encrypted assets can't be read: the decryption is not part of this build");
    }
}
