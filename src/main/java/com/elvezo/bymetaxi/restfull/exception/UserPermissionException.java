/*
 * NetworkConnection throws this for 401 and 403, with the status and the url in its message.
 */
package com.elvezo.bymetaxi.restfull.exception;

/**
 * Thrown when the service refuses the user (HTTP 401 or 403).
 */
public class UserPermissionException extends Exception {

	private static final long serialVersionUID = 1L;

	public UserPermissionException() {
		super();
	}

	public UserPermissionException(String detailMessage) {
		super(detailMessage);
	}

	public UserPermissionException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
