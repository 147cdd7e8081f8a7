package com.pelvara.app.oa.core.util;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.lib.sdk.utils.App;

/**
 * Maps the icon names that web pages ask for in the hybrid toolbar ("add", "search", "more",
 * "share"...) to the app's drawables. The drawable is looked up as "hybrid_icon_&lt;name&gt;" first, then
 * as "&lt;name&gt;" itself; -1 means the app has no such icon.
 */
public class IconUtil {

    private IconUtil() {
    }

    public static int getIconResId(String iconName) {
        if (TextUtils.isEmpty(iconName)) {
            return -1;
        }
        Context context = App.application;
        if (context == null) {
            return -1;
        }
        String name = iconName.trim().toLowerCase().replace('-', '_');
        String pkg = context.getPackageName();
        int id = context.getResources().getIdentifier("hybrid_icon_" + name, "drawable", pkg);
        if (id == 0) {
            id = context.getResources().getIdentifier(name, "drawable", pkg);
        }
        return id == 0 ? -1 : id;
    }
}
