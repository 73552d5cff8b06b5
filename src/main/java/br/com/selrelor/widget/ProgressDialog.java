/*
 * Full-screen, non-cancelable progress dialog with a single message line; the show overloads set
 * the message and only show when hidden, and dismiss only acts when showing, so repeated calls do
 * nothing extra.
 */
package br.com.selrelor.widget;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import br.com.selrelor.R;

public class ProgressDialog extends Dialog {
	private TextView textViewMessage;

	public ProgressDialog(Context context) {
		super(context, R.style.AppTheme_Dialog_Progress);
		setContentView(R.layout.widget_progress_dialog);
		setCancelable(false);

		getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

		textViewMessage = (TextView) findViewById(R.id.progress_dialog_message);
	}

	public void setMessage(int resId) {
		setMessage(getContext().getResources().getString(resId));
	}

	public void setMessage(String message) {
		textViewMessage.setText(message);
	}

	/**
	 * Without an argument the message is cleared to an empty string.
	 */
	@Override
	public void show() {
		show("");
	}

	public void show(int resId) {
		show(getContext().getResources().getString(resId));
	}

	public void show(String message) {
		setMessage(message);

		if (!isShowing()) {
			super.show();
		}
	}

	@Override
	public void dismiss() {
		if (isShowing()) {
			super.dismiss();
		}
	}
}
