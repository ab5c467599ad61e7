/*
 * Uploads one file with an HTTP PUT, streaming it in 4 KB chunks and reporting progress, success
 * or failure to an optional listener. An AtomicBoolean allows only one upload per instance at a
 * time; a call made during an upload fails at once without touching the network. Every exit after
 * the flag is taken clears it again, either in the bad-URL early return or in the finally block.
 */
package com.android.logupload;

import com.android.linkboost.multi.LogPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 日志上传
 */
public class LogUploader {

    public LogPlugin.UploadStatusListener listener;
    public final AtomicBoolean uploading = new AtomicBoolean(false);

    public void uploadLog(String url, String filePath, HashMap headerParams) {
        // getAndSet claims the flag atomically, so only one of two concurrent callers passes; the
        // other gets onUploadFailed.
        if (uploading.getAndSet(true)) {
            if (listener != null) listener.onUploadFailed("uploadLog: Log upload is in progress");
            return;
        }
        HttpURLConnection connection = null;
        File file = new File(filePath);
        URL mUrl = null;
        try {
            mUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onUploadFailed(e.getMessage());
            }
            uploading.set(false);
            return;
        }
        try {
            connection = (HttpURLConnection) mUrl.openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // Taken from file.length(), which is 0 for a missing file; that file then fails below
            // when it is opened.
            connection.setRequestProperty("Content-Length", String.valueOf(file.length()));

            if (headerParams != null) {
                // Keys and values must be Strings. Other types throw ClassCastException, which the
                // IOException handler does not catch, though finally still clears the flag.
                for (String key : (Set<String>) headerParams.keySet()) {
                    String value = (String) headerParams.get(key);
                    connection.setRequestProperty(key, value);
                }
            }
            // A missing file throws FileNotFoundException here, and it lands in the IOException
            // handler as an upload failure.
            try (OutputStream outputStream = connection.getOutputStream();
                 FileInputStream fileInputStream = new FileInputStream(file)) {

            byte[] buffer = new byte[4096];
            int bytesRead;
            long totalBytesRead = 0L;
            while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                totalBytesRead += bytesRead;
                if (listener != null) {
                    // Progress reports the running total against the file size. For a 10000-byte
                    // file the listener sees 4096, 8192 and 10000, each against a total of 10000.
                    listener.onUploadProgress(totalBytesRead, file.length());
                }
            }
            fileInputStream.close();
            outputStream.flush();
            outputStream.close();
            }

            // Reading the response code completes the request. Only 200 counts as success, so a
            // 201 or 204 is reported as an HTTP error.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                if (listener != null) {
                    listener.onUploadSuccess();
                }
            } else {
                if (listener != null) {
                    listener.onUploadFailed("uploadFile HTTP error code: " + responseCode);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            e.getMessage();
            if (listener != null) {
                listener.onUploadFailed("uploadFile Error sending PUT request: " + e.getMessage());
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Cleared in finally so that an I/O failure does not block later uploads.
            uploading.set(false);
        }
    }

    public void setListener(LogPlugin.UploadStatusListener listener) {
        this.listener = listener;
    }

}
