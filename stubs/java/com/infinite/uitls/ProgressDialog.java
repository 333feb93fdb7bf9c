// Replacement for the outside library's ProgressDialog, written from its callers:
// a Dialog on the app's progress_dialog layout and style with a settable message.
// Neither factory shows the dialog; callers call show() themselves.
package com.infinite.uitls;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;

public class ProgressDialog extends Dialog {
	private TextView message;

	private ProgressDialog(Context context) {
		super(context, R.style.progress_dialog);
		setContentView(R.layout.progress_dialog);
		message = (TextView) findViewById(R.id.id_tv_loadingmsg);
	}

	public static ProgressDialog createDialog(Context context) {
		return new ProgressDialog(context);
	}

	public static ProgressDialog createDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		return dialog;
	}

	public static ProgressDialog showDialog(Context context) {
		return createDialog(context);
	}

	public static ProgressDialog showDialog(Context context, String msg) {
		return createDialog(context, msg);
	}

	public void setMessage(CharSequence msg) {
		message.setText(msg);
	}
}
