package com.pelvara.design.link;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Puts {@link Link}s into the text of a TextView:
 * {@code LinkBuilder.on(textView).addLinks(links).build();}
 */
public class LinkBuilder {

    private final TextView textView;
    private CharSequence text;
    private final List<Link> links = new ArrayList<>();

    private LinkBuilder(TextView textView, CharSequence text) {
        this.textView = textView;
        this.text = text;
    }

    /** Links the text the view shows. */
    public static LinkBuilder on(TextView textView) {
        return new LinkBuilder(textView, textView.getText());
    }

    /** Links text and shows it in the view. */
    public static LinkBuilder on(TextView textView, CharSequence text) {
        return new LinkBuilder(textView, text);
    }

    public LinkBuilder addLink(Link link) {
        if (link == null) {
            throw new IllegalArgumentException("Link cannot be null");
        }
        links.add(link);
        return this;
    }

    public LinkBuilder addLinks(List<Link> links) {
        if (links == null) {
            throw new IllegalArgumentException("Link list cannot be null");
        }
        for (Link link : links) {
            addLink(link);
        }
        return this;
    }

    /**
     * Puts the links into the text and shows it in the view, which then takes taps on them.
     *
     * @return the text with its links, or null (the view untouched) where there is no text or no
     * link
     */
    public CharSequence build() {
        if (links.isEmpty() || TextUtils.isEmpty(text)) {
            return null;
        }
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        String plain = spannable.toString();
        for (Link link : links) {
            for (int[] range : rangesOf(link, plain)) {
                applyLink(link, range[0], range[1], spannable);
            }
        }
        textView.setText(spannable);
        MovementMethod method = textView.getMovementMethod();
        if (!(method instanceof TouchableMovementMethod)) {
            textView.setMovementMethod(TouchableMovementMethod.getInstance());
        }
        return spannable;
    }

    private static List<int[]> rangesOf(Link link, String text) {
        List<int[]> ranges = new ArrayList<>();
        if (link.isRange()) {
            if (link.getEnd() <= text.length()) {
                ranges.add(new int[]{link.getStart(), link.getEnd()});
            }
            return ranges;
        }
        Pattern pattern = link.getPattern();
        if (pattern == null) {
            if (TextUtils.isEmpty(link.getText())) {
                return ranges;
            }
            pattern = Pattern.compile(Pattern.quote(link.getText()));
        }
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            if (m.end() > m.start()) {
                ranges.add(new int[]{m.start(), m.end()});
            }
        }
        return ranges;
    }

    /** A span over a range that already carries one is left alone: the first link wins. */
    private void applyLink(Link link, int start, int end, Spannable text) {
        TouchableSpan[] existing = text.getSpans(start, end, TouchableSpan.class);
        for (TouchableSpan span : existing) {
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            if (spanStart < end && spanEnd > start) {
                return;
            }
        }
        text.setSpan(new TouchableSpan(textView, link), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
