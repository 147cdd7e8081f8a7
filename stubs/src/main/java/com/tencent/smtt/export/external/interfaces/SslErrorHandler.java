// Stand-in for Tencent X5's com.tencent.smtt.export.external.interfaces.SslErrorHandler (Tencent Browsing Service, not served by
// Maven Central): goes on with or cancels a page load that met an SSL error.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {

    void proceed();

    void cancel();
}
