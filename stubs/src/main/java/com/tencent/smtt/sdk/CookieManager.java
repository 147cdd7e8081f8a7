// Stand-in for Tencent X5's com.tencent.smtt.sdk.CookieManager (Tencent Browsing Service, not served by Maven
// Central): the cookies of the web views, handed on to android.webkit.CookieManager (the stand-in WebView is
// the system's).
package com.tencent.smtt.sdk;

public class CookieManager {

    private static CookieManager instance;

    public static synchronized CookieManager getInstance() {
        if (instance == null) {
            instance = new CookieManager();
        }
        return instance;
    }

    private CookieManager() {
    }

    private static android.webkit.CookieManager system() {
        return android.webkit.CookieManager.getInstance();
    }

    /**
     * Sets a cookie ("name=value; attributes") for url.
     */
    public void setCookie(String url, String value) {
        system().setCookie(url, value);
    }

    public String getCookie(String url) {
        return system().getCookie(url);
    }

    @SuppressWarnings("deprecation")
    public void removeAllCookie() {
        system().removeAllCookie();
    }

    public void removeAllCookies(ValueCallback<Boolean> callback) {
        system().removeAllCookies(callback);
    }

    public void flush() {
        system().flush();
    }
}
