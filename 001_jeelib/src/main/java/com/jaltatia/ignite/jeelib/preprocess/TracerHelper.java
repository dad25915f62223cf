package com.jaltatia.ignite.jeelib.preprocess;

/**
 * The current request's id, kept per thread.
 */
public class TracerHelper {
    private static final ThreadLocal<String> requestId = new ThreadLocal<>();

    public static void setRequestId(String id) {
        requestId.set(id);
    }

    public static String getRequestId() {
        return requestId.get();
    }
}
