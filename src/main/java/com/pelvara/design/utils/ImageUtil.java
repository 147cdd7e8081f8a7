package com.pelvara.design.utils;

/**
 * The addresses of an image server picture in its sizes: the picture's address with the suffix of
 * the size asked for (as {@link com.pelvara.lib.sdk.utils.ImageUtil#buildUrl} makes it).
 */
public class ImageUtil {

    /**
     * 图片分辨率，原图，正常，小图
     */
    public enum ImageType {
        IMAGE_ORIGINAL, IAMGAE_NOMARL, IAMGAE_SMALL, IMAGE_MID, IMAGE_BIG
    }

    private ImageUtil() {
    }

    /**
     * @return the address of the picture at originUrl in the size type; "" for an empty address
     */
    public static String buildImageUrl(String originUrl, ImageType type) {
        return com.pelvara.lib.sdk.utils.ImageUtil.buildUrl(originUrl, toSdkType(type));
    }

    private static com.pelvara.lib.sdk.utils.ImageUtil.ImageType toSdkType(ImageType type) {
        return com.pelvara.lib.sdk.utils.ImageUtil.ImageType.valueOf(type.name());
    }
}
