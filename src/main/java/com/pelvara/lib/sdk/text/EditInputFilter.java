/*
 * Keeps an edit field to digits and one point, at most two decimals and 12 characters. Returning
 * empty drops the typed text, returning the replaced span alone leaves the text unchanged, and
 * span plus source accepts the edit.
 */
package com.pelvara.lib.sdk.text;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditInputFilter implements InputFilter {
    Pattern numberPattern = Pattern.compile("([0-9]|\\.)*");

    public EditInputFilter() {
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String sourceText = source.toString();
        String destText = dest.toString();
        if (TextUtils.isEmpty(sourceText)) {
            return "";
        } else {
            Matcher matcher = this.numberPattern.matcher(source);
            int index;
            if (destText.contains(".")) {
                if (!matcher.matches()) {
                    return "";
                }

                if (".".equals(sourceText)) {
                    return "";
                }

                index = destText.indexOf(".");
                // 3.14 gives 4 - 1 = 3 > 2, so a third decimal is refused; 3.1 gives 2 and accepts
                // one.
                if (index < dend && destText.length() - index > 2) {
                    return dest.subSequence(dstart, dend);
                }
            } else {
                // A lone 0 takes only a point, so 05 cannot form.
                if (destText.equals("0")) {
                    if (!".".equals(sourceText)) {
                        return "";
                    }
                } else {
                    if (!matcher.matches()) {
                        return "";
                    }

                    if (".".equals(sourceText) && TextUtils.isEmpty(destText)) {
                        return "";
                    }
                }
            }

            double inputvalue;
            try {
                // Source is checked as appended to the end; 3.1 plus 1.2 fails to parse and is
                // dropped.
                inputvalue = Double.parseDouble(destText + sourceText);
            } catch (NumberFormatException e) {
                return "";
            }
            // An overflowing number parses to infinity, which exceeds MAX_VALUE.
            if (inputvalue > Double.MAX_VALUE) {
                return dest.subSequence(dstart, dend);
            } else if (dest.toString().length() == 12) {
                return "";
            } else {
                return dest.subSequence(dstart, dend) + sourceText;
            }
        }
    }
}
