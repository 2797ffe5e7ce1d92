/*
 * Runnable that opens a Facebook session dialog for the given action and parameter bundle in the
 * Cordova context. The outcome goes to a new FacebookDialogCallback that carries both plugin
 * references and the tag.
 */
package com.sollanix.tyg;

import android.os.Bundle;

final class GraphRequestTask implements Runnable {
	private FacebookConnect connect;
	private final FacebookConnect facebook;
	private final String action;
	private final Bundle params;
	private final String tag;

	GraphRequestTask(FacebookConnect connect, FacebookConnect facebook,
			String act, Bundle par, String t) {
		this.connect = connect;
		this.facebook = facebook;
		this.action = act;
		this.params = par;
		this.tag = t;
	}

	@Override
	public final void run() {
		facebook.getSession().dialog(
				facebook.cordova.getContext(),
				action,
				params,
				new FacebookDialogCallback(connect, facebook,
						tag));
	}

}
