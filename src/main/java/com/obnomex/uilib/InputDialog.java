/*
 * Wraps an AlertDialog whose custom view holds a message and an editable field, and reports the
 * outcome through one InputDialogListener call. create builds everything and registers the same
 * instance as both the button listener and the cancel listener. show and showDelayed only move the
 * actual display onto the UI thread.
 */
package com.obnomex.uilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obnomex.resources.ViewIds;

public class InputDialog implements DialogInterface.OnCancelListener,
		DialogInterface.OnClickListener {
	AlertDialog dialog;
	private TextView message;
	private EditText input;
	private InputDialogListener callback;

	/**
	 * Private, so instances come only from create, which sets every field.
	 */
	private InputDialog() {
	}

	public static InputDialog create(Context context, int layoutId,
			String title, String message, String positiveText,
			String negativeText, InputDialogListener callback) {
		InputDialog inputdialog = new InputDialog();

		inputdialog.callback = callback;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(
				layoutId, null, false);
		inputdialog.input = (EditText) layout
				.findViewById(ViewIds.gsdEditText);
		inputdialog.message = (TextView) layout
				.findViewById(ViewIds.gsdMessageText);
		inputdialog.message.setText(message);
		builder.setView(layout);

		builder.setPositiveButton(positiveText, inputdialog);
		builder.setNegativeButton(negativeText, inputdialog);
		builder.setTitle(title);

		builder.setOnCancelListener(inputdialog);
		inputdialog.dialog = builder.create();
		return inputdialog;
	}

	/**
	 * run on ui thread
	 */
	public void show(Activity activity) {
		activity.runOnUiThread(new ShowDialogRunnable(this));
	}
	
	/**
	 * Each call starts a new thread that waits ms milliseconds before posting the show.
	 */
	public void showDelayed(Activity activity,int ms) {
		new Thread(new DelayedShowRunnable(this,ms,activity)).start();
	}

	/**
	 * Touches a view, so it must be called on the UI thread.
	 */
	public void setMessage(CharSequence message) {
		this.message.setText(message);
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		callback.onInputConfirmed(this, null);
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// The negative button reuses onCancel, so cancel, back and negative all give the callback
		// null. Positive passes the typed text, which may be empty.
		switch (arg1) {
		case DialogInterface.BUTTON_NEGATIVE:
			onCancel(arg0);
			return;
		case DialogInterface.BUTTON_POSITIVE:
			callback.onInputConfirmed(this, input.getText().toString());
			return;
		}

	}
}
