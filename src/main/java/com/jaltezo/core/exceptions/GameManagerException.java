/*
 * Base checked exception for the game manager; every exception type here extends it, so callers
 * can catch them all with one clause.
 */
package com.jaltezo.core.exceptions;

public class GameManagerException extends Exception {

    private static final long serialVersionUID = 3466805076690345833L;

    public GameManagerException() {
    }

    public GameManagerException(String detailMessage) {
        super(detailMessage);
    }

    public GameManagerException(Throwable throwable) {
        super(throwable);
    }

    public GameManagerException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
