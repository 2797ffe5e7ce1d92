/*
 * Runnable that asks the Facebook session to authorize the given permissions on the Cordova
 * activity, passing -1 as the request code and reporting to the plugin's loginListener.
 */
package com.sollanix.tyg;

final class AuthorizeTask implements Runnable {

	private final FacebookConnect facebook;
	private final String[] permissions;

	AuthorizeTask(FacebookConnect connect, FacebookConnect facebook,
			String[] permis) {
		this.facebook = facebook;
		this.permissions = permis;
	}

	@Override
	public final void run() {
		facebook.getSession().authorize(facebook.cordova.getActivity(), permissions, -1,
				facebook.loginListener);
	}

}
