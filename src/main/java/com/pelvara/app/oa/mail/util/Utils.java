package com.pelvara.app.oa.mail.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelvara.app.oa.mail.model.PersonalContact;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Helpers of the mail screens: mail addresses as JSON and text, and JSON arrays as Java arrays.
 */
public class Utils {

    /** A recipient as the mail server takes it: {"name": name, "email": address}. */
    public static JSONObject toContactJson(String name, String address) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", TextUtils.isEmpty(name) ? address : name);
            json.put("email", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** The contacts' names joined by the separator. */
    public static String joinContactNames(List<PersonalContact> contacts, String separator) {
        StringBuilder names = new StringBuilder();
        if (contacts == null) {
            return "";
        }
        for (PersonalContact contact : contacts) {
            if (contact == null) {
                continue;
            }
            if (names.length() > 0) {
                names.append(separator);
            }
            names.append(TextUtils.isEmpty(contact.getContactName()) ? contact.getEmailAddr() : contact.getContactName());
        }
        return names.toString();
    }

    /** "name <address>", or the address alone where there is no name. */
    public static String formatAddress(String name, String address) {
        if (TextUtils.isEmpty(name)) {
            return address == null ? "" : address;
        }
        if (TextUtils.isEmpty(address)) {
            return name;
        }
        return name + " <" + address + ">";
    }

    /** The array's items as text; a null array gives an empty array. */
    public static String[] toStringArray(JSONArray array) {
        if (array == null) {
            return new String[0];
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = array.optString(i);
        }
        return result;
    }

    /** The array's items as numbers (0 where an item is not one); a null array gives an empty array. */
    public static long[] toLongArray(JSONArray array) {
        if (array == null) {
            return new long[0];
        }
        long[] result = new long[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = array.optLong(i);
        }
        return result;
    }

    /** Focuses the view and opens the soft keyboard on it. */
    public static void showSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
