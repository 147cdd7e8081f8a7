/*
 * Shares text, images and web pages to WeChat through one lazily created instance. The private
 * constructor builds the API with signature checking and registers the app. Each share method
 * wraps its content in a media object and hands it to send. send checks that WeChat is installed,
 * attaches the title, description and thumbnail, picks the target scene and submits the request.
 */
package com.pelvara.app.oa.wxapi;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.URLUtil;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXUtil {

    private static IWXAPI api;

    /**
     * In send, SESSION maps to a chat, TIMELINE to the timeline and COLLECTION to favorites.
     */
    public enum SCENE {
        SESSION,
        TIMELINE,
        COLLECTION,
    }


    //==================微信分享================//

    private static class InstanceHolder {
        private static WXUtil instance = new WXUtil();
    }

    private WXUtil() {
        api = WXAPIFactory.createWXAPI(App.application, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    public static WXUtil getInstance() {
        return InstanceHolder.instance;
    }

    public IWXAPI getApi() {
        return api;
    }

    public void shareText(String text, SCENE scene) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        // The title stays null and the text doubles as the description.
        send(textObject, null, null, text, scene);
    }

    public void shareImage(@NonNull Bitmap img, @Nullable String imgUrl, SCENE scene) {
        WXImageObject imageObject = new WXImageObject(img);
        // A network URL is set as imageUrl; any other value is treated as a local image path.
        if (URLUtil.isNetworkUrl(imgUrl)) {
            imageObject.imageUrl = imgUrl;
        } else {
            imageObject.setImagePath(imgUrl);
        }
        // The thumbnail is the image scaled to 80 by 80 pixels with filtering.
        send(imageObject, Bitmap.createScaledBitmap(img, 80, 80, true), null, null, scene);
    }

    public void shareWebpage(String url, String title, String description, Bitmap thumb, SCENE scene) {
        WXWebpageObject msg = new WXWebpageObject();
        msg.webpageUrl = url;
        send(msg, thumb, title, description, scene);
    }

    public void send(WXMediaMessage.IMediaObject msg, Bitmap thumb, String title, String description, SCENE scene) {
        if (!api.isWXAppInstalled()) {
            App.showToast(R.string.not_install_weichat_tip);
            return;
        }
        WXMediaMessage wxMsg = new WXMediaMessage(msg);
        wxMsg.title = title;
        wxMsg.description = description;

        if (thumb != null) {
            wxMsg.thumbData = Utils.compressBitmap(thumb, 32, true);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The nested calls append the timestamp twice: two reads of 1000 give Wbg10001000.
        req.transaction = buildTransaction(buildTransaction("Wbg"));
        req.message = wxMsg;

        // Switching on a null scene throws NullPointerException, so callers must pass a value.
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
        }
        api.sendReq(req);
    }

    /**
     * A null type yields just the current milliseconds.
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
