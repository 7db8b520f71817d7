/*
 * A checked exception type with no fields or message of its own.
 */
package com.telvinix;

public class TelvinixException extends Exception {
	private static final long serialVersionUID = 1L;
}
