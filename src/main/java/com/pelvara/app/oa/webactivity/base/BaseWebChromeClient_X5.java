/*
 * Chrome client for the Tencent X5 WebView that sends page console output to the app's debug log
 * and replaces a null default video poster with a tiny bitmap.
 */
package com.pelvara.app.oa.webactivity.base;

import android.graphics.Bitmap;

import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.WebChromeClient;

public class BaseWebChromeClient_X5 extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        PelvaraLog.debug(HybridActivity.class.getSimpleName(),
                String.format("%s: Line %d : %s", consoleMessage.sourceId(),
                        consoleMessage.lineNumber(), consoleMessage.message()));
        return super.onConsoleMessage(consoleMessage);
    }

    // 默认海报为空时，返回一张 1x1 的占位图
    @Override
    public Bitmap getDefaultVideoPoster() {
        final Bitmap superBitmap = super.getDefaultVideoPoster();
        return superBitmap == null ? Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565) : superBitmap;
    }

}
