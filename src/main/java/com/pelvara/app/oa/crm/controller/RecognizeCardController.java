package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pelvara.lib.sdk.utils.SimplePrefences;
import com.pelvara.lib.sdk.utils.StringUtils;

/**
 * The business-card recognition setting: 1 local (the CamCard app), 2 network recognition,
 * 0 ask every time. The chosen type is kept in the app preferences.
 */
public class RecognizeCardController {
    /** Package of the third-party card scanner used for local recognition. */
    public static final String CAMCARD_PACKAGE = "com.intsig.camcard";
    public static final int TYPE_ASK = 0;
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_NETWORK = 2;
    private static final String KEY_RECOGNIZE_TYPE = "crm_recognize_card_type";

    private final Context context;

    public RecognizeCardController(Context context) {
        this.context = context;
    }

    /**
     * @return whether the card scanner app is installed
     */
    public boolean isAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(CAMCARD_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getRecognizeType() {
        return StringUtils.toInt(SimplePrefences.getPreference(KEY_RECOGNIZE_TYPE, String.valueOf(TYPE_ASK)));
    }

    public static void saveRecognizeType(int type) {
        SimplePrefences.putPreference(KEY_RECOGNIZE_TYPE, String.valueOf(type));
    }
}
