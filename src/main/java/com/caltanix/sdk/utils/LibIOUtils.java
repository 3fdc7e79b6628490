package com.caltanix.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * LibIOUtils
 * Stream helpers.
 */
public class LibIOUtils {

    private static final int BUFFER_SIZE = 4096;

    /**
     * Reads the whole stream and decodes it with the given charset (UTF-8 when null).
     * The stream is left open, as the caller owns it.
     */
    public static String toString(InputStream input, String charsetName) throws IOException {
        if (input == null) {
            throw new IOException("input stream is null");
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
        return output.toString(charsetName == null ? "UTF-8" : charsetName);
    }
}
