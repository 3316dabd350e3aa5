/*
 * Keeps at most one spinner at a time in a static field shared by every caller.
 */
package com.obrevo.tas.view;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One shared spinner dialog for the picture screens.
 */
public class LoadingDialog {

	/**
	 * Holds a reference to the activity it was created with until hideLoading runs.
	 */
	private static ProgressDialog progress;

	public static void showLoading(Activity activity) {
		// Any earlier spinner, even one from another activity, is closed first, so only one is
		// ever open.
		hideLoading();
		progress = new ProgressDialog(activity);
		progress.setMessage("Loading...");
		// Cancelable, so Back closes it; the field still holds it until the next showLoading or
		// hideLoading call.
		progress.setCancelable(true);
		progress.show();
	}

	public static void hideLoading() {
		if (progress != null) {
			// A spinner already closed by Back is not dismissed again.
			if (progress.isShowing()) {
				progress.dismiss();
			}
			progress = null;
		}
	}
}
