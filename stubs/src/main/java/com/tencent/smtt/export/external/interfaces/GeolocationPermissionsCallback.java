// Stand-in for Tencent X5's com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback (Tencent Browsing Service,
// not served by Maven Central): grants or refuses a page's request for the location.
package com.tencent.smtt.export.external.interfaces;

public interface GeolocationPermissionsCallback {

    void invoke(String origin, boolean allow, boolean retain);
}
