/*
 * Checked GameManagerException subtype for download failures, with constructors for a message, a
 * cause, both, or neither.
 */
package com.jaltezo.core.exceptions;

public class DownloadingException extends GameManagerException {

    private static final long serialVersionUID = -2851847183960721007L;

    public DownloadingException() {
    }

    public DownloadingException(String detailMessage) {
        super(detailMessage);
    }

    public DownloadingException(Throwable throwable) {
        super(throwable);
    }

    public DownloadingException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
