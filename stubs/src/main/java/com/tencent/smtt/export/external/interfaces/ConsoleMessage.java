// Stand-in for Tencent X5's com.tencent.smtt.export.external.interfaces.ConsoleMessage (Tencent Browsing Service, not served by
// Maven Central): a message of the page's JavaScript console, as the stand-in X5 WebChromeClient hands it on
// from android.webkit.
package com.tencent.smtt.export.external.interfaces;

public interface ConsoleMessage {

    enum MessageLevel {
        TIP, LOG, WARNING, ERROR, DEBUG
    }

    MessageLevel messageLevel();

    String message();

    String sourceId();

    int lineNumber();
}
