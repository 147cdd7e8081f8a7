/*
 * Shares text, an image or a web page to WeChat through WXUtil, depending on msgType, to the
 * target chosen by getScene. A text share runs at once on the calling thread. Image and page
 * shares first download a picture, so they run in a bolts background task that opens the stream
 * through PelvaraRestClient and decodes it with decodeAndClose. Problems are shown as toasts
 * rather than sent through the JS callback.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import bolts.Task;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.wxapi.WXUtil;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.hybrid.JsHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * 分享到微信
 */
@JsHandler
public class ShareToWxHandler extends BaseHandler<ShareToWxHandler.Params> {

    public ShareToWxHandler(BaseHybridFragment fragment) {
        super(fragment);
    }


    @Override
    protected void handle(WBGWebView webView, final Params data, JSCallback callback, String port) {
        // Stops here when content is missing, since every share type reads from it.
        if (data == null || data.content == null) {
            App.showToast("参数错误");
            return;
        }

        // Any msgType other than 0, 1 or 2 reaches default and shares nothing.
        switch (data.msgType) {
            case 0:
                // 文本
                WXUtil.getInstance().shareText(data.content.title, data.getScene());
                break;
            case 1:
                /// 图片，分享需要获取一个bitmap
                Task.callInBackground(new Callable<Void>() {
                    @Override
                    public Void call() {
                        // Download and decode run off the main thread here. A failed open or an
                        // undecodable image gives null, which leads to a toast instead of a share.
                        Bitmap bitmap = decodeAndClose(PelvaraRestClient.openInputStream(data.content.url));
                        if (bitmap == null) {
                            App.showToast("图片解析失败~");
                            return null;
                        }
                        WXUtil.getInstance().shareImage(bitmap, data.content.url, data.getScene());
                        return null;
                    }
                });
                break;
            case 2:
                // 网页
                Task.callInBackground(new Callable<Void>() {
                    @Override
                    public Void call() {
                        // The thumbnail is null when thumbUrl fails to load or decode, and it is
                        // passed to shareWebpage as it is.
                        WXUtil.getInstance().shareWebpage(data.content.url, data.content.title,
                                data.content.description,
                                decodeAndClose(PelvaraRestClient.openInputStream(data.content.thumbUrl)),
                                data.getScene());
                        return null;
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Returns null for a null stream. Otherwise it decodes, and the finally block closes the
     * stream whether decoding returns or throws, ignoring any error from close.
     */
    private static Bitmap decodeAndClose(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    class Content {
        String url;
        String title;
        String description;
        String thumbUrl;
    }

    class Params {
        int msgType;
        int scene;
        Content content;

        /**
         * 0 maps to SESSION, 1 to TIMELINE and 2 to COLLECTION, and any other value falls back to
         * SESSION.
         */
        public WXUtil.SCENE getScene() {
            WXUtil.SCENE ret = WXUtil.SCENE.SESSION;
            switch (scene) {
                case 0:
                    ret = WXUtil.SCENE.SESSION;
                    break;
                case 1:
                    ret = WXUtil.SCENE.TIMELINE;
                    break;
                case 2:
                    ret = WXUtil.SCENE.COLLECTION;
                    break;
                default:
                    break;
            } // end switch
            return ret;
        }
    }
}
