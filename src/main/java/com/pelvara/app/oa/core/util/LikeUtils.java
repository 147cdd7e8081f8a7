package com.pelvara.app.oa.core.util;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Likes and unlikes an object (a share, a task, a post...) at the server: POST "likes" adds the
 * current user's like, DELETE "likes" takes it back; both send {"objectId":..,"objectType":..}.
 */
public class LikeUtils {

    private LikeUtils() {
    }

    public interface LikeActionCallBack {
        /**
         * Called once the server took the change. liked is the new state: true after a like,
         * false after an unlike. Not called when the request failed (the error is shown instead).
         */
        void onLikeResult(String objectId, boolean liked);
    }

    /**
     * likedByMe is the state shown now: true sends an unlike, false a like.
     */
    public static void postLike(Context context, final boolean likedByMe, final String objectId, String objectType,
                                final LikeActionCallBack callBack) {
        JSONObject body = new JSONObject();
        try {
            body.put("objectId", objectId);
            body.put("objectType", objectType);
        } catch (JSONException ignored) {
        }
        Context ctx = context != null ? context : App.application;
        PelvaraRestClient.IHttpResult result = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String msg, JSONObject object, JSONArray array, String errCode) {
                if (!TextUtils.isEmpty(msg) || !TextUtils.isEmpty(errCode)) {
                    App.showToast(TextUtils.isEmpty(msg) ? "操作失败，请稍后重试" : msg);
                    return;
                }
                if (callBack != null) {
                    callBack.onLikeResult(objectId, !likedByMe);
                }
            }
        };
        if (likedByMe) {
            PelvaraRestClient.delete(ctx, "likes", null, body.toString(), result);
        } else {
            PelvaraRestClient.post(ctx, "likes", null, body.toString(), result);
        }
    }

    public static void toggleLike(Context context, boolean likedByMe, String objectId, String objectType,
                                  LikeActionCallBack callBack) {
        postLike(context, likedByMe, objectId, objectType, callBack);
    }
}
