/*
 * GameManagerException for XML parsing failures, with constructors for a message, a cause, both,
 * or neither.
 */
package com.jaltezo.core.exceptions;

public class XmlParserException extends GameManagerException {

    private static final long serialVersionUID = -1080000229415098119L;

    public XmlParserException() {
    }

    public XmlParserException(String detailMessage) {
        super(detailMessage);
    }

    public XmlParserException(Throwable throwable) {
        super(throwable);
    }

    public XmlParserException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
