/*
 * Fetches one chapter of a book from chapter.contentUrl on a ThreadUtil worker and stores it as
 * reformatted text. downloadZip unpacks the response as a zip archive, and downloadText takes the
 * body as it is. Both stage the raw bytes in the temp file, detect its charset with
 * EncodingDetector, and rewrite it line by line into the chapter file before deleting the temp.
 * The static running set is shared by both methods, so a zip download and a text download of the
 * same chapter also exclude each other.
 */
package com.seldelin.read.net;

import com.missu.base.util.EncodingDetector;
import com.missu.base.util.GlobalData;
import com.missu.base.util.ThreadUtil;
import com.seldelin.read.model.ChapterModel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Chapter text ends up in GlobalData.contentPath/articleid/index.txt. For example, articleid 42
 * and index 7 go through 42/7_temp.txt into 42/7.txt. The callback gets "1" synchronously when the
 * chapter file already exists, otherwise "0" or "-1" later from the worker thread. A download of a
 * chapter that another worker is downloading reports "-1"; a temp file that no worker writes is
 * left over from an interrupted download and is written over.
 */
public class ChapterDownloader {

    /** The temp paths that workers are writing now. */
    private static final Set<String> running = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Splits on both / and \ so that any ".." segment is found: "a/../b" or "a\..\b" gives true,
     * and "a/b..c" gives false.
     */
    private static boolean hasParentSegment(String name) {
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 下载解压zip文件
     */
    public static void downloadZip(final ChapterModel chapter, final int index, final com.missu.base.listener.ResultListener callback) {
        if (com.missu.base.util.BookFileUtil.getChapterFile(chapter.articleid, index) == null) {
            // The work and every later callback run on the worker thread, and callback is called
            // without a null check, so it must not be null.
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    byte[] buffer = new byte[1024];
                    String tempPath = GlobalData.contentPath + chapter.articleid + "/" + index + "_temp.txt";
                    // add returns false when the path is already present, so a second request for
                    // the same chapter fails at once without touching the files; every later path
                    // must remove the entry again.
                    if (!running.add(tempPath)) {
                        callback.onResult("-1");
                        return;
                    }
                    try {
                        URL url = new URL(chapter.contentUrl);
                        URLConnection connection = url.openConnection();
                        connection.connect();
                        InputStream is = connection.getInputStream();
                        ZipInputStream zipIs = new ZipInputStream(is);

                        ZipEntry zipEntry;
                        // Entries are read in archive order, and each file entry is written to
                        // this chapter's temp and target paths, so with several file entries the
                        // last one decides the stored text.
                        while ((zipEntry = zipIs.getNextEntry()) != null) {
                            String fname = zipEntry.getName();
                            if (!zipEntry.isDirectory()) {
                                //写入文件
                                File file = new File(tempPath);

                                file.createNewFile();

                                FileOutputStream fileOutputStream = new FileOutputStream(file);
                                int numberBytesOfRead;
                                // read returns -1 at the end of the current entry, so only this
                                // entry's bytes reach the temp file.
                                while ((numberBytesOfRead = zipIs.read(buffer)) > 0) {
                                    fileOutputStream.write(buffer, 0, numberBytesOfRead);
                                }
                                fileOutputStream.close();


                                String path = GlobalData.contentPath + chapter.articleid + "/" + index + ".txt";
                                File targetFile = new File(path);
                                // The target exists even when the text is too short to convert: a
                                // 6-byte entry leaves a newly created empty 7.txt, and the
                                // callback still gets "0".
                                if (!targetFile.exists()) {
                                    targetFile.createNewFile();
                                }

                                if (file.length() > 10) {
                                    // detect yields an index into ENCODINGS, and the same charset
                                    // is used to read the temp file and write the target, so the
                                    // stored text keeps the source encoding.
                                    int pos = new EncodingDetector().detect(file);
                                    String code = EncodingDetector.ENCODINGS[pos];

                                    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), code));
                                    BufferedWriter bfw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(targetFile), code));

                                    String tempString = null;
                                    while ((tempString = br.readLine()) != null) {
                                        // Lines are trimmed, blank ones are dropped, and each kept
                                        // line is indented with two full-width spaces, so "  Hello
                                        // " becomes the two wide spaces, Hello and a newline.
                                        tempString = tempString.replaceAll("\r\n", "").replaceAll("\n", "").trim();
                                        if (!"".equals(tempString)) {
                                            bfw.write("　　" + tempString + "\n");
                                        }
                                    }
                                    br.close();
                                    bfw.close();
                                }
                                // The temp file is removed whether or not it was converted.
                                file.delete();
                            } else {
                                // Directory entry names end in /, so this drops that last
                                // character; "vol1/" becomes "vol1".
                                String fpath = fname.substring(0, fname.length() - 1);
                                // Folders are created under GlobalData.rootPath rather than
                                // contentPath, and a name with a .. segment creates no folder.
                                if (!hasParentSegment(fpath)) {
                                    File file = new File(GlobalData.rootPath + fpath);
                                    file.mkdirs();
                                }
                            }

