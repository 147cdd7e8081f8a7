// Stand-in for the WeChat SDK (libammsdk, com.tencent.mm.sdk; not on Maven Central). WeChat itself cannot run
// here: the app counts as installed only when the package manager knows "com.tencent.mm", and a request is handed
// to WeChat through an ACTION_SEND intent to that package.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** The app's handle on WeChat. */
public interface IWXAPI {
    /** Registers the app id with WeChat; false when WeChat is not installed. */
    boolean registerApp(String appId);

    /** True when WeChat is installed on the device. */
    boolean isWXAppInstalled();

    /** Hands the request to WeChat; false when it is not installed or the request is invalid. */
    boolean sendReq(BaseReq req);
}
