package com.taldador.webdialog;

/**
 * An error the service reported on its redirect.
 */
public final class a extends Exception {
	public a(String message) {
		super(message);
	}
}
