package com.welberex.offerlib;

/**
 * This exception will be thrown when something goes wrong inside the Welberex Offer Library.
 */
@SuppressWarnings("serial")
public class WelberexException extends Exception{

	/**
	 * Checked exception used for every failure the library reports, including wrapped foreign
	 * exceptions.
	 */
	public WelberexException() {
	}

	public WelberexException(String detailMessage) {
		super(detailMessage);
	}

	public WelberexException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public WelberexException(Throwable throwable) {
		super(throwable);
	}

}
