/*
 * GameManagerException for a missing network connection.
 */
package com.jaltezo.core.exceptions;

public class NoNetworkConnectionException extends GameManagerException
{
    private static final long serialVersionUID = 7218446084107743962L;

    public NoNetworkConnectionException(String detailMessage)
    {
        super(detailMessage);
    }

    /**
     * Uses a preset message rather than leaving it null.
     */
    public NoNetworkConnectionException()
    {
        super("Pat Doe: ConnectionSettings.ExceptionNoNetwork");
    }
}
