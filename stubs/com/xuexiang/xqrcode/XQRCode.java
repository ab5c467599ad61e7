/*
 * Stand-in for XQRCode (com.xuexiang.xqrcode), which no registry serves. The scanner is a camera
 * device: startScan opens the scan screen by its intent action, and whoever plays the scanner (a
 * test, or the start command) answers with the result extras "result_type" (1 success, 2 failure)
 * and "result_data".
 */
package com.xuexiang.xqrcode;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public final class XQRCode {
    public static final String ACTION_SCAN = "com.xuexiang.xqrcode.SCAN";

    private XQRCode() {
    }

    public static void startScan(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(ACTION_SCAN), requestCode);
    }
}
