/*
 * Builds the app's dialogs: an unshown progress dialog with a message, and confirm or
 * confirm/cancel alerts that report the pressed button to a Handler as an empty message. Both
 * alert methods that take a handler store it in one shared static field, which the button
 * listeners read only when clicked.
 */
package com.bravetro.healthmate.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import com.bravetro.healthmate.R;

public class DialogFactory {
	/**
	 * Overwritten by each toastDialog or alertDialog call that takes a handler, so if two such
	 * dialogs are open, the earlier one's buttons message the newer handler.
	 */
	private static Handler resulthandler;

	public static Dialog creatRequestDialog(Context context, String message) {
		Dialog customProgressDialog = new Dialog(context, R.style.dialog);
		customProgressDialog.setContentView(R.layout.dialog_request);
		// The dialog width is 60% of the screen width, truncated by the cast: 1080 px gives 648,
		// 1000 gives 600.
		int width = (int) (ScreenUtils.getScreenWidth(context) * 0.6);
		customProgressDialog.getWindow().getAttributes().width = width;
		TextView tvLoad = (TextView) customProgressDialog.findViewById(R.id.tvLoad);
		// A null or empty message falls back to the tip_default_sending resource.
		if (message != null && message.length() != 0) {
			tvLoad.setText(message);
		}else{
			tvLoad.setText(R.string.tip_default_sending);
		}
		// Returned without being shown; the caller shows and dismisses it.
		return customProgressDialog;
	}
	public static void toastDialog(Context context, String title, String message, Handler handler) {
		resulthandler = handler;
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.tip_dialog));
		AlertDialog dialog = builder.setTitle(title).setMessage(message)
				.setPositiveButton(ConstantUtil.BTN_CONFIRM, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A what of 0 means confirm; alertDialog sends the same code for its
						// confirm button and 1 for cancel.
						resulthandler.sendEmptyMessage(0);
					}
				}).create();
		dialog.show();
	}
	public static void alertDialog(Context context, String title, String message, Handler handler) {
		resulthandler = handler;
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.tip_dialog));
		AlertDialog dialog = builder.setTitle(title).setMessage(message)
				.setPositiveButton(ConstantUtil.BTN_CONFIRM, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						resulthandler.sendEmptyMessage(0);
					}
				}).setNegativeButton(ConstantUtil.BTN_CANCEL, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						resulthandler.sendEmptyMessage(1);
					}
				}).create();
		dialog.show();
	}
	public static void toastDialog(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.tip_dialog));
		// With a null listener the button only closes the dialog, and nothing is reported.
		AlertDialog dialog = builder.setTitle(title).setMessage(message).setPositiveButton(ConstantUtil.BTN_CONFIRM, null).create();
		dialog.show();
	}
}
