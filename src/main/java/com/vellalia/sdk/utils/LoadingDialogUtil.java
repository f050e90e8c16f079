/*
 * Shows a progress dialog reading Loading... that cannot be cancelled, and returns it; callers
 * later pass that same dialog to closeDialog, which dismisses it.
 */
package com.vellalia.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

public class LoadingDialogUtil {

	public static Dialog createLoadingDialog(Activity activity) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage("Loading...");
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	public static void closeDialog(Dialog dialog) {
		dialog.dismiss();
	}
}
