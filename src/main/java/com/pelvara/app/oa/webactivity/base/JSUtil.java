package com.pelvara.app.oa.webactivity.base;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Builds the script that calls a page's JS callback by name: {@code javascript:onPress(1,[...])}.
 * An argument that is already a JS value (a number, JSON array or object, true, false, null) goes in as it
 * is; any other text goes in as a quoted string.
 */
public final class JSUtil {

    private JSUtil() {
    }

    /**
     * @param function name of the JS function to call; empty gives an empty script
     * @param args     the call's arguments
     */
    public static String buildScript(String function, String... args) {
        if (TextUtils.isEmpty(function)) {
            return "";
        }
        StringBuilder builder = new StringBuilder("javascript:").append(function).append('(');
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    builder.append(',');
                }
                builder.append(toJsValue(args[i]));
            }
        }
        return builder.append(");").toString();
    }

    private static String toJsValue(String arg) {
        if (arg == null) {
            return "null";
        }
        String s = arg.trim();
        if (s.startsWith("[") || s.startsWith("{") || "true".equals(s) || "false".equals(s) || "null".equals(s)) {
            return s;
        }
        try {
            Double.parseDouble(s);
            return s;
        } catch (NumberFormatException e) {
            return JSONObject.quote(arg);
        }
    }
}
