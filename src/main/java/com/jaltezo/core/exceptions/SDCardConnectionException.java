/*
 * GameManagerException for storage card access problems. It can be raised with a message, a cause,
 * both, or neither, like the other exception types here.
 */
package com.jaltezo.core.exceptions;

public class SDCardConnectionException extends GameManagerException {
    private static final long serialVersionUID = 2794588494687601043L;

    public SDCardConnectionException() {
    }

    public SDCardConnectionException(String detailMessage) {
        super(detailMessage);
    }

    public SDCardConnectionException(Throwable throwable) {
        super(throwable);
    }

    public SDCardConnectionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