                            zipIs.closeEntry();
                        }
                        // Closing the zip stream also closes the connection's input stream.
                        zipIs.close();
                        // The path is released before the callback so that a callback which
                        // retries is not refused as a duplicate.
                        running.remove(tempPath);
                        callback.onResult("0");
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Released on failure too, so the chapter can be requested again.
                        running.remove(tempPath);
                        callback.onResult("-1");
                    }
                }
            });
        } else {
            callback.onResult("1");
        }
    }

    /**
     * Same contract and result codes as downloadZip, but the response body is saved directly as
     * the chapter's temp file with no unpacking.
     */
    public static void downloadText(final ChapterModel chapter, final int index, final com.missu.base.listener.ResultListener callback) {
        if (com.missu.base.util.BookFileUtil.getChapterFile(chapter.articleid, index) == null) {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    byte[] buffer = new byte[1024];
                    String tempPath = GlobalData.contentPath + chapter.articleid + "/" + index + "_temp.txt";
                    if (!running.add(tempPath)) {
                        callback.onResult("-1");
                        return;
                    }
                    try {
                        URL url = new URL(chapter.contentUrl);
                        URLConnection connection = url.openConnection();
                        connection.connect();
                        InputStream is = connection.getInputStream();

                        File file = new File(tempPath);

                        file.createNewFile();

                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        int numberBytesOfRead;
                        while ((numberBytesOfRead = is.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, numberBytesOfRead);
                        }
                        fileOutputStream.close();
                        // The body is fully copied and both streams are closed before the temp
                        // file is reopened for decoding.
                        is.close();

                        String path = GlobalData.contentPath + chapter.articleid + "/" + index + ".txt";
                        File targetFile = new File(path);
                        if (!targetFile.exists()) {
                            targetFile.createNewFile();
                        }

                        // Same 10-byte threshold as downloadZip: a shorter body leaves the target
                        // empty and is still reported as "0".
                        if (file.length() > 10) {
                            int pos = new EncodingDetector().detect(file);
                            String code = EncodingDetector.ENCODINGS[pos];

                            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), code));
                            BufferedWriter bfw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(targetFile), code));

                            String tempString = null;
                            while ((tempString = br.readLine()) != null) {
                                tempString = tempString.replaceAll("\r\n", "").replaceAll("\n", "").trim();
                                if (!"".equals(tempString)) {
                                    bfw.write("　　" + tempString + "\n");
                                }
                            }
                            br.close();
                            bfw.close();
                        }
                        file.delete();
                        running.remove(tempPath);

                        callback.onResult("0");
                    } catch (Exception e) {
                        e.printStackTrace();
                        running.remove(tempPath);
                        callback.onResult("-1");
                    }
                }
            });
        } else {
            callback.onResult("1");
        }
    }
}
