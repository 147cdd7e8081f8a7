// Stand-in for Baidu Map SDK's com.baidu.mapapi.SDKInitializer (the map SDK's set-up; native, not served). Keeps the
// user's privacy consent and the set-up state: as with the SDK, set-up before consent is refused.
package com.baidu.mapapi;

import android.content.Context;

import com.baidu.mapapi.common.BaiduMapSDKException;

public class SDKInitializer {

    private static boolean sAgreePrivacy;
    private static Context sContext;

    private SDKInitializer() {
    }

    public static synchronized void setAgreePrivacy(Context context, boolean agree) {
        sAgreePrivacy = agree;
    }

    public static synchronized void initialize(Context context) throws BaiduMapSDKException {
        if (!sAgreePrivacy) {
            throw new BaiduMapSDKException("please agree to the privacy policy first: setAgreePrivacy(context, true)");
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized boolean isInitialized() {
        return sContext != null;
    }
}
