/*
 * Checked exception that NetworkConnection throws for a 404 answer, with the url in its message.
 */
package com.elvezo.bymetaxi.restfull.exception;

/**
 * Thrown when the service finds no resource for the request's path or parameters (HTTP 404).
 */
public class RequestParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public RequestParameterException() {
		super();
	}

	public RequestParameterException(String detailMessage) {
		super(detailMessage);
	}

	public RequestParameterException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
