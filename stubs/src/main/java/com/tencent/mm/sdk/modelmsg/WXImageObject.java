// Stand-in for the WeChat SDK (libammsdk, com.tencent.mm.sdk; not on Maven Central). WeChat itself cannot run
// here: the app counts as installed only when the package manager knows "com.tencent.mm", and a request is handed
// to WeChat through an ACTION_SEND intent to that package.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;
    public String imagePath;
    public String imageUrl;

    public WXImageObject() {
    }

    /** Keeps the bitmap as PNG bytes. */
    public WXImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        imageData = out.toByteArray();
    }

    public void setImagePath(String path) {
        this.imagePath = path;
    }

    @Override
    public int type() {
        return TYPE_IMAGE;
    }

    @Override
    public boolean checkArgs() {
        return (imageData != null && imageData.length > 0) || imagePath != null || imageUrl != null;
    }
}
