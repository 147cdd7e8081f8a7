/*
 * Shares web pages and other media objects to WeChat through one lazily created instance.
 * getInstance loads the holder class, whose constructor creates and registers the static API
 * handle. shareWebpage wraps a URL in a WXWebpageObject and hands it to shareMediaObject, which
 * checks that WeChat is installed, builds the message and request, maps the scene and sends it.
 */
package com.pelvara.lib.account.wxapi;

import android.graphics.Bitmap;

import com.pelvara.lib.account.R;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享工具
 */
public class WXUtil {

    public enum SCENE {
        SESSION,    // 分享到微信好友
        TIMELINE,   // 分享到微信朋友圈
        COLLECTION, // 分享到微信收藏
    }

    private static IWXAPI api;

    private WXUtil() {
        api = WXAPIFactory.createWXAPI(App.application,
                "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
    }

    public static WXUtil getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The nested holder is only initialized on the first getInstance call, and JVM class
     * initialization runs the constructor once even with concurrent callers.
     */
    private static class InstanceHolder {
        static WXUtil instance = new WXUtil();
    }

    /**
     * 分享网页
     *
     * @param webpageUrl
     * @param title
     * @param description
     * @param thumb
     */
    public void shareWebpage(String webpageUrl, String title, String description, Bitmap thumb, SCENE scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        shareMediaObject(webpage, thumb, title, description, scene);
    }

    /**
     * 分享媒体对象
     *
     * @param obj
     * @param thumb
     * @param title
     * @param description
     */
    public void shareMediaObject(WXMediaMessage.IMediaObject obj, Bitmap thumb, String title, String description, SCENE scene) {
        // When WeChat is missing, the user gets a toast and nothing is sent.
        if (!api.isWXAppInstalled()) {
            App.showToast(R.string.not_install_weichat_tip);
            return;
        }

        WXMediaMessage msg = new WXMediaMessage(obj);
        msg.title = title;
        msg.description = description;
        // A null thumb is allowed and just leaves thumbData unset.
        if (thumb != null) {
            byte[] result = Utils.compressBitmap(thumb, 32, true);
            msg.thumbData = result;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The inner call yields "gct" plus the current millis, and the outer one appends the
        // millis again, giving "gct" followed by two timestamps.
        req.transaction = buildTransaction(buildTransaction("gct"));
        req.message = msg;
        // A null scene throws NullPointerException at this switch.
        switch (scene) {
            case SESSION:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case TIMELINE:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case COLLECTION:
                req.scene = SendMessageToWX.Req.WXSceneFavorite;
                break;
            default:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
        }
        api.sendReq(req);
    }


    private String buildTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
