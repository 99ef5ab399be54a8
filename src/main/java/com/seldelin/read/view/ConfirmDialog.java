/*
 * Shows the info argument as the message with confirm and cancel buttons, each forwarding to the
 * listener if one is set; cancelling by back or outside touch also reports onCancel.
 */
package com.seldelin.read.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/** A yes/no question (argument "info") whose answer goes to its ConfirmDialogListener. */
public class ConfirmDialog extends DialogFragment {

	public interface ConfirmDialogListener {
		void onConfirm();

		void onCancel();
	}

	private ConfirmDialogListener listener;

	public void setListener(ConfirmDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// With no arguments the dialog shows no message, only the two buttons.
		String info = getArguments() == null ? null : getArguments().getString("info");
		return new AlertDialog.Builder(getActivity())
				.setMessage(info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onConfirm();
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onCancel();
						}
					}
				})
				.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Back or an outside touch cancels the dialog and lands here; the buttons dismiss instead,
		// so one answer yields one callback.
		if (listener != null) {
			listener.onCancel();
		}
	}
}
