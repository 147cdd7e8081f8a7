/*
 * Describes one animated emotion: a drawable id, a description, and a resource name built from a
 * fixed prefix plus a suffix, from which its key and its .gif asset path are derived;
 * EmoticonsTextView.init builds these in two static lists.
 */
package com.pelvara.design.emoticon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 自定义表情
 */

public class ActionEmotion {
    Context      context;
    private int    resId;
    private String resourceName;
    private boolean enabled = true;
    private String  description;

    public ActionEmotion(Context context, int resId, String resourceNameSuffix,
                         String emotionDescription) {
        this.context = context;
        this.resId = resId;
        resourceName = buildResourceName(resourceNameSuffix);
        description = emotionDescription;
    }

    /**
     * Prefix plus suffix: suffix "X" gives hz_action_emotionX, the same drawable name init looks
     * up.
     */
    private static String buildResourceName(String resourceNameSuffix) {
        return "hz_action_emotion" + resourceNameSuffix;
    }

    /**
     * 去掉资源名的 hz_action_emotion 前缀
     */
    private static String stripPrefix(String name) {
        return name.substring("hz_action_emotion".length());
    }

    public String getEmotionKey() {
        return stripPrefix(resourceName);
    }

    private static String assetBasePath = "asset:///action_emotions/buildin_emotions/";

    public String getAssetPath() {
        return assetBasePath + buildResourceName(getEmotionKey()) + ".gif";
    }

    public static String getAssetPathFor(String resourceNameSuffix) {
        return assetBasePath + buildResourceName(resourceNameSuffix) + ".gif";
    }

    /**
     * Decodes the drawable again on each call, and returns null when enabled is false.
     */
    public Bitmap loadBitmap() {
        if (enabled) {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return null;
    }

    public String getDescription() {
        return description;
    }

}
