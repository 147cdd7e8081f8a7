// Stand-in for the WeChat SDK (libammsdk, com.tencent.mm.sdk; not on Maven Central). WeChat itself cannot run
// here: the app counts as installed only when the package manager knows "com.tencent.mm", and a request is handed
// to WeChat through an ACTION_SEND intent to that package.
package com.tencent.mm.sdk.modelbase;

/** A request sent to WeChat; transaction identifies it in the answer. */
public abstract class BaseReq {
    public String transaction;

    /** The kind of request (see the subclasses). */
    public abstract int getType();

    /** True when the request can be sent. */
    public abstract boolean checkArgs();
}
