package com.lanritor.libzxing;

import android.app.Activity;

/**
 * Handles the text of a scanned QR code (a link to open, a group to join, plain text to show).
 */
public interface OnZxingResultListener {

    /**
     * @param context the screen the code was scanned on
     * @param url     the decoded text
     */
    void onScanQRCodeSuccess(Activity context, String url);
}
