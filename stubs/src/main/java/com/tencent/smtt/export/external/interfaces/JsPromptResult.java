// Stand-in for Tencent X5's com.tencent.smtt.export.external.interfaces.JsPromptResult (Tencent Browsing Service, not served by
// Maven Central): the answer to a JavaScript prompt box.
package com.tencent.smtt.export.external.interfaces;

public interface JsPromptResult extends JsResult {

    void confirm(String result);
}
