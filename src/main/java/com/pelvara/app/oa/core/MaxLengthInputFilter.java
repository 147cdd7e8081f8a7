/*
 * Caps an edit field at a maximum number of chars, trimming typed or pasted text that would go
 * past it and optionally toasting a message whenever input is cut.
 */
package com.pelvara.app.oa.core;

import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;

import com.pelvara.lib.sdk.utils.App;

public class MaxLengthInputFilter implements InputFilter {

    private int maxLength;
    private String errorMessage;
    /**
     *
     * @param length 最大数目
     * @param errorMessage Toast信息
     */
    public MaxLengthInputFilter(int length, @Nullable String errorMessage) {

        // Zero is accepted and blocks all input.
        if (length < 0) {
            throw new IllegalArgumentException("length must be positive!");
        }

        maxLength = length;
        this.errorMessage = errorMessage;
    }

    @Override
    public CharSequence filter(CharSequence source, int start,
                               int end, Spanned dest, int dstart,
                               int dend) {

        // keep is the room left once the replaced range is freed: with max 10, 8 chars present and
        // nothing selected it is 2, so typing "xyz" toasts and inserts "xy".
        int keep = maxLength - (dest.length() - (dend - dstart));

        if(((end - start) > keep) && errorMessage != null && !"".equals(errorMessage)){
            App.showToast(errorMessage);
        }

        if (keep <= 0) {
            return "";
        } else if (keep >= end - start) {
            return null; // keep original
        } else {
            int i = start + keep;
            // If the cut would split a surrogate pair, one more char is dropped; when that leaves
            // nothing, no text is inserted.
            if(Character.isHighSurrogate(source.charAt(i-1))){
                if(--i == start){
                    //当输入表情包时，可能调整i的位置，当表情前一个字符与end应该保留表情的字符地位相同时，需要去掉表情，表情为一个字符长度为2
                    return "";
                }
            }
            return source.subSequence(start, i);
        }
    }

}
