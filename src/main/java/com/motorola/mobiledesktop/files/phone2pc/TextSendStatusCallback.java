/*
 * Reports whether a text send failed or succeeded, with info.
 */
package com.motorola.mobiledesktop.files.phone2pc;

public interface TextSendStatusCallback {
    void fail(final String info);

    void success(final String info);
}
