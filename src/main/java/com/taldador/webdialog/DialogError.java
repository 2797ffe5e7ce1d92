package com.taldador.webdialog;

/**
 * A dialog page that failed to load.
 */
public final class DialogError extends Exception {
	public DialogError(String message) {
		super(message);
	}
}
