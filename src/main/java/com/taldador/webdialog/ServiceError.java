package com.taldador.webdialog;

/**
 * An error the service reported on its redirect.
 */
public final class ServiceError extends Exception {
	public ServiceError(String message) {
		super(message);
	}
}
