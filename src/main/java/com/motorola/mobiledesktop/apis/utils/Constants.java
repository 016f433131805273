package com.motorola.mobiledesktop.apis.utils;

/**
 * Codes shared with callers of these APIs.
 */
public class Constants {
    /**
     * Error code for a rejected app stream.
     */
    public static final int ERROR_APP_STREAM_REJECT = 1;
}
