/*
 * Holds one phone-book contact: display name, phone numbers, company, title, ids and a pinyin form
 * of the name used for sorting. compareTo puts contacts whose pinyin name starts with a letter or
 * digit after those starting with anything else, then orders them alphabetically ignoring case.
 * toJsonObject joins the numbers into one comma-separated string and sends the company under
 * "description".
 */
package com.pelvara.app.oa.crm.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneContact implements Comparable<PhoneContact> {

    public String mDisplayName;
    public List<String> mPhoneNumber = new ArrayList<>();

    public String mCompany;
    public String mTitle;

    public String mContactId;
    public String mAvatarUri;

    public String mPinyinName;


    /**
     * A contact needs a non-empty name and at least one number to count as valid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(mDisplayName) && !mPhoneNumber.isEmpty();
    }

    @Override
    public String toString() {
        return "PhoneContact{" +
                "mDisplayName='" + mDisplayName + '\'' +
                ", mPhoneNumber=" + mPhoneNumber +
                ", mCompany='" + mCompany + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mContactId=" + mContactId +
                ", mAvatarUri=" + mAvatarUri +
                '}';
    }

    /**
     * mPinyinName must be non-null and non-empty on both sides, because substring(0, 1) throws
     * otherwise.
     */
    @Override
    public int compareTo(PhoneContact contact) {
        String charA = mPinyinName.substring(0, 1).toUpperCase();
        String charB = contact.mPinyinName.substring(0, 1).toUpperCase();
        // Example: this is "li" and the other is "#x". "L" is a letter while "#" is neither a
        // letter nor a digit, so this returns 1 and "li" sorts after "#x".
        if ((charA.matches("[A-Z]") || TextUtils.isDigitsOnly(charA))
                && (!charB.matches("[A-Z]") && !TextUtils.isDigitsOnly(charB))) {
            return 1;
        }
        if ((charB.matches("[A-Z]") || TextUtils.isDigitsOnly(charB))
                && (!charA.matches("[A-Z]") && !TextUtils.isDigitsOnly(charA))) {
            return -1;
        }
        // When both first characters fall in the same group, a case-insensitive comparison
        // decides, so "Li" comes before "wang".
        return mPinyinName.compareToIgnoreCase(contact.mPinyinName);
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("name", mDisplayName);
        StringBuilder builder = new StringBuilder();
        for (String s : mPhoneNumber) {
            builder.append(s).append(',');
        }
        // Removes only the trailing separator. ["123","456"] gives "123,456", and no numbers give
        // "".
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) == ',') {
            builder.deleteCharAt(builder.length() - 1);
        }
        obj.put("phone", builder.toString());
        obj.put("title", mTitle);
        obj.put("description", mCompany);
        obj.put("contactId", mContactId);
        return obj;
    }
}
