/*
 * Builds image URLs that carry a size or format suffix, and can swap one size for another.
 * buildUrl adds "-small", "-mid" or "-big" and then a format suffix from appendFormatSuffix.
 * toTypedUrl first strips any existing suffix and then calls buildUrl. The static enabled flag
 * gates only the format suffix ("2webp" or "-raw") and is shared by every caller.
 */
package com.pelvara.lib.sdk.utils;

import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class ImageUtil {
    /**
     * Size words recognised when stripping; buildUrl appends the same three words after a dash.
     */
    private final static List<String> SIZE_SUFFIXES = Arrays.asList("small", "mid", "big");
    public static boolean enabled = true;

    /**
     * 图片分辨率，原图，正常，小图
     */
    public enum ImageType {
        IMAGE_ORIGINAL, IAMGAE_NOMARL, IAMGAE_SMALL, IMAGE_MID, IMAGE_BIG
    }

    /**
     * 按图片类型为url追加尺寸及格式后缀
     */
    public static String buildUrl(String originUrl, ImageType type) {
        if (TextUtils.isEmpty(originUrl)) {
            return "";
        }
        // With enabled true, "a.jpg" with IMAGE_MID gives "a.jpg-mid2webp" and with IAMGAE_NOMARL
        // gives "a.jpg-raw"; with enabled false they give "a.jpg-mid" and "a.jpg".
        switch (type) {
            case IMAGE_ORIGINAL:
                return originUrl;
            case IAMGAE_SMALL:
                originUrl += "-small";
                return appendFormatSuffix(originUrl, false);
            case IMAGE_MID:
                originUrl += "-mid";
                return appendFormatSuffix(originUrl, false);
            case IMAGE_BIG:
                originUrl += "-big";
                return appendFormatSuffix(originUrl, false);
            case IAMGAE_NOMARL:
                return appendFormatSuffix(originUrl, true);
            default:
                return "";
        }
    }

    //解析获取文件名
    public static String getFileName(String url) {
        String fileName = "";
        if (url == null || TextUtils.isEmpty(url)) {
            return fileName;
        }

        if (url.startsWith("http://") || url.startsWith("https://")) {
            // Keeps everything after the last slash, so any query string stays in the name; URLs
            // of other schemes give an empty name.
            fileName = url.substring(url.lastIndexOf("/") + 1);
        }

        return fileName;
    }

    // 去掉url中已有的尺寸后缀，再按类型重新拼接
    public static String toTypedUrl(String originUrl, ImageType type) {
        originUrl = TextUtils.isEmpty(originUrl) ? "" : originUrl;
        String[] strArrays = originUrl.split("/");
        String lastStr = strArrays[strArrays.length - 1];
        // Handles a size given as its own final path segment, such as ".../a/small", by cutting
        // back to the last slash.
        if(SIZE_SUFFIXES.contains(lastStr)) {
            originUrl = originUrl.substring(0, originUrl.lastIndexOf("/"));
        } else {
            int dashIndex = originUrl.lastIndexOf("-");
            if(dashIndex >= 0 && isSizeSuffix(originUrl.substring(dashIndex + 1))) {
                originUrl = originUrl.substring(0, dashIndex);
            }
        }
        return buildUrl(originUrl, type);
    }

    private static boolean isSizeSuffix(String tail) {
        if (tail.endsWith("2webp")) {
            tail = tail.substring(0, tail.length() - "2webp".length());
        }
        return SIZE_SUFFIXES.contains(tail) || "raw".equals(tail);
    }

    private static String appendFormatSuffix(String originUrl, boolean isOriginal) {
        if (TextUtils.isEmpty(originUrl)) {
            return "";
        }
        if (!enabled) {
            return originUrl;
        }
        if (isOriginal) { // 原图
            return originUrl + "-raw";
        }
        return originUrl + "2webp";
    }

    public static GradientDrawable createSolidDrawable(@ColorInt int color, int width, int height) {
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(width, height);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        return drawable;
    }
}
