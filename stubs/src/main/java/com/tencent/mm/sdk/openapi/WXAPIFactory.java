// Stand-in for the WeChat SDK (libammsdk, com.tencent.mm.sdk; not on Maven Central). WeChat itself cannot run
// here: the app counts as installed only when the package manager knows "com.tencent.mm", and a request is handed
// to WeChat through an ACTION_SEND intent to that package.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {
    static final String WECHAT_PACKAGE = "com.tencent.mm";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored in this stub. The real SDK uses it to check the signature of the
     * installed WeChat app before it talks to that app.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext() != null ? context.getApplicationContext() : context, appId);
    }

    private static class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || !req.checkArgs() || !isWXAppInstalled()) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(WECHAT_PACKAGE);
            intent.setType("text/plain");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("appId", appId);
            intent.putExtra("transaction", req.transaction);
            if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req send = (SendMessageToWX.Req) req;
                intent.putExtra("scene", send.scene);
                if (send.message != null) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, send.message.title);
                    // Only text reaches WeChat here. A webpage object sends its URL, a text object
                    // sends its text, and any other media object sends just the message
                    // description, whereas the real SDK hands the whole message over.
                    String text = send.message.description;
                    if (send.message.mediaObject instanceof WXWebpageObject) {
                        text = ((WXWebpageObject) send.message.mediaObject).webpageUrl;
                    } else if (send.message.mediaObject instanceof WXTextObject) {
                        text = ((WXTextObject) send.message.mediaObject).text;
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                }
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
    }
}
