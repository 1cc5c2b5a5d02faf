package com.obdavik.tech.general.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ViewService {

	@SuppressWarnings("deprecation")
	public static void SafeDismiss(Dialog dialog) {
		// Only a dialog that is still showing is dismissed. A RuntimeException from a window that
		// is already gone is ignored.
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (RuntimeException ex) {
			}
		}
	}

	@SuppressWarnings("deprecation")
	public static void SafeShow(Dialog dialog) {
		if (dialog == null)
			return;
		// Any RuntimeException while showing is ignored, so the dialog may simply not appear.
		try {
			// NEED TO set FLAG_NOT_FOCUSABLE in order that the OS will set
			// navigation bar to hide!!!
			dialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			dialog.show();
			// After the dialog is showing - we can RE-set FLAG_NOT_FOCUSABLE
			// (not change because we will see buttons bar)
			dialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		} catch (RuntimeException ex) {
		}
	}

	/*
	 * To setFullPage on android (hide navigation bar - nav buttons/spacer...)
	 * call this method with the Dialog as input
	 */
	public static void SetFullPage(Dialog dialog) {
		// Must run before the dialog's content is set, as with an activity window.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		SetFullPage(dialog.getWindow().getDecorView());
	}

	/**
	 * SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from KitKat on.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void SetFullPage(View decor) {
		// Set the content to appear under the system bars so that the
		// content doesn't resize when the system bars hide and show.
		decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				// Hide nav bar
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				// Hide status bar
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				// Sticky immersive mode: bars reappear on swipe and hide again
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Hides the system bars in sticky immersive mode.
	 */
	public static void hideSystemUI(Activity context) {
		SetFullPage(context.getWindow().getDecorView());
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void showSystemUI(Activity context) {
		// Keeps the layout flags so the content does not resize when the bars come back; only the
		// hide flags are dropped.
		context.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

}
