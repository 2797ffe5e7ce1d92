package com.taldador.webdialog;

import android.os.Bundle;

/**
 * Listener of a web dialog: done with its values, a service error, a dialog error, or cancelled.
 */
public interface AuthCallback {
	void onComplete(Bundle values);

	void onServiceError(ServiceError error);

	void onDialogError(DialogError error);

	void onCancel();
}
