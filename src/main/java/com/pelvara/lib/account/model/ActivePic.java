/*
 * Holds an image as text in base and turns it into a Bitmap on request. It returns null when the
 * text is empty, too short, or fails to decode.
 */
package com.pelvara.lib.account.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pelvara.lib.sdk.utils.Base64;

import java.io.Serializable;

public class ActivePic implements Serializable {
    public String base;

    @Nullable
    public Bitmap getBitmap() {
        if (TextUtils.isEmpty(base))
            return null;
        if (base.length() < 22) {
            return null;
        }
        // Skips the first 22 characters before Base64 decoding; any exception is caught and gives
        // null.
        String src = base.substring(22);
        try {
            byte[] bytes = Base64.decode(src);
            if (bytes != null)
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
