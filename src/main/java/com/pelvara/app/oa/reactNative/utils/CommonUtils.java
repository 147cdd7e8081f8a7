/*
 * Parses a JSON object string into a map and copies it into a Bundle whose values are all Strings:
 * string values go in unchanged, and any other value is serialized back to JSON text, so a nested
 * object or array arrives as its JSON form. Any exception during parsing or conversion is
 * swallowed, and the bundle is returned empty or with the keys filled before the failure.
 */
package com.pelvara.app.oa.reactNative.utils;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.pelvara.lib.sdk.convert.Convert;

import java.util.Map;
import java.util.Set;

public class CommonUtils {

    public static Bundle toBundle(String param) {
        Bundle bundle = new Bundle();
        try {
            Map<String, Object> map = Convert.fromJson(param, new TypeToken<Map<String, Object>>() {
            }.getType());
            if (map != null) {
                Set<String> keys = map.keySet();
                for (String key : keys) {
                    Object value = map.get(key);
                    if (value instanceof String) {
                        bundle.putSerializable(key, (String) value);
                    } else {
                        bundle.putSerializable(key, Convert.toJson(value));
                    }
                }
            }
        } catch (Exception e) {

        }

        return bundle;
    }

}
