package com.pelvara.app.oa.webactivity.base;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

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
        if (s.startsWith("[") || s.startsWith("{")) {
            String json = toJsonText(s);
            if (json != null) {
                return json;
            }
        } else if ("true".equals(s) || "false".equals(s) || "null".equals(s)) {
            return s;
        }
        try {
            Double.parseDouble(s);
            return s.matches("[+-]?((\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?|Infinity|NaN)") ? s : JSONObject.quote(arg);
        } catch (NumberFormatException e) {
            return JSONObject.quote(arg);
        }
    }

    private static String toJsonText(String s) {
        try {
            JSONTokener tokener = new JSONTokener(s);
            Object value = tokener.nextValue();
            if ((value instanceof JSONArray || value instanceof JSONObject) && !tokener.more()) {
                return value.toString();
            }
        } catch (JSONException e) {
            // not JSON; handled as text
        }
        return null;
    }
}
