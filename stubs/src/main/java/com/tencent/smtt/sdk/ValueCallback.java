// Stand-in for Tencent X5's com.tencent.smtt.sdk.ValueCallback (Tencent Browsing Service, not served by Maven Central):
// takes a value handed back later. As in X5, it is an android.webkit.ValueCallback.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {

    @Override
    void onReceiveValue(T value);
}
