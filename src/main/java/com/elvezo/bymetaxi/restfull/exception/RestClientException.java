/*
 * NetworkConnection throws this for any status it does not map, such as 302 or 405, once the 5xx
 * check has failed.
 */
package com.elvezo.bymetaxi.restfull.exception;

/**
 * Thrown when the service answers with an HTTP status the client does not expect.
 */
public class RestClientException extends Exception {

	private static final long serialVersionUID = 1L;

	public RestClientException() {
		super();
	}

	public RestClientException(String detailMessage) {
		super(detailMessage);
	}

	public RestClientException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
