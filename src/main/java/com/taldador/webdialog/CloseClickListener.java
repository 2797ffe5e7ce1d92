package com.taldador.webdialog;

import android.view.View;

/**
 * The dialog's close button: reports cancel and closes the dialog.
 */
final class CloseClickListener implements View.OnClickListener {
	private final AuthDialog dialog;

	CloseClickListener(AuthDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.listener.onCancel();
		dialog.dismiss();
	}
}
