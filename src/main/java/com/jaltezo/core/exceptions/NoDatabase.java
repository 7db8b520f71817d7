/*
 * GameManagerException for a missing database, taking an optional message only.
 */
package com.jaltezo.core.exceptions;

public class NoDatabase extends GameManagerException {

    private static final long serialVersionUID = -66508858616107273L;

    public NoDatabase() {
    }

    public NoDatabase(String detailMessage) {
        super(detailMessage);
    }
}
