package com.ellelin.mobile.utils.compress;

import java.util.zip.Inflater;

/**
 * The zlib inflater that an encrypted asset is inflated with once decrypted.
 */
public class AndroidDecompressor {
    private final Inflater inflater;

    public AndroidDecompressor(Inflater inflater) {
        this.inflater = inflater;
    }
}
