/*
 * GameManagerException for failed server connections; each constructor takes a cause to wrap,
 * optionally with a message.
 */
package com.jaltezo.core.exceptions;

public class ServerConnectionException extends GameManagerException {

    private static final long serialVersionUID = -7119997937013013109L;

    public ServerConnectionException(Throwable throwable) {
        super(throwable);
    }

    public ServerConnectionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
