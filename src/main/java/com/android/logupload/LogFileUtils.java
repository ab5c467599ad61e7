/*
 * Static file helpers for the upload flow: finding today's .xlog file in a directory, copying a
 * file with NIO channels, reading a file's size and deleting files. findTodayLog uses
 * listXlogFiles and getTodayDate, matching the part of each name after the last underscore against
 * the current date in yyyyMMdd form. Most errors are swallowed and reported only through return
 * values such as false or an empty string.
 */
package com.android.logupload;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public abstract class LogFileUtils {
    /**
     * Paths are joined by plain concatenation, so srcPath and destPath must end with a separator.
     * Returns true after the transfer and false on any exception inside it. An error while closing
     * a channel is rethrown unchecked.
     */
    public static boolean copyFile(java.lang.String srcPath, java.lang.String srcFileName, java.lang.String destPath, java.lang.String destFileName) throws java.io.IOException {
        try {
            java.io.File destDir = new java.io.File(destPath);
            java.io.File destFile = new java.io.File(destPath, destFileName);
            java.nio.channels.FileChannel input = null;
            java.nio.channels.FileChannel fileChannel = null;
            try {
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                if (!destFile.exists()) {
                    destDir.createNewFile();
                }
                input = new java.io.FileInputStream(srcPath + srcFileName).getChannel();
                fileChannel = new java.io.FileOutputStream(destPath + destFileName).getChannel();
                // Transfers input.size() bytes starting at position 0. Opening the
                // FileOutputStream has already truncated any existing destination file.
                fileChannel.transferFrom(input, 0, input.size());
                return true;
            } catch (java.lang.Exception e) {
                return false;
            } finally {
                if (input != null) {
                    input.close();
                }
                if (fileChannel != null) {
                    fileChannel.close();
                }
            }
        } catch (java.lang.Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Returns 0 both for a missing path and for a directory, so an absent file looks the same as
     * an empty one.
     */
    public static long getFileSize(java.lang.String path) {
        java.io.File file = new java.io.File(path);
        if (!file.exists() || !file.isFile()) {
            return 0;
        }
        return file.length();
    }

    /**
     * Returns the first .xlog name that contains today's date, or an empty string if nothing
     * matches or the listing fails. Example: for "acc_log_D.xlog", where D is today's yyyyMMdd
     * string, the last underscore part is "D.xlog", and the text before its first dot is D.
     */
    public static java.lang.String findTodayLog(String dirPath) {
        java.lang.String result = "";
        try {
            ArrayList<java.lang.String> fileList = listXlogFiles(dirPath);
            java.lang.String logTag = "";
            java.lang.String today = getTodayDate();
            for (Iterator<java.lang.String> iterator = fileList.iterator(); iterator.hasNext(); ) {
                String fileName = iterator.next();
                // The first pass only checks whether some name ends in today's date. The second
                // pass then returns the first name that contains that date anywhere in it.
                java.lang.String[] split = fileName.split("_");
                if (split.length > 0) {
                    java.lang.String[] dateStrs = split[split.length - 1].split("\\.");
                    java.lang.String date = dateStrs[0];
                    if (date.equals(today)) {
                        logTag = date;
                    }
                }
            }
            Iterator<java.lang.String> fileIterator = fileList.iterator();
            while (fileIterator.hasNext()) {
                java.lang.String fileNamePattern = fileIterator.next();
                // When no name matched, logTag stays empty and this check makes the method return
                // the empty result.
                if (!logTag.isEmpty() && fileNamePattern.contains(logTag)) {
                    return fileNamePattern;
                }
            }
            return result;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    public static java.lang.String getTodayDate() {
        // Formats with the device's default time zone and locale.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /**
     * The extension check ignores case and surrounding spaces, but the list holds the original,
     * untrimmed names.
     */
    public static ArrayList<java.lang.String> listXlogFiles(java.lang.String dirPath) {
        ArrayList<java.lang.String> arrayList = new ArrayList<>();
        java.io.File[] files = new java.io.File(dirPath).listFiles();
        for (int i = 0; i < files.length; i++) {
            if (!files[i].isDirectory()) {
                java.lang.String name = files[i].getName();
                java.lang.String fileNamePattern = name.trim().toLowerCase();
                if (fileNamePattern.endsWith(".xlog")) {
                    arrayList.add(name);
                }
            }
        }
        return arrayList;
    }

    /**
     * A missing file is ignored, and the result of delete is not checked.
     */
    public static void deleteFile(java.lang.String dirPath, java.lang.String fileName) {
        try {
            java.io.File file = new java.io.File(dirPath, fileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Rethrows any throwable unchanged, without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends java.lang.Throwable> java.lang.RuntimeException rethrowUnchecked(java.lang.Throwable thrown) throws T {
        throw (T) thrown;
    }
}
