/*
 * Stand-in for the base library's book-file helper (com.missu.base.util): where a downloaded
 * chapter's text lives, GlobalData.contentPath/articleId/index.txt (the file ChapterDownloader
 * writes).
 */
package com.missu.base.util;

import java.io.File;

public class BookFileUtil {

    /**
     * The chapter's text file, or null when it is not downloaded yet. Makes the book's folder, so
     * that a download can create its files there.
     */
    public static File getChapterFile(String articleId, int index) {
        File folder = new File(GlobalData.contentPath + articleId);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, index + ".txt");
        return file.isFile() && file.length() > 0 ? file : null;
    }
}
