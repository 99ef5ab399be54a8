/*
 * Stand-in for the base library's book helper (com.missu.base.util): reads a downloaded chapter's
 * text, and asks the reader to rate the app.
 */
package com.missu.base.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.missu.base.manager.SettingsManager;
import com.seldelin.read.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class BookUtil {

    /**
     * The text of the chapter saved by ChapterDownloader, decoded in the encoding it was written
     * in; null when the chapter is not downloaded or cannot be read.
     */
    public static String getChapterContent(String articleId, int chapter) {
        File file = BookFileUtil.getChapterFile(articleId, chapter);
        if (file == null) {
            return null;
        }
        try {
            String encoding = EncodingDetector.ENCODINGS[new EncodingDetector().detect(file)];
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            try {
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return new String(out.toByteArray(), encoding);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks for a rating in the app market. Going there stores "app_praise" = "true", after which
     * the reader asks no more.
     */
    public static void showPraiseDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.base_praise_title)
                .setMessage(R.string.base_praise_message)
                .setPositiveButton(R.string.base_praise_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppConfig.packageName));
                            context.startActivity(intent);
                            SettingsManager.getInstance().putString("app_praise", "true");
                        } catch (Exception e) {
                            ToastUtil.show(context.getString(R.string.base_no_market));
                        }
                    }
                })
                .setNegativeButton(R.string.base_cancel, null)
                .show();
    }
}
