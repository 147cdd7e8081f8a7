/*
 * Reply signature settings kept as JSON in SecurePref under one key. saveToPreference serializes
 * the whole object and getFromPreference parses it back. getSignature reads the stored setting and
 * returns the content of the signature whose id equals defaultId.
 */
package com.pelvara.app.oa.mail.model;

import android.text.TextUtils;

import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.convert.Convert;

public class ReplySetting {
    Signature signature;

    public SignatureItem getDefaultSignature() {
        // Any missing piece, including an empty defaultId, means there is no default signature.
        if (signature == null || signature.signatureData == null || TextUtils.isEmpty(signature.defaultId)) {
            return null;
        }

        for (SignatureItem item : signature.signatureData) {
            if (signature.defaultId.equals(item.id)) {
                return item;
            }
        }
        return null;
    }

    public void saveToPreference() {
        String json = Convert.toJson(this);
        SecurePref.getInstance().setCommonString(".mail.signature.key", json);
    }

    public static ReplySetting getFromPreference() {
        String strSetting = SecurePref.getInstance().getCommonString(".mail.signature.key");
        if (TextUtils.isEmpty(strSetting)) return null;

        ReplySetting result = Convert.fromJson(strSetting, ReplySetting.class);
        return result;
    }


    /**
     * Returns null when nothing is stored, and "" when a setting exists but has no matching
     * default signature.
     */
    public static String getSignature() {
        ReplySetting setting = ReplySetting.getFromPreference();
        if (setting != null) {
            SignatureItem item = setting.getDefaultSignature();
            if(item == null) return "";
            return item.content;
        }
        return null;
    }
}
