/*
 * NetworkConnection throws this for any status from 500 to 599, with the status and the url in its
 * message.
 */
package com.elvezo.bymetaxi.restfull.exception;

/**
 * Thrown when the service cannot serve the request (HTTP 5xx).
 */
public class ServiceRefuseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceRefuseException() {
		super();
	}

	public ServiceRefuseException(String detailMessage) {
		super(detailMessage);
	}

	public ServiceRefuseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
