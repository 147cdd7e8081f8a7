// Stand-in for the WeChat SDK (libammsdk, com.tencent.mm.sdk; not on Maven Central). WeChat itself cannot run
// here: the app counts as installed only when the package manager knows "com.tencent.mm", and a request is handed
// to WeChat through an ACTION_SEND intent to that package.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    public WXWebpageObject() {
    }

    public WXWebpageObject(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    @Override
    public int type() {
        return TYPE_URL;
    }

    @Override
    public boolean checkArgs() {
        return webpageUrl != null && webpageUrl.length() > 0;
    }
}
