/*
 * Stand-in for the base library's dialog helper (com.missu.base.util): a confirm dialog that
 * reports only the confirmation (Boolean.TRUE) to its listener.
 */
package com.missu.base.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.missu.base.listener.ResultListener;
import com.seldelin.read.R;

public class DialogUtil {

    public static void showConfirm(Context context, final ResultListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.base_confirm_message)
                .setPositiveButton(R.string.base_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onResult(Boolean.TRUE);
                        }
                    }
                })
                .setNegativeButton(R.string.base_cancel, null)
                .show();
    }
}
