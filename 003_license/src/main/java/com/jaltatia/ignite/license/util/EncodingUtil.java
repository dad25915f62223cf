package com.jaltatia.ignite.license.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Reversible text encoding for values kept in preferences and for the offline request code.
 */
public class EncodingUtil {

    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns null when the text is null or not a valid encoding.
     */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
