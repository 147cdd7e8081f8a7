package com.pelvara.app.oa.webactivity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvara.app.oa.wxapi.WXUtil;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

class WebActivity$3 implements Callable {
    String imageUrl;
    String linkUrl;
    String title;
    String description;


    @Override
    public Object call() throws Exception {
        return shareImage();
    }

    public Void shareImage() {
        InputStream bmpInputStream = PelvaraRestClient.openInputStream(imageUrl);
        Bitmap bmp;
        try {
            bmp = BitmapFactory.decodeStream(bmpInputStream);
        } finally {
            if (bmpInputStream != null) {
                try {
                    bmpInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        WXUtil.getInstance().shareWebpage(linkUrl, title, description, bmp, WXUtil.SCENE.SESSION);
        return null;
    }

}
