/*
 * Checked exception that NetworkConnection throws for a 204 answer, with the url in its message.
 */
package com.elvezo.bymetaxi.restfull.exception;

/**
 * Thrown when the service answers that it has no content (HTTP 204).
 */
public class ResponseNullException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResponseNullException() {
		super();
	}

	public ResponseNullException(String detailMessage) {
		super(detailMessage);
	}

	public ResponseNullException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
