package com.taldador.webdialog;

import android.os.Bundle;

/**
 * Listener of a web dialog: done with its values, a service error, a dialog error, or cancelled.
 */
public interface d {
	void a(Bundle values);

	void a(a error);

	void a(e error);

	void a();
}
