// Stand-in for the WeChat SDK (libammsdk, com.tencent.mm.sdk; not on Maven Central). WeChat itself cannot run
// here: the app counts as installed only when the package manager knows "com.tencent.mm", and a request is handed
// to WeChat through an ACTION_SEND intent to that package.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    public WXTextObject() {
    }

    public WXTextObject(String text) {
        this.text = text;
    }

    @Override
    public int type() {
        return TYPE_TEXT;
    }

    @Override
    public boolean checkArgs() {
        return text != null && text.length() > 0;
    }
}
