/*
 * Reads typed values out of org.json objects without throwing. Each getter checks for a null
 * object and a missing key, converts the stored value where it can, and otherwise returns a
 * fallback. The fallbacks differ: "" for strings, 0 or the given default for numbers, false for
 * booleans, null for objects and an empty array for arrays. The parse methods turn response text
 * into a JSONObject or JSONArray the same way, and mapToJSON copies a string map into a new
 * JSONObject.
 */
package com.pelvara.lib.sdk.utils;

import com.pelvara.lib.sdk.log.PelvaraLog;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    public static String getString(JSONObject jsonObject, String name) {
        String result = "";
        try {
            if (jsonObject != null && jsonObject.has(name)) {
                // A JSON null is stored as JSONObject.NULL, which is non-null here and becomes the
                // string "null".
                Object tempObj = jsonObject.get(name);
                if (tempObj != null) {
                    if (tempObj instanceof String) {
                        result = (String) tempObj;
                    } else {
                        result = tempObj.toString();
                    }
                }
            }
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }

        if (result == null) {
            result = "";
        }

        return result;
    }

    public static Integer getInteger(JSONObject jsonObject, String name) {
        // Same conversions as getInt, with 0 as the fallback.
        return getInt(jsonObject, name, 0);
    }

    public static Integer getInt(JSONObject jsonObject, String name, int defaultValue) {
        int result = defaultValue;
        try {
            if (jsonObject != null && jsonObject.has(name)) {
                Object tempObj = jsonObject.get(name);
                if (tempObj != null) {
                    if (tempObj instanceof Integer) {
                        result = (Integer) tempObj;
                    } else if (tempObj instanceof Float) {
                        // Fractions are truncated, and a Long beyond int range wraps as intValue
                        // does instead of falling back to the default.
                        result = ((Float) tempObj).intValue();
                    } else if (tempObj instanceof Double) {
                        result = ((Double) tempObj).intValue();
                    } else if (tempObj instanceof Long) {
                        result = ((Long) tempObj).intValue();
                    } else if (tempObj instanceof String) {
                        String resultString = (String) tempObj;
                        if (resultString != null && resultString.contains(".")) {
                            // Drops everything from the last dot, so "12.7" reads as 12; a
                            // non-numeric string makes parseInt throw, and the default is kept.
                            resultString = resultString.substring(0, resultString.lastIndexOf("."));
                        }
                        result = Integer.parseInt(resultString);
                    }
                }
            }
        } catch (Exception e) {

        }
        return result;
    }

    public static Boolean getBoolean(JSONObject jsonObject, String name) {
        boolean result = false;
        try {
            if (jsonObject != null && jsonObject.has(name)) {
                Object tempObj = jsonObject.get(name);
                if (tempObj != null) {
                    if (tempObj instanceof Boolean) {
                        result = (Boolean) tempObj;
                    } else if (tempObj instanceof String) {
                        // Boolean.valueOf is true only for "true" in any letter case; numbers and
                        // other strings read as false.
                        result = Boolean.valueOf(tempObj.toString());
                    }
                }
            }
        } catch (Exception e) {

        }
        return result;
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String name) {
        JSONObject result = null;
        try {
            if (jsonObject != null && jsonObject.has(name)) {
                Object tempObj = jsonObject.get(name);
                if (tempObj != null) {
                    // A value of any other type makes this cast throw; the exception is swallowed
                    // and null is returned, as for a missing key.
                    result = (JSONObject) tempObj;
                }
            }
        } catch (Exception e) {

        }
        return result;
    }

    public static JSONArray getJSONArray(JSONObject jsonObject, String name) {
        JSONArray result = new JSONArray();
        try {
            if (jsonObject != null && jsonObject.has(name)) {
                Object tempObj = jsonObject.get(name);
                if (tempObj instanceof JSONArray) {
                    // Returns the stored array itself, so changes the caller makes show up inside
                    // jsonObject.
                    return (JSONArray) tempObj;
                }
            }
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    public static JSONObject parseJSONObject(String response) {
        JSONObject jsonObject = null;
        try {
            // Null or malformed text leaves the result null, so callers must check it;
            // parseJSONArray falls back to an empty array instead.
            jsonObject = new JSONObject(response);
        } catch (Exception e) {

        }
        return jsonObject;
    }

    public static JSONArray parseJSONArray(String response) {
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = new JSONArray(response);
        } catch (Exception e) {

        }
        return jsonArray;
    }

    public static Long getLong(JSONObject jsonObject, String name) {
        long result = 0;
        try {
            if (jsonObject != null && jsonObject.has(name)) {
                Object tempObj = jsonObject.get(name);
                if (tempObj != null) {
                    if (tempObj instanceof Integer) {
                        result = ((Integer) tempObj).longValue();
                    } else if (tempObj instanceof Float) {
                        result = ((Float) tempObj).longValue();
                    } else if (tempObj instanceof Double) {
                        result = ((Double) tempObj).longValue();
                    } else if (tempObj instanceof Long) {
                        result = ((Long) tempObj).longValue();
                    } else if (tempObj instanceof String) {
                        String resultString = (String) tempObj;
                        if (resultString != null && resultString.contains(".")) {
                            // Same truncation as getInt: "-3.9" reads as -3, and unparsable text
                            // returns 0.
                            resultString = resultString.substring(0, resultString.lastIndexOf("."));
                        }
                        result = Long.parseLong(resultString);
                    }
                }
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * @return 由map转换得到的JSONObject
     */
    public static JSONObject mapToJSON(HashMap<String, String> properties) {
        JSONObject root = new JSONObject();
        if (properties == null || properties.isEmpty()) {
            return root;
        }
        Set<String> keys = properties.keySet();
        try {
            for (String key : keys) {
                // A JSONException here ends the loop, and the entries already copied are kept in
                // root.
                root.put(key, properties.get(key));
            }
        } catch (JSONException e) {
            PelvaraLog.logException(e);
        }
        return root;
    }
}
