/*
 * Turns a speech recognizer's JSON result into plain text by joining the first candidate word of
 * each segment; it never returns null, and input that cannot be parsed gives an empty string.
 */
package com.pelvara.app.oa.chat.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the text out of a speech recognizer result in JSON form:
 * {"ws":[{"cw":[{"w":"word","sc":0}]}, ...]} gives the first candidate word of each segment, joined.
 */
public class VoiceJsonParser {

    /**
     * A null input or a result without a "ws" array returns "" before anything is appended.
     */
    public static String parseResult(String json) {
        StringBuilder text = new StringBuilder();
        if (json == null) {
            return "";
        }
        try {
            JSONObject result = new JSONObject(json);
            JSONArray words = result.optJSONArray("ws");
            if (words == null) {
                return "";
            }
            for (int i = 0; i < words.length(); i++) {
                JSONObject segment = words.optJSONObject(i);
                // Segments that are not objects, or have no "cw" candidates, are skipped. For
                // example, [{"cw":[{"w":"a"}]},{"cw":[]},{"cw":[{"w":"b"}]}] gives "ab", and a
                // candidate without "w" adds "".
                JSONArray candidates = segment == null ? null : segment.optJSONArray("cw");
                if (candidates == null || candidates.length() == 0) {
                    continue;
                }
                JSONObject first = candidates.optJSONObject(0);
                if (first != null) {
                    text.append(first.optString("w"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
