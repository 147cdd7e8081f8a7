// Stand-in for Tencent X5's com.tencent.smtt.export.external.interfaces.SslError (Tencent Browsing Service, not served by Maven
// Central): the SSL error of a page load.
package com.tencent.smtt.export.external.interfaces;

import android.net.http.SslCertificate;

public interface SslError {

    SslCertificate getCertificate();

    String getUrl();

    int getPrimaryError();

    boolean hasError(int error);
}
