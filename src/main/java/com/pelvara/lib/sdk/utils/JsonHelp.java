/*
 * Wraps one shared Gson instance for object-to-JSON conversion and walks org.json trees by
 * slash-separated paths. getValue resolves a path one segment at a time, recursing into nested
 * objects and arrays. The typed getters call it once and coerce the value found. When the path is
 * absent they fall back to "", 0, false or a new empty container. The put and add helpers write
 * into a given container, swallow any exception and return that same container, so calls can be
 * chained.
 */
package com.pelvara.lib.sdk.utils;

import com.google.gson.Gson;
import com.pelvara.lib.sdk.log.PelvaraLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelp {
    /**
     * Every use is wrapped in synchronized on this instance, so concurrent callers take turns.
     */
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        String json = null;
        synchronized (gson) {
            json = gson.toJson(object);
        }
        if (json == null || json.length() == 0) {
            return "{}";
        }
        return json;
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        synchronized (gson) {
            return gson.fromJson(json, classOfT);
        }
    }

    // 按'/'分隔的路径逐级取值，JSONArray以下标取值
    public static Object getValue(Object object, String path) {
        if (object == null || path == null) {
            return null;
        }
        String key = path;
        String newPath = null;
        // Splits off the first segment: "data/items/0/name" gives key "data" and remaining path
        // "items/0/name".
        int index = path.indexOf('/');
        if (index >= 0) {
            key = path.substring(0, index);
            newPath = path.substring(index + 1);
        }
        Object value = null;
        try {
            if (object instanceof JSONObject) {
                // JSONObject.get throws for a missing key, and the catch turns that into null; a
                // JSON null comes back as JSONObject.NULL and is passed on.
                value = ((JSONObject) object).get(key);
            } else if (object instanceof JSONArray) {
                // Array keys are parsed as doubles and truncated, so "2" and "2.0" both select
                // index 2; a non-numeric key or an index out of range ends in null.
                index = (int) Double.parseDouble(key);
                value = ((JSONArray) object).get(index);
            }
        } catch (Exception e) {
            return null;
        }
        // Recurses only while a value was found; a plain value with path left over gives null on
        // the next call, because neither container branch matches.
        if (value != null && newPath != null) {
            value = getValue(value, newPath);
        }
        return value;
    }

    public static String getString(Object object, String path) {
        Object value = getValue(object, path);
        if (value == null) {
            return "";
        }
        if (value instanceof String) {
            return (String) value;
        }
        // Numbers, booleans and containers become their toString text, and JSONObject.NULL becomes
        // "null".
        String val = String.valueOf(value);
        if (val == null) {
            val = "";
        }
        return val;
    }

    public static int getInt(Object object, String path) {
        Object value = getValue(object, path);
        if (value == null) {
            return 0;
        }
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            int v;
            try {
                // Strings go through Double.parseDouble, so "12.9" gives 12 and "1e3" gives 1000;
                // text that is not a number gives 0.
                v = (int) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
            return v;
        }
        return 0;
    }

    public static long getLong(Object object, String path) {
        Object value = getValue(object, path);
        if (value == null) {
            return 0;
        }
        if (value instanceof Long) {
            return (Long) value;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            long v;
            try {
                v = (long) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
            return v;
        }
        return 0;
    }

    public static boolean getBoolean(Object object, String path) {
        Object value = getValue(object, path);
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String s = (String) value;
            if ("true".equalsIgnoreCase(s)) {
                return true;
            }
            if ("false".equalsIgnoreCase(s)) {
                return false;
            }
            // Any other non-empty string, such as "no" or "1", counts as true.
            if ("0".equalsIgnoreCase(s) || s.length() == 0) {
                return false;
            }
            return true;
        }
        if (value instanceof Number) {
            // Numbers are truncated first, so 0.5 reads as false.
            return ((Number) value).intValue() != 0;
        }
        return false;
    }

    public static JSONObject getJSONObject(Object object, String path) {
        Object value = getValue(object, path);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        // The fallback is a new, detached object, so writing into it does not change the source
        // tree.
        return new JSONObject();
    }

    public static JSONArray getJSONArray(Object object, String path) {
        Object value = getValue(object, path);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        return new JSONArray();
    }

    public static long[] toLongArray(JSONArray jsonArr) {
        if (jsonArr == null) {
            return new long[0];
        }
        // If an element cannot be read as a long, the loop stops, and that slot and all later ones
        // stay 0.
        long[] returnValue = new long[jsonArr.length()];
        try {
            for (int i = 0; i < jsonArr.length(); ++i) {
                returnValue[i] = jsonArr.getLong(i);
            }
        } catch (JSONException jsone) {
            PelvaraLog.error(Utils.class.getName(), jsone.toString());
        }
        return returnValue;
    }

    public static JSONObject putBoolean(JSONObject object, String name, boolean value) {
        try {
            // A null container or a value org.json rejects throws inside the try; the exception is
            // dropped, so the call quietly does nothing.
            object.put(name, value);
        } catch (Exception e) {

        }
        return object;
    }

    public static JSONObject putInt(JSONObject object, String name, int value) {
        try {
            object.put(name, value);
        } catch (Exception e) {

        }
        return object;
    }

    public static JSONObject putLong(JSONObject object, String name, long value) {
        try {
            object.put(name, value);
        } catch (Exception e) {

        }
        return object;
    }

    public static JSONObject putDouble(JSONObject object, String name, double value) {
        try {
            object.put(name, value);
        } catch (Exception e) {

        }
        return object;
    }

    public static JSONObject putObject(JSONObject object, String name, Object value) {
        try {
            object.put(name, value);
        } catch (Exception e) {

        }
        return object;
    }

    public static JSONArray addInt(JSONArray array, int value) {
        try {
            array.put(value);
        } catch (Exception e) {

        }
        return array;
    }

    public static JSONArray addLong(JSONArray array, long value) {
        try {
            array.put(value);
        } catch (Exception e) {

        }
        return array;
    }

    public static JSONArray addObject(JSONArray array, Object value) {
        try {
            array.put(value);
        } catch (Exception e) {

        }
        return array;
    }
}
