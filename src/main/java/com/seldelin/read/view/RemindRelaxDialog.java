/*
 * Shows a fixed rest reminder as an AlertDialog inside a DialogFragment; however it closes,
 * onDismiss records the moment in SettingsManager and then calls the listener, if one was set.
 */
package com.seldelin.read.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.missu.base.manager.SettingsManager;

/**
 * Tells the reader to rest after a long read. Closing it stores the time as "dialog_notice", from
 * which the reader counts to the next reminder, and tells its RemindDismissListener.
 */
public class RemindRelaxDialog extends DialogFragment {

	public static final String TAG = "RemindRelaxDialog";

	public interface RemindDismissListener {
		void onDismissed();
	}

	private RemindDismissListener dismissListener;

	public void setDismissListener(RemindDismissListener listener) {
		this.dismissListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle("休息一下")
				.setMessage("您已经连续阅读很久了，让眼睛休息一下吧。")
				.setPositiveButton("知道了", null)
				.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Stored before the listener runs, so the listener already sees the new time.
		SettingsManager.getInstance().putLong("dialog_notice", System.currentTimeMillis());
		if (dismissListener != null) {
			dismissListener.onDismissed();
		}
	}
}
