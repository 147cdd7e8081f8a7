/*
 * Colours contact names inside Android text with ForegroundColorSpans. highlightContactNamesIn
 * resolves ids through Contact.fromId, while highlightUserNamesIn takes the names straight from
 * UserMeta objects. Both funnel each name into highlightOccurrences, which colours every
 * occurrence of the mention prefix followed by that name. The setHighlightedText overloads apply
 * the UserMeta-based highlighting and pass the result to CommonFunc.setLinkedText for a TextView.
 * formatWithUserNames instead colours the joined names substituted into a format string.
 */
package com.lanritor.contact;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.pelvara.app.oa.core.util.CommonFunc;
import com.pelvara.app.oa.core.util.UserMetaUtils;

import java.util.ArrayList;
import java.util.List;

public class AtUtils {

    public static SpannableStringBuilder highlightContactNames(Context context,
                                                               @ColorInt int color, String text, List<Long> userIds, List<Long> departIds) {
        return highlightContactNamesIn(context, color, new SpannableStringBuilder(text), userIds, departIds);
    }

    /**
     * Returns null for a null format string; without a %1$s placeholder the formatted text is
     * returned with no span.
     */
    public static SpannableStringBuilder formatWithUserNames(@ColorInt int color, String formatStr, ArrayList<UserMeta> userMetas) {
        if (formatStr == null) {
            return null;
        }
        // The offset is taken in the unformatted string, so the span lines up only when the text
        // before %1$s keeps its length after formatting. Example: "Hi %1$s!" gives start 3, and a
        // joined name string of length 7 is coloured over 3..10.
        int start = formatStr.indexOf("%1$s");
        String typeNamesStr = UserMetaUtils.joinFullNames(userMetas);
        String result = String.format(formatStr, typeNamesStr);
        SpannableStringBuilder ssb = new SpannableStringBuilder(result);
        if (start == -1) {
            return ssb;
        }
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        ssb.setSpan(colorSpan, start, start + typeNamesStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return ssb;
    }

    /**
     * Ids whose contact cannot be found, or whose full name is empty, are skipped. The builder is
     * changed in place and also returned, so calls can be chained.
     */
    public static SpannableStringBuilder highlightContactNamesIn(Context context, @ColorInt int color, SpannableStringBuilder ssb, List<Long> userIds, List<Long> departIds) {
        if (userIds != null) {
            for (long uid : userIds) {
                Contact contact = Contact.fromId(uid);
                if (contact != null) {
                    String name = contact.getFullName();
                    if (!TextUtils.isEmpty(name)) {
                        highlightOccurrences(context, color, ssb, name);
                    }
                }
            }
        }

        if (departIds != null) {
            for (long did : departIds) {
                Contact contact = Contact.fromId(did);
                if (contact != null) {
                    String name = contact.getFullName();
                    if (!TextUtils.isEmpty(name)) {
                        highlightOccurrences(context, color, ssb, name);
                    }
                }
            }
        }
        return ssb;
    }

    public static SpannableStringBuilder highlightUserNamesIn(Context context, @ColorInt int color, SpannableStringBuilder ssb, List<UserMeta> userMetas, List<UserMeta> deptMetas) {
        if (userMetas != null) {
            for (UserMeta userMeta : userMetas) {
                // Null entries are treated as an empty name and skipped.
                String name = userMeta == null ? "" : userMeta.fullname;
                if (!TextUtils.isEmpty(name)) {
                    highlightOccurrences(context, color, ssb, name);
                }
            }
        }

        if (deptMetas != null) {
            for (UserMeta deptMeta : deptMetas) {
                String name = deptMeta == null ? "" : deptMeta.fullname;
                if (!TextUtils.isEmpty(name)) {
                    highlightOccurrences(context, color, ssb, name);
                }
            }
        }
        return ssb;
    }

    public static void setHighlightedText(Context context, TextView textView, @ColorInt int color, String text,
                                          List<UserMeta> memberMetas, List<UserMeta> deptMetas) {
        setHighlightedText(context, textView, color, new SpannableStringBuilder(text), memberMetas, deptMetas);
    }

    public static void setHighlightedText(Context context, TextView textView, @ColorInt int color, SpannableStringBuilder ssb,
                                          List<UserMeta> memberMetas, List<UserMeta> deptMetas) {
        // The text is coloured before it reaches setLinkedText, so the spans are already present
        // in what is passed on.
        CommonFunc.setLinkedText(textView, context,
                highlightUserNamesIn(context, color, ssb, memberMetas, deptMetas));
    }

    private static void highlightOccurrences(Context context, int color, SpannableStringBuilder ssb, String keyword) {

        // Only a name preceded by the prefix string resource is matched, so the bare name
        // elsewhere in the text stays uncoloured.
        String pattern = context.getString(com.pelvara.app.oa.R.string.notify_prefix) +  keyword;
        int start = 0;
        while (start != -1) {
            // ssb.toString() is rebuilt on every pass; spans do not change the characters, so the
            // offsets stay valid for setSpan.
            start = ssb.toString().indexOf(pattern, start);
            if (start == -1) {
                break;
            }
            int end = start + pattern.length();
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            ssb.setSpan(colorSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // Resuming at the end of the match finds non-overlapping matches. Example: with a
            // pattern of length 6, a match at 5 is coloured over 5..11 and the next search starts
            // at 11.
            start = end;
        }
    }


}
