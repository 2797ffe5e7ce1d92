package com.taldador.webdialog;

/**
 * A dialog page that failed to load.
 */
public final class e extends Exception {
	public e(String message) {
		super(message);
	}
}
