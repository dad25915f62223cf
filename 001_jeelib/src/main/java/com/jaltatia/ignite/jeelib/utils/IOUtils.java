/*
 * Reads a stream to its end through InputStream.readAllBytes and leaves the stream open.
 */
package com.jaltatia.ignite.jeelib.utils;

import java.io.IOException;
import java.io.InputStream;

public class IOUtils {
    public static byte[] toByteArray(InputStream is) throws IOException {
        return is.readAllBytes();
    }
}
