// Stand-in for Tencent X5's com.tencent.smtt.export.external.interfaces.JsResult (Tencent Browsing Service, not served by Maven
// Central): the answer to a JavaScript alert or confirm box.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {

    void cancel();

    void confirm();
}
