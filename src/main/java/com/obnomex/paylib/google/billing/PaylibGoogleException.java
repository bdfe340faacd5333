package com.obnomex.paylib.google.billing;

/**
 * The exception generated when there is any error performing in-app payment service
 *
 */
public class PaylibGoogleException extends Exception {
	
	/**
	 * Default constructor.
	 */
	public PaylibGoogleException() {
		super();
	}
	
	/**
	 * Constructor given the message.
	 */
	public PaylibGoogleException(String message) {
		super(message);
	}
}
