/*
 * Edit text that, on each non-empty setText, shows known emotion codes as images. The codes come
 * from the static emotionList and the bitmaps from mSmallEmoticonsId, both filled by
 * EmoticonsTextView.init, so text set before that finishes stays plain.
 */
package com.pelvara.design.emoticon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.AppCompatEditText;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonsEditText extends AppCompatEditText {
    public EmoticonsEditText(Context context) {
        super(context);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!TextUtils.isEmpty(text)) {
            super.setText(replace(text), type);
        } else {
            super.setText(text, type);
        }
    }

    /**
     * 把输入的字符转换为Pattern
     */
    private Pattern buildPattern() {
        // Joins the quoted codes into one alternation such as ([a]|[b]), replacing the trailing
        // '|' with ')'. With an empty list the lone '(' becomes ')', Pattern.compile throws, and
        // replace falls back to the plain text.
        StringBuilder patternString = new StringBuilder(EmoticonsTextView.emotionList.size() * 3);
        patternString.append('(');
        for (int i = 0; i < EmoticonsTextView.emotionList.size(); i++) {
            patternString.append(Pattern.quote(EmoticonsTextView.emotionList.get(i).code));
            patternString.append('|');
        }
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
    }

    private CharSequence replace(CharSequence text) {
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            Pattern pattern = buildPattern();
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                // Codes without a small drawable, such as the delete entry, match but get no span.
                if (EmoticonsTextView.mSmallEmoticonsId.containsKey(matcher.group())) {
                    int resId = EmoticonsTextView.mSmallEmoticonsId.get(matcher.group());
                    // A new bitmap is decoded for every match.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
                    if (bitmap != null) {
                        ImageSpan span = new ImageSpan(getContext(), bitmap);
                        builder.setSpan(span, matcher.start(), matcher.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            return builder;
        } catch (Exception e) {
            // Any failure returns the input unchanged, so setText still shows the raw codes.
            return text;
        }
    }
}
