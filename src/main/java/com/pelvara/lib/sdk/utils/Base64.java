package com.pelvara.lib.sdk.utils;

/**
 * Base64 decoding of text such as the payload of a "data:image/png;base64,..." URL.
 */
public class Base64 {

    /**
     * Decodes standard Base64 (line breaks and padding allowed); throws IllegalArgumentException on bad
     * input.
     */
    public static byte[] decode(String src) {
        if (src == null) return null;
        return android.util.Base64.decode(src, android.util.Base64.DEFAULT);
    }
}
