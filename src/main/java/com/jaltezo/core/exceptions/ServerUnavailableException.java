/*
 * GameManagerException for an unreachable server; it wraps a cause under a preset message.
 */
package com.jaltezo.core.exceptions;

public class ServerUnavailableException extends GameManagerException
{
    private static final long serialVersionUID = -3145718573906066728L;

    public ServerUnavailableException(Throwable throwable)
    {
        super("Pat Doe: ConnectionSettings.ExceptionServerUnavailable", throwable);
    }
}
